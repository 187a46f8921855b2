/*
 * Receives audio, video and raw FLV packets from an FLV stream listener and hands them to a
 * StreamPlayer that renders onto two surfaces. Audio and video packets go straight to the player.
 * Raw FLV packets are queued in flvDataQueue, and a parser thread started on the first one splits
 * them into tags. The volatile isPlaying flag is shared with that thread; release and clearBuffer
 * set it false, which ends the parser loop and makes every callback drop packets, and nothing here
 * sets it back to true.
 */
package com.selmelia.sessionroommodule;

import android.view.SurfaceView;

import com.stream.client.core.net.FlvListener;
import com.stream.client.media.MediaData;
import com.selmelia.sessionroommodule.AudioVideoDecode.StreamPlayer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AVReceiver implements FlvListener {
	
	/**
	 * Filled by onFlvData and drained by the parser thread; a concurrent queue lets both sides
	 * touch it without extra locking.
	 */
	ConcurrentLinkedQueue<MediaData> flvDataQueue;
	StreamPlayer streamPlayer;
	/**
	 * Stays null until the first onFlvData call, so at most one parser thread is started per
	 * receiver.
	 */
	private Thread parser;
	public volatile boolean isPlaying = true;
	/**
	 * Both timestamps stay -1 until the parser records the time of the first audio or video tag.
	 */
	int audioTimeStamp = -1;
	int videoTimeStamp = -1;

	public AVReceiver(SurfaceView cameraView, SurfaceView screenView) {
		flvDataQueue = new ConcurrentLinkedQueue<MediaData>();
		// Raise the priority of the calling thread.
	    Thread.currentThread().setPriority(Thread. MAX_PRIORITY);
	    // Create the player that renders onto both surfaces.
		streamPlayer = new StreamPlayer(cameraView, screenView);
	}

	public float getGain() {
		// Without an audio decoder the gain reads as 1.0 and setGain does nothing.
		if (this.streamPlayer.audioDecoder != null) {
			return this.streamPlayer.audioDecoder.getGain();
		} else {
			return 1.0f;
		}
	}

	public void setGain(float gain) {
		if (this.streamPlayer.audioDecoder != null) {
			this.streamPlayer.audioDecoder.setGain(gain);
		}
	}

	public int getGainLevel() {
		if (this.streamPlayer.audioDecoder != null) {
			return this.streamPlayer.audioDecoder.getGainLevel();
		} else {
			// Without an audio decoder the level reads as 5 and setGainLevel does nothing.
			return 5;
		}
	}

	public void setGainLevel(int level) {
		if (this.streamPlayer.audioDecoder != null) {
			this.streamPlayer.audioDecoder.setGainLevel(level);
		}
	}

	public double bufferLength() {
		return 0;
	}

	public long bytesLoaded() {
		return 0;
	}

	public long bytesTotal() {
		return 0;
	}

	@Override
	public void clear() {
	}

	@Override
	public void clearPlayBuffer() {
	}

	public double fps() {
		return 0;
	}

	public double liveDelay() {
		return 0;
	}

	@Override
	public void reset() {
	}

	@Override
	public double time() {
		return (streamPlayer != null ? streamPlayer.audioTimestamp : 0);
	}

	@Override
	public void onAudioData(MediaData packet) {
		if (isPlaying) {
			try {
				streamPlayer.addAudioData(packet);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCuePoint(Object packet) {
	}

	@Override
	public void onMetaData(Object packet) {
	}

	@Override
	public void onSetDataFrame(String key, Object value) {
	}

	@Override
	public void onVideoData(MediaData packet) {
		if (isPlaying) {
			try {
				streamPlayer.addVideoData(packet);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onFlvData(MediaData packet) {
		if (isPlaying) {
			try {
				if (parser == null) {
					parser = new Thread(new AVReceiver$FLVDataParser(this));
					parser.start();
				}
				// The parser thread busy-polls this queue while isPlaying holds, so a packet added
				// here is picked up without any notify call.
				flvDataQueue.add(packet);
			} catch (Exception e) {
			}
		}
	}

	public void release() {
		isPlaying = false;
		if (streamPlayer != null) {
			streamPlayer.release();
		}
	}

	public void clearBuffer() {
		// Clearing the buffer also stops playback: the parser exits its loop, and later callbacks
		// are ignored because isPlaying stays false.
		isPlaying = false;
		flvDataQueue.clear();
		if (streamPlayer != null) {
			streamPlayer.clearBuffer();
		}
	}

}

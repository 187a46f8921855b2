/*
 * Decodes AAC audio packets with an Android MediaCodec and plays the PCM through the AudioTrack
 * that AudioDecoder manages. setCodec has to run before decode. It reads the sample rate from the
 * configuration bytes, builds the track player and the codec, and starts the output thread. decode
 * then fills codec input buffers and advances the shared StreamPlayer audio timestamp, while
 * AudioOutputWorker drains the output buffers on its own thread. release waits up to two seconds
 * for that thread before it stops the codec.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AACDecoder extends AudioDecoder {
	private StreamPlayer streamPlayer;

	public AACDecoder(StreamPlayer streamPlayer) {
		this.streamPlayer = streamPlayer;
		outputThread = new Thread(new AudioOutputWorker(this), "AAC Output");
	}

	@Override
	protected void setCodec(byte[] sps_data) {
		int sample_rate_index;
		// Setup runs only while no codec exists, so later calls do nothing and the output thread
		// is started only once.
		if (this.audioCodec == null) {
			// sampling frequency index is taken from bits 7..10 of bytes 2 and 3
			sample_rate_index = (sps_data[2] << 8) & 0xff00;
			sample_rate_index |= sps_data[3] & 0xff;

			// Worked example: bytes 0x12 and 0x10 give 0x1210; shifting right by 7 gives 0x24, and
			// masking with 0xf gives index 4, which is 44100 Hz.
			initialTrackPlayer(sampleRateFrequencies[(sample_rate_index >> 7) & 0xf], true, false);

			this.setAudioCodec(sampleRateFrequencies[(sample_rate_index >> 7) & 0xf]);

			outputThread.start();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void decode(byte[] data, int rTime, long rTimeStamp) {
		// The first two bytes of every packet are dropped, and only the rest is queued to the
		// codec.
		byte[] decodeBuffer = Arrays.copyOfRange(data, 2, data.length);
		int inIndex = -1;

		// A timeout of -1 waits with no limit for a free input buffer. If isPlaying goes false
		// first, inIndex stays negative and the packet is dropped.
		while ((inIndex = audioCodec.dequeueInputBuffer(-1)) < 0 && this.isPlaying)
			;

		if (inIndex >= 0) {
			ByteBuffer byteBuffer = inputBuffers[inIndex];
			byteBuffer.clear();
			byteBuffer.put(decodeBuffer);
			// A timestamp other than -1 replaces the running audio clock; otherwise rTime is added
			// to it. The result is passed as the buffer's presentation time.
			if (rTimeStamp != -1L)
				this.streamPlayer.audioTimestamp = rTimeStamp;
			else
				this.streamPlayer.audioTimestamp += rTime;
			audioCodec.queueInputBuffer(inIndex, 0, decodeBuffer.length, this.streamPlayer.audioTimestamp, 0);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void release() {
		try {
			// This join only returns early if AudioOutputWorker has left its loop, which happens
			// after doRelease clears isPlaying.
			this.outputThread.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (audioCodec != null) {
			audioCodec.stop();
			audioCodec.release();
		}
	}

	private int[] sampleRateFrequencies = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
			11025, 8000, 7350 };
	MediaCodec audioCodec;
	private ByteBuffer inputBuffers[];
	ByteBuffer outputBuffers[];
	private Thread outputThread;
	private long audioTimeStamp = 0;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean setAudioCodec(int sample_rate) {
		try {
			this.audioCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Mono AAC at the rate taken from the configuration bytes.
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sample_rate, 1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
		audioCodec.configure(format, null, null, 0);
		audioCodec.start();

		// These arrays are indexed by buffer index. AudioOutputWorker replaces outputBuffers when
		// the codec reports that its buffers changed.
		outputBuffers = audioCodec.getOutputBuffers();
		inputBuffers = audioCodec.getInputBuffers();

		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void clearBuffer() {
		// Drops pending codec input and output as well as audio already written to the track.
		audioCodec.flush();
		trackplayer.flush();
	}

	@Override
	public void pause() {
		isPause = true;
		trackplayer.pause();
	}

	@Override
	public void resume() {
		isPause = false;
		trackplayer.play();
	}

}

/*
 * Drains decoded PCM from the AACDecoder's MediaCodec on a separate thread and writes it to the
 * decoder's AudioTrack until isPlaying goes false. Each pass polls with a zero timeout, then
 * sleeps for 1 ms. When the codec signals a change, the pass refreshes the output buffer array or
 * sets the track's playback rate.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

class AudioOutputWorker implements Runnable {
	byte[] outData;
	final AACDecoder decoder;
	MediaCodec.BufferInfo bufferInfo;

	AudioOutputWorker(AACDecoder decoder) {
		this.decoder = decoder;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void run() {
		while (decoder.isPlaying) {
			bufferInfo = new MediaCodec.BufferInfo();
			int outIndex = decoder.audioCodec.dequeueOutputBuffer(bufferInfo, 0);

			switch (outIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				decoder.outputBuffers = decoder.audioCodec.getOutputBuffers();
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				MediaFormat format = decoder.audioCodec.getOutputFormat();
				// The track was created at playSampleRate, so its playback rate is set to the
				// sample rate the codec actually outputs.
				decoder.trackplayer.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				break;
			default:
				ByteBuffer outBuffer = decoder.outputBuffers[outIndex];

				// Position and limit restrict the copy to the valid bytes that bufferInfo reports.
				outBuffer.position(bufferInfo.offset);
				outBuffer.limit(bufferInfo.offset + bufferInfo.size);

				byte[] chunk = new byte[bufferInfo.size];
				outBuffer.get(chunk); // Read the buffer all at once
				outBuffer.clear();

				// The write comes before releaseOutputBuffer because the codec may reuse the
				// buffer once it is released.
				decoder.trackplayer.write(chunk, 0, chunk.length);
				decoder.audioCodec.releaseOutputBuffer(outIndex, false);

				break;
			}

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}

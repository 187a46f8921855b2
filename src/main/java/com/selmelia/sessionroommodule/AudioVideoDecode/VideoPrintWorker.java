/*
 * Runs the video loop for an FLV1Decoder. It polls the frame queue, decodes each packet through
 * FFmpegNDK into a width × height × 4 byte buffer, converts the result to an ARGB bitmap and draws
 * it on videoView1. streamPlayer.videoTimestamp is advanced when a frame is drawn, when video is
 * off, and when decoding yields nothing usable. The loop idles in 10 ms sleeps while paused, while
 * the queue is empty and while videoState is HOLD.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

class VideoPrintWorker implements Runnable {
	final FLV1Decoder decoder;

	VideoPrintWorker(FLV1Decoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public void run() {
		while (decoder.isPlaying) {
			while (decoder.isPause && decoder.isPlaying) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (decoder.videoFrames.size() > 0) {

				// The visibility change is posted to the main thread because views may only be
				// changed there. It runs later, so the visibility check before drawing may still
				// see the old state.
				if (decoder.videoView1.getVisibility() != View.VISIBLE)
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							decoder.videoView1.setVisibility(View.VISIBLE);
							decoder.videoView2.setVisibility(View.INVISIBLE);
						}
					});

				decoder.videoFrame = decoder.videoFrames.poll();

				// Four bytes per pixel, matching the ARGB_8888 bitmap built below.
				ByteBuffer myByteBuffer = ByteBuffer.allocate(decoder.width * decoder.height * 4);
				// skip the first byte of the frame payload
				byte[] temp = Arrays.copyOfRange(decoder.videoFrame.buffer, 1, decoder.videoFrame.buffer.length);

				// outsize is the number of bytes the native decoder wrote. Only that prefix is
				// copied, so pixelArray ends up with outsize / 4 entries.
				int outsize = FFmpegNDK.videodecode(decoder.videoNdkContext, temp, myByteBuffer, decoder.width,
						decoder.height);

				ByteBuffer byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(myByteBuffer.array(), 0, outsize));

				// Each 4-byte group is read as one int in device byte order, which is the form
				// Bitmap.createBitmap takes for its pixel array.
				IntBuffer intBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asIntBuffer();

				int[] pixelArray = new int[intBuffer.remaining()];

				intBuffer.get(pixelArray);

				// A frame is drawn only if decoding produced pixels. Otherwise the else branch
				// just advances the clock.
				if (pixelArray.length > 0 && myByteBuffer.limit() == decoder.width * decoder.height * 4) {

					Canvas canvas;
					try {
						if (!Connection.isVideoOn) {

							if (decoder.videoFrame.timestamp != -1)
								decoder.streamPlayer.videoTimestamp = decoder.videoFrame.timestamp;
							else
								decoder.streamPlayer.videoTimestamp += decoder.videoFrame.rTime;

							// When video is off, the frame is counted toward the clock and
							// skipped, and the debug log below is skipped too.
							continue;
						} else {
							// Waits while the sync thread holds video before drawing.
							while (decoder.videoState == decoder.HOLD)
								Thread.sleep(10);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// If the view is hidden or lockCanvas returns null, the frame is discarded and
					// videoTimestamp is left unchanged.
					if (decoder.videoView1.getVisibility() == View.VISIBLE) {

						canvas = decoder.videoView1.getHolder().lockCanvas();

						if (canvas != null) {

							// The bitmap is drawn at the origin at its decoded size, with no
							// scaling.
							canvas.drawBitmap(Bitmap.createBitmap(pixelArray, decoder.width, decoder.height,
									Bitmap.Config.ARGB_8888), 0, 0, null);

							decoder.videoView1.getHolder().unlockCanvasAndPost(canvas);

							if (decoder.videoFrame.timestamp != -1)
								decoder.streamPlayer.videoTimestamp = decoder.videoFrame.timestamp;
							else
								decoder.streamPlayer.videoTimestamp += decoder.videoFrame.rTime;

						}
					}
				} else {
					if (decoder.videoFrame.timestamp != -1)
						decoder.streamPlayer.videoTimestamp = decoder.videoFrame.timestamp;
					else
						decoder.streamPlayer.videoTimestamp += decoder.videoFrame.rTime;
				}

				if (Utils.debug) {
					Log.w("VideoPrintWorker", "play video=" + decoder.timestamp);
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "VideoPrintWorker Finish");
		}
	}
}

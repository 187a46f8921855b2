/*
 * Video decoder whose decode only queues compressed frames. A VideoPrintWorker thread, started by
 * both constructors, decodes those frames through a native FFmpeg context and draws them.
 * clearBuffer drops queued frames but still advances the shared video clock. release waits up to
 * two seconds for the worker, empties the queue and frees the native context.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.view.SurfaceView;

import com.selmelia.sessionroommodule.FFmpegNDK;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FLV1Decoder extends VideoDecoder {
	public ConcurrentLinkedQueue<VideoFrame> videoFrames;
	StreamPlayer streamPlayer;
	private final int AV_CODEC_ID_FLV1 = 22;
	ByteBuffer videoNdkContext;
	VideoFrame videoFrame;
	private boolean isReview = false;
	private Thread printThread;

	public FLV1Decoder(SurfaceView videoView1, SurfaceView videoView2) {
		super(videoView1, videoView2);
		this.videoFrames = new ConcurrentLinkedQueue<VideoFrame>();
		this.printThread = new Thread(new VideoPrintWorker(this), "Video Print");
		printThread.start();
	}

	/**
	 * Only this constructor sets streamPlayer. clearBuffer and VideoPrintWorker both write
	 * streamPlayer.videoTimestamp, so they need it to be set.
	 */
	public FLV1Decoder(SurfaceView videoView1, SurfaceView videoView2, boolean isReview, StreamPlayer streamPlayer) {
		super(videoView1, videoView2);
		this.isReview = isReview;
		this.videoFrames = new ConcurrentLinkedQueue<VideoFrame>();
		this.streamPlayer = streamPlayer;
		this.printThread = new Thread(new VideoPrintWorker(this), "Video Print");
		printThread.start();
	}

	@Override
	public void clearBuffer() {
		// Each discarded frame still adds its rTime to videoTimestamp, so the video clock moves
		// forward by the skipped duration.
		while (videoFrames.size() > 0) {
			VideoFrame frame = videoFrames.poll();
			streamPlayer.videoTimestamp += frame.rTime;
		}
	}

	@Override
	protected void initial() {
		videoNdkContext = FFmpegNDK.NdkContextInit(AV_CODEC_ID_FLV1);
	}

	@Override
	protected void decode(byte[] dataBuffer, int rTime, long rTimeStamp) {
		VideoFrame videoFrame = new VideoFrame(this, dataBuffer, rTime, rTimeStamp);
		videoFrames.add(videoFrame);
	}

	@Override
	protected void release() {
		if (printThread != null) {
			try {
				printThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (videoFrames != null)
			videoFrames.clear();

		if (videoNdkContext != null) {
			FFmpegNDK.NdkContextRelease(videoNdkContext);
		}
	}

	@Override
	public void pause() {
		// Only sets the flag. VideoPrintWorker sleeps in 10 ms steps while it is set.
		isPause = true;
	}

	@Override
	public void resume() {
		isPause = false;
	}

}

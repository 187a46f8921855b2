/*
 * Base class for video decoders. The constructor stores the two views, takes width and height from
 * the first one, and calls the subclass's initial(). doDecode forwards to decode, and doRelease
 * clears isPlaying before calling release.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.view.SurfaceView;

public abstract class VideoDecoder {
	protected int width,height;
	protected SurfaceView videoView1, videoView2;
	/**
	 * State codes that StreamPlayer's sync thread and clearBuffer write into videoState.
	 */
	public final int NORMAL=0, HOLD=1, SKIP=2;
	protected volatile boolean isPlaying=true;
	protected boolean isPause=false;
	public long timestamp=0, gap;
	public int videoState=NORMAL;
	
	public VideoDecoder(SurfaceView videoView1, SurfaceView videoView2) {
        this.videoView1 = videoView1;
        this.videoView2 = videoView2;
        this.width=videoView1.getWidth();
        this.height=videoView1.getHeight();
        initial();
	}
	
	public final void doRelease(){
		isPlaying=false;
		release();
	}
	
	public final void doDecode(byte[] video, int rTime, long rTimeStamp){
		decode(video, rTime, rTimeStamp);
	}

	protected abstract void release();
	protected abstract void decode(byte[] data, int rTime, long rTimeStamp);
	protected abstract void initial();
	public abstract void pause();
	public abstract void resume();
	public abstract void clearBuffer();
}

/*
 * Plays an incoming stream of audio and video packets. Callers push MediaData into two concurrent
 * queues, and three background threads started by the constructor drain them. The audio and video
 * threads read each packet's bytes, create a decoder from the first recognized packet, and hand
 * later packets to it. A third thread compares audioTimestamp with videoTimestamp and sets the
 * video decoder's state to hold, skip or normal. pause, resume and release work through shared
 * flags that the worker loops poll.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.stream.client.media.MediaData;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StreamPlayer{

	private Thread audioProcessing, videoProcessing, avSyncThread;
	public AudioDecoder audioDecoder;
	public VideoDecoder videoDecoder;
	SurfaceView videoView1, videoView2;
	public boolean isReview=false;
	/**
	 * Media clock positions that the sync thread compares. This class sets videoTimestamp from
	 * packets that carry no video frame. Both fields are public, and each decoder is given this
	 * player.
	 */
	public long audioTimestamp = 0, videoTimestamp = 0;
	/**
	 * Kept so the worker Runnables, whose own this is the Runnable, can pass the outer player to
	 * decoder constructors.
	 */
	StreamPlayer streamPlayer;
	ConcurrentLinkedQueue<MediaData> audioArray = new ConcurrentLinkedQueue<MediaData>();
	ConcurrentLinkedQueue<MediaData> videoArray = new ConcurrentLinkedQueue<MediaData>();
	
	public StreamPlayer(SurfaceView videoView1, SurfaceView videoView2){
		Init(videoView1, videoView2);
	}
	
	public StreamPlayer(SurfaceView videoView1, SurfaceView videoView2, boolean isReview){
		this.isReview=isReview;
		Init(videoView1, videoView2);
	}
	
	/**
	 * isPlaying ends all three worker loops when release() clears it. isPause only idles the audio
	 * and video loops.
	 */
	boolean isPlaying=true, isPause=false;
	
	// add three threads, audioProcessing, videoProcessing and avSyncThread for processing video, audio and synchronization
	private void Init(SurfaceView videoView1, SurfaceView videoView2){
		// Native init runs before the threads start, so it has finished before any decoder can be
		// created.
		FFmpegNDK.init();
		this.videoView1=videoView1;
		this.videoView2=videoView2;
		streamPlayer=this;
		avSyncThread = new Thread(new AVSyncThread(), "AVSyncThread");
        avSyncThread.start();
		videoProcessing = new Thread(new VideoProcessing(), "VideoProcessing");
        videoProcessing.start();
        audioProcessing = new Thread(new AudioProcessing(), "AudioProcessing");
        audioProcessing.start();
	}
	
	public void addAudioData(MediaData data){
		audioArray.add(data);
	}
	
	public void addVideoData(MediaData data){
		videoArray.add(data);
	}
	
	/**
	 * Empties both queues and adds each discarded packet's type value to the matching timestamp.
	 * It then clears the decoders' own buffers and resets video to NORMAL, so a pending HOLD does
	 * not keep the video thread waiting.
	 */
	public void clearBuffer(){
		while(audioArray.size()>0){
			MediaData audiodata=audioArray.poll();
			if(null!=audiodata){
				audioTimestamp+=audiodata.type;
			}
		}
		while(videoArray.size()>0){
			MediaData videodata=videoArray.poll();
			if(null!=videodata){
				videoTimestamp+=videodata.type;
			}
		}
		if(null!=videoDecoder){
			videoDecoder.clearBuffer();
			videoDecoder.videoState=videoDecoder.NORMAL;
		}
		if(null!=audioDecoder){
			audioDecoder.clearBuffer();
		}
	}
	
	/**
	 * Pending timing from an empty audio packet. audioTagRTime holds its type when it had no
	 * timestamp, and audioTagTimestamp holds its timestamp otherwise, with -1 meaning none. Either
	 * value is merged into the next decoded audio packet.
	 */
	int audioTagRTime=0;
	long audioTagTimestamp=-1;
	private class AudioProcessing implements Runnable{
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void run() {
            InputStream body;
            byte[] audioData;
            boolean isAudio;
            MediaData musicData;
            while (isPlaying) {
                while(isPause && isPlaying){
    				try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
    			}
            	// Drains the whole queue in one pass and sleeps 1 ms once it is empty. A failing
            	// packet is printed, and the loop moves on to the next one.
            	while (!audioArray.isEmpty() && isPlaying && !isPause) {
                    try {
                    	isAudio=false;
                        musicData = audioArray.poll();
                        body = musicData.openStream();
                        // The stream is read with a single read call into an array sized by
                        // available().
                        audioData = new byte[body.available()];
                        body.read(audioData);
                        if(audioData.length>0){
                            // the codec is given by the upper bits of the first byte
	                        if ((audioData[0] & 0xf0) == 0x50 || (audioData[0] & 0xf0) == 0x40 || (audioData[0] & 0xf0) == 0x60) {
	                            	// The decoder is created once, from the first recognized
	                            	// packet, and setCodec receives that packet. Later packets
	                            	// with another codec byte still go to the same decoder.
	                            	if (audioDecoder == null) {
			                            audioDecoder = new NellymoserDecoder(isReview, streamPlayer);
			                            audioDecoder.setCodec(audioData);
			                        }
	                            	isAudio=true;
	                        } else if ((audioData[0] & 0xa0) == 0xa0) {
	                            	if (audioDecoder == null) {
			                            audioDecoder = new AACDecoder(streamPlayer);
			                            audioDecoder.setCodec(audioData);
			                        }
	                            	isAudio=true;
	                        } else {
	                                isAudio=false;
	                        }
                        }else{
                        	// Empty packets carry timing only. For example, an empty packet with
                        	// timestamp -1 and type 20 sets audioTagRTime to 20.
                        	if(musicData.timestamp==-1){
                        		audioTagRTime=musicData.type;
                        	}else{
                        		audioTagTimestamp=musicData.timestamp;
                        	}
                        	isAudio=false;	
                        }
                        
                        if (isAudio && null != audioDecoder) {
                        	// Merges the pending timing. With audioTagRTime 20 and a packet of
                        	// type 23, decode gets rTime 43. With audioTagTimestamp 5000 and a
                        	// packet with timestamp -1 and type 23, decode gets rTime 0 and
                        	// timestamp 5023. Each pending value is used once and then reset.
                        	if(audioTagRTime>0){
                        		audioDecoder.decode(audioData, audioTagRTime+musicData.type, musicData.timestamp);
                        		audioTagRTime=0;
                        	}else if(audioTagTimestamp!=-1 && musicData.timestamp==-1){
                        		audioDecoder.decode(audioData, 0, audioTagTimestamp+musicData.type);
                        		audioTagTimestamp=-1;
                        	}else
                        		audioDecoder.decode(audioData, musicData.type, musicData.timestamp);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                	Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	private class AVSyncThread implements Runnable{
		@Override
		public void run() {
			while (isPlaying) {
				if(null!=audioDecoder && null!=videoDecoder){
					// A window of 200 units keeps video NORMAL. For example, video 1500 and audio
					// 1200 gives 1500 > 1400, so HOLD makes the video thread wait. Audio 1500 and
					// video 1200 gives SKIP. A gap of 200 or less gives NORMAL. The check runs
					// only once both decoders exist, and it repeats every millisecond.
					if(videoTimestamp>audioTimestamp+200){
						videoDecoder.videoState=videoDecoder.HOLD;
					}
					else if(audioTimestamp>videoTimestamp+200){
						videoDecoder.videoState=videoDecoder.SKIP;
					}
					else{
						videoDecoder.videoState=videoDecoder.NORMAL;
					}
				}
				
				try {
                	Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
		}
	}
	
	private class VideoProcessing implements Runnable {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void run() {
            InputStream body;
            byte[] videoData;
            boolean isVideo;
            MediaData videoMediaData;
            int canvasWidth=0;
            int canvasHeight=0;
            while (isPlaying) {
            	while(isPause && isPlaying){
    				try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
    			}
            	if (!videoArray.isEmpty() && isPlaying) {
                    try {
                    	if(null!=audioDecoder && null!=videoDecoder){
                    		// While the sync thread reports HOLD, the video thread waits in 10 ms
                    		// steps before taking the next packet; review mode never waits. The
                    		// null check leaves the wait if release() has dropped the decoder.
                    		while(videoDecoder.videoState==videoDecoder.HOLD && !isReview){
								try {
					        		Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                    			if(null==videoDecoder){
                    				break;
                    			}
                    		}
                    		
                    	}
                    	videoMediaData = videoArray.poll();

						// poll can return null if another thread, such as one in clearBuffer,
						// emptied the queue after the isEmpty check. continue returns to the top
						// of the outer loop.
						if (videoMediaData == null) {
							continue;
						}
                    	
                    	body=videoMediaData.openStream();
                    	
	                        videoData = new byte[body.available()];
	                        body.read(videoData);
	                        isVideo=false;
	                        if(null!=videoData && videoData.length>0){
	                        	// Only these listed first-byte values select a video decoder. Any
	                        	// other packet, or an empty one, falls through to the timestamp
	                        	// update below.
	                        	if (videoData[0] == 0x12 || videoData[0] == 0x22 || videoData[0] == 0x32) {	
	                        		if(null==videoDecoder){
	                        			videoDecoder = new FLV1Decoder(videoView1, videoView2, isReview, streamPlayer);
			                        }
		                        	isVideo=true;
	                            }
		                        else if (videoData[0] == 0x17 || videoData[0] == 0x27) {
		                        	// The H264 path needs videoView2's size. While either
		                        	// dimension is still 0, the polled packet is dropped, and the
		                        	// size is looked up again on the next packet. Once a dimension
		                        	// is nonzero, it is kept for the thread's life.
		                        	if(canvasWidth==0)
		                        		canvasWidth=videoView2.getWidth();
		                        	if(canvasHeight==0)
		                        		canvasHeight=videoView2.getHeight();
		                        	if(canvasWidth==0 || canvasHeight==0){
		                        		continue;
		                        	}
		                        	if(null==videoDecoder){
		                        		videoDecoder=new H264Decoder(videoView1, videoView2, streamPlayer);
		                        	}
		                        	isVideo=true;
		                       	}
	                        }
	                        
	                        if (isVideo) {
	                            if (null != videoDecoder) {
	                                videoDecoder.doDecode(videoData, videoMediaData.type, videoMediaData.timestamp);
	                            }
	                        }else{
	                        	// Packets that are not decoded still move the video clock. An
	                        	// absolute timestamp replaces it; otherwise type is added as a
	                        	// delta, so 1000 plus type 40 gives 1040.
	                        	if(videoMediaData.timestamp!=-1){
	                        		videoTimestamp=videoMediaData.timestamp;
	                        	}else{
	                        		videoTimestamp+=videoMediaData.type;
	                        	}	
	                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                	Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(Connection.DEBUG){
            	Log.d("sessionroommodule", "leave videoprocessng, isPlaying: "+isPlaying);
            }
        }
    }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void release(){
		// Clearing isPlaying ends the worker loops. Each processing thread is waited on for at
		// most 2 s, so a stuck thread cannot hold up release. The queues are then cleared, and the
		// decoders are released and dropped.
		isPlaying=false;
		try {
			audioProcessing.join(2000);
			videoProcessing.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioArray.clear();
		videoArray.clear();
		if(null!=audioDecoder){
			audioDecoder.doRelease();
			audioDecoder=null;
		}
		if(null!=videoDecoder){
			videoDecoder.doRelease();
			videoDecoder=null;
		}
		if(Connection.DEBUG){
			Log.d("sessionroommodule", "release video and audio");
		}
	}
	
	public void pause(){
		// The flag makes the audio and video loops idle in 10 ms sleeps. The decoders are also
		// told, if they exist yet.
		isPause=true;
		if(null!=audioDecoder){
			audioDecoder.pause();
		}
		if(null!=videoDecoder){
			videoDecoder.pause();
		}
	}
	
	public void resume(){
		isPause=false;
		if(null!=audioDecoder){
			audioDecoder.resume();
		}
		if(null!=videoDecoder){
			videoDecoder.resume();
		}
	}
	
	public void clearTimer(){
		// Resets the audio decoder's byte counter. It does nothing until the first audio packet
		// has created the decoder.
		if(null!=audioDecoder)
			audioDecoder.audioByteNum=0;
	}
}

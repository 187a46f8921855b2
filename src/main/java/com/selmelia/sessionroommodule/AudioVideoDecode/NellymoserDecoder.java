/*
 * Turns compressed audio packets into PCM via a native FFmpeg context and queues them as
 * AudioFrames in audioOutput, which a PlayAudio thread started in the constructor drains into
 * trackplayer. setCodec must run first: it reads the header byte to configure the track player and
 * creates the native context. Each packet is decoded on its own, and its timestamp or duration
 * travels in the frame so the consumer can advance streamPlayer.audioTimestamp. Outside review
 * mode, packets or queued frames are dropped to bound the queue, and the shared clock is still
 * advanced for each one dropped.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.os.Build;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NellymoserDecoder extends AudioDecoder {
    private final int AV_CODEC_ID_NELLYMOSER = 86050;

    private ByteBuffer audioNdkContext;
    /**
     * Indexed by bits 2–3 of the header byte.
     */
    private final int frequency[] = { 5512,11025,22050,44100 };

    public ConcurrentLinkedQueue<AudioFrame> audioOutput=new ConcurrentLinkedQueue<AudioFrame>();
    private Thread playAudio;
    StreamPlayer streamPlayer;
    private byte decodeArray[]=null;
    private int totalRTime=0;
    long timestamp =-1;
    private int DECODE_QUEUE_SIZE = 448;
    private int AUDIO_MAX_QUEUE_SIZE = 36;
    /**
     * Offset into the native output where PCM copying starts; decode zeroes it and
     * DECODE_QUEUE_SIZE below Lollipop.
     */
    private int DECODE_QUEUE_START_INDEX = 4;
    /**
     * When true, decode applies neither drop rule.
     */
    private boolean isReview=false;

    public NellymoserDecoder(){
        super();
        playAudio=new Thread(new PlayAudio(this));
        playAudio.start();
    }

    public NellymoserDecoder(boolean isReview,StreamPlayer streamPlayer){
        super();
        this.isReview = isReview;
        this.streamPlayer = streamPlayer;
        playAudio=new Thread(new PlayAudio(this));
        playAudio.start();
    }

    @Override
    protected void setCodec(byte [] data) {
        // Only the first call configures; later calls change nothing.
        if(audioNdkContext==null){
            boolean is16Bit = ((data[0]&0x02)==0x02) ? true:false;
            boolean isStereo = ((data[0]&0x01)==0x01) ? true:false;
            // The high nibble picks the rate: 0x50 gives 8000, 0x40 gives 16000, 0x60 uses the
            // table, e.g. 0x6E selects index 3, 44100 Hz, 16-bit, mono. Any other nibble leaves
            // the track player unconfigured but still creates the context.
            if(((data[0]&0xf0))==80){
                initialTrackPlayer(8000,is16Bit,isStereo);
            }else
            if(((data[0]&0xf0))==64){
                initialTrackPlayer(16000,is16Bit,isStereo);
            }else
            if(((data[0]&0xf0))==96){
                initialTrackPlayer(frequency[(data[0]&0x0c) >> 2],is16Bit,isStereo);
            }
            audioNdkContext = FFmpegNDK.NdkContextInit(AV_CODEC_ID_NELLYMOSER);
        }
    }

    @Override
    protected void decode(byte [] data,int duration,long _timestamp){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            DECODE_QUEUE_SIZE=0;
            DECODE_QUEUE_START_INDEX =0;
        }else{
            // With five or more frames waiting, the packet is discarded but its time still
            // advances the shared audio clock.
            if(audioOutput.size()>=5&&!isReview){
                if(_timestamp!=-1L){
                    streamPlayer.audioTimestamp=_timestamp;
                }else{
                    streamPlayer.audioTimestamp+=duration;
                }
                if(Connection.DEBUG)Log.d("sessionroommodule", "Drop audio frame, and queue size is " + audioOutput.size());
                return;
            }
        }
        if(decodeArray==null){
            // The first byte is the header byte and is not passed to the decoder; a packet with no
            // timestamp contributes its duration as rTime.
            decodeArray=Arrays.copyOfRange(data, 1, data.length);
            if(_timestamp ==-1L){
                totalRTime += duration;
            }else{
                timestamp =_timestamp;
            }
        }else{
            if(decodeArray.length<DECODE_QUEUE_SIZE){
                byte [] newdata=new byte[decodeArray.length+data.length-1];
                System.arraycopy(decodeArray, 0, newdata, 0, decodeArray.length);
                System.arraycopy(data, 1, newdata, decodeArray.length, data.length-1);
                decodeArray=newdata;
                if(_timestamp!=-1L){
                    timestamp =_timestamp;
                    totalRTime=0;
                }else{
                    if(this.timestamp !=-1L){
                        timestamp +=duration;
                    }else{
                        if(_timestamp ==-1L){
                            totalRTime += duration;
                        }
                    }
                }
            }

        }
        // Output capacity scales with the resampling ratio: 64 bytes at sampleRate 8000 and
        // playSampleRate 44100 gives 64 × 8 × 6 = 3072 bytes.
        ByteBuffer dataptr=ByteBuffer.allocate(decodeArray.length*8*(int)Math.ceil((float)playSampleRate/(float)sampleRate));
        int result = FFmpegNDK.audiodecode(audioNdkContext, decodeArray, dataptr, sampleRate,playSampleRate);
        // result is taken as the PCM byte count, copied from DECODE_QUEUE_START_INDEX onward.
        byte [] pcmData=Arrays.copyOfRange(dataptr.array(), DECODE_QUEUE_START_INDEX , result+DECODE_QUEUE_START_INDEX);
        AudioFrame aframe=new AudioFrame(pcmData,totalRTime,timestamp);
        audioOutput.add(aframe);
        // Accumulators reset so each call produces exactly one frame.
        decodeArray=null;
        totalRTime = 0;
        timestamp = -1L;
        // Past 36 queued frames, the oldest is discarded and its time applied to the clock as if
        // it had played.
        if(audioOutput.size() > AUDIO_MAX_QUEUE_SIZE&&!isReview){
            AudioFrame frame=audioOutput.poll();
            if(frame.timestamp !=-1L){
                streamPlayer.audioTimestamp=frame.timestamp;
            }else{
                streamPlayer.audioTimestamp+=frame.rTime;
            }
            if(Connection.DEBUG)Log.d("sessionroommodule", "Drop audio frame, and queue size is " + audioOutput.size());
        }
    }

    @Override
    protected void release() {
        try {
            // Waits up to 2 s for PlayAudio, which exits only once isPlaying is false, before the
            // native context is freed.
            playAudio.join(2000);
            audioOutput.clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(audioNdkContext!=null){
            FFmpegNDK.NdkContextRelease(audioNdkContext);
        }
    }

    public void clearBuffer(){
        if(trackplayer != null) trackplayer.flush();
        // Discarded frames still advance the clock, by rTime only.
        while (audioOutput.size()>0){
            AudioFrame frame = audioOutput.poll();
            if(frame!=null) streamPlayer.audioTimestamp +=frame.rTime;
        }
    }

    public void pause(){
        // PlayAudio holds while isPause is set, and the track itself is paused too.
        this.isPause = true;
        if(trackplayer != null) trackplayer.pause();
    }

    public void resume(){
        this.isPause = false;
        if(trackplayer != null) trackplayer.play();
    }
}

/*
 * Holds one PCM chunk with rTime, its accumulated duration, and timestamp, where -1 means none so
 * consumers add rTime instead.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

public class AudioFrame {
    byte frame[]=null;
    int rTime=0;
    long timestamp =-1;
    public AudioFrame(byte [] frame,int rTime){
        this.frame=frame;
        this.rTime=rTime;
    }

    public AudioFrame(byte [] frame,int rTime,long timestamp){
        this.frame=frame;
        this.rTime=rTime;
        this.timestamp = timestamp;
    }
}

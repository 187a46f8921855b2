/*
 * Consumer loop for a NellymoserDecoder: while isPlaying holds, it drains audioOutput into the
 * decoder's track player, holding while paused and idling 1 ms when the queue is empty. After each
 * write it moves streamPlayer.audioTimestamp to the frame's timestamp, or adds rTime when there is
 * none. In review mode it reports elapsed time derived from bytes written.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.Utils;

class PlayAudio implements Runnable{
    final NellymoserDecoder decoder;

    PlayAudio(NellymoserDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        while(decoder.isPlaying){
            while(true) {
                if((!(decoder.audioOutput.size()>0))||!decoder.isPlaying) break;

                while (decoder.isPause && decoder.isPlaying) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Elapsed seconds assume two bytes per sample, e.g. 88200 bytes at 22050 Hz report
                // 2; the count excludes the frame about to be written.
                if (decoder.streamPlayer.isReview && PlaybackConnection.listenerObject.playbackInterface != null && decoder.streamPlayer.videoDecoder != null)
                    PlaybackConnection.listenerObject.playbackInterface.updateTimer((int) (decoder.audioByteNum / 2 / decoder.playSampleRate));

                AudioFrame aframe=decoder.audioOutput.poll();
                byte[] b;
                if(aframe!=null)b=aframe.frame;
                else continue;
                decoder.audioByteNum += b.length;
                try {
                    // Write failures are ignored; the clock below advances whether or not the
                    // frame played.
                    decoder.trackplayer.write(b,0,b.length);
                } catch (Exception e) {
                }
                if(aframe.timestamp !=-1){
                    decoder.streamPlayer.audioTimestamp =aframe.timestamp;
                }else{
                    decoder.streamPlayer.audioTimestamp+=aframe.rTime;
                }
                long id = Thread.currentThread().getId();
                if (Utils.debug)
                    Log.i("VideoPrintWorker", id + ":play audioFrame=" + decoder.timestamp);
            }
            try {
                // Short idle once the queue is empty or playback has stopped.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(Connection.DEBUG)Log.d("sessionroommodule","PlayAudio Finish");
    }
}

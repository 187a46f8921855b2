/*
 * Handles net status for one recorded stream, where only NetStream.Seek.Notify changes state. When
 * the presenter's seek completes, it resets the presenter's play counter and drops queued session
 * events. If a presenter seek was pending, it clears that flag and turns a pending recovery into
 * doRecoverWb, which the next presenter time code event carries out. Every seek notice clears the
 * stream's isSeeking, which lets the sync logic issue another seek.
 */
package com.selmelia.sessionroommodule.Playback;

import android.util.Log;

import com.stream.client.core.net.NetStream;
import com.stream.client.core.net.StreamListener;
import com.selmelia.sessionroommodule.Connection;

import java.util.Map;

public class PlaybackNetStreamEventListener implements StreamListener {
    PlaybackConnection.RecordNetStream recordNetStream;

    public void onAsyncError(NetStream netStream, String errStr, Exception e) {

    }

    public void onCuePoint(NetStream netStream, Map<String, Object> params) {

    }

    public void onIOError(NetStream netStream, String errStr) {

    }

    @Override
    public void onMetaData(NetStream netStream, Map<String, Object> params) {

    }

    @Override
    public void onNetStatus(NetStream netStream, Map<String, Object> netStatus) {
        // A status map without a "code" entry makes the string switch throw NullPointerException.
        String cmd = (String) netStatus.get("code");
        switch (cmd) {
            case "NetStream.Unpause.Notify":
                if (Connection.DEBUG)
                    Log.d("sessionroommodule", (recordNetStream.publishName + " unpause"));
                break;
            case "NetStream.Seek.Notify": {
                if (recordNetStream.isPresenter) {
                    // -1 stops the timer thread's counter until the next presenter time code
                    // reseeds it.
                    recordNetStream.playbackNetStream.playTimeCode = -1;

                    // Events queued before the seek belong to the old position, so they are
                    // discarded rather than dispatched.
                    recordNetStream.playbackNetStream.sessionEvents.clear();

                    if (PlaybackConnection.isSeeking) {
                        if (Connection.DEBUG)
                            Log.d("sessionroommodule", "Presenter seek finish");
                        PlaybackConnection.isSeeking = false;

                        if (PlaybackConnection.isNeedRecover) {
                            PlaybackConnection.isNeedRecover = false;
                            PlaybackConnection.doRecoverWb = true;
                        }

                    }
                }
                // Cleared for every stream, not only the presenter, so a pending re-sync or sync
                // seek can run again.
                recordNetStream.isSeeking = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPlayStatus(NetStream netStream, Map<String, Object> data) {

    }

    public PlaybackNetStreamEventListener(PlaybackConnection.RecordNetStream recordNetStream) {
        this.recordNetStream = recordNetStream;
    }
}

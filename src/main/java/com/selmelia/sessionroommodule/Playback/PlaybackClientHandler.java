/*
 * Answers server callbacks for a playback client: the ping reply only logs when debugging and
 * always returns true, and the first-user notice is ignored.
 */
package com.selmelia.sessionroommodule.Playback;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

import java.util.Date;

public class PlaybackClientHandler {
    public boolean pingFromSvr(Date time1, long time2, long time3) {
        if (Connection.DEBUG)
            Log.d("ClientHandler", ("pingFromSvr"));

        return true;
    }

    public void setFirstPlaybackUser(boolean isFirst) {

    }
}

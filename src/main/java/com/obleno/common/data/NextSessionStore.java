/*
 * Stores NextSessionData fields as key/value preferences under a fixed store name, using the put,
 * get and commit methods of PreferenceStore. Keys equal the field names and must match between
 * saveSession and loadSession.
 */
package com.obleno.common.data;

import android.content.Context;
import android.util.Log;

import com.j.b.PreferenceStore;

class NextSessionStore extends PreferenceStore {

    final NextSessionData session;

    public NextSessionStore(NextSessionData session, Context context) {
        // Each instance passes the same store name, so all of them address the same set of keys.
        super(context, "NextSessionData");
        this.session = session;
    }

    /**
     * Writes seven fields; expiredTime is not written, and commit runs once after all puts.
     */
    public void saveSession(NextSessionData session) {
        Log.d("NextSessionData", "saveNextSession");
        putLong("sessionBeginTime", session.getSessionBeginTime());
        putString("sessionSn", session.getSessionSn());
        putInt("canCheckIn", session.getCanCheckIn());
        putInt("checkInStatus", session.getCheckInStatus());
        putInt("canInWaitingList", session.getCanInWaitingList());
        putInt("classType", session.getClassType());
        putBoolean("canView", session.isCanView());
        commit();
    }

    /**
     * Fills and returns the object passed in rather than the one given to the constructor. Missing
     * keys default to 0, an empty string or false; expiredTime is left untouched.
     */
    public NextSessionData loadSession(NextSessionData session) {
        session.setSessionBeginTime(getLong("sessionBeginTime", 0L));
        session.setSessionSn(getStringWithDefault("sessionSn", ""));
        session.setCanCheckIn(getInt("canCheckIn", 0));
        session.setCheckInStatus(getInt("checkInStatus", 0));
        session.setCanInWaitingList(getInt("canInWaitingList", 0));
        session.setClassType(getInt("classType", 0));
        session.setCanView(getBoolean("canView", false));
        return session;
    }
}

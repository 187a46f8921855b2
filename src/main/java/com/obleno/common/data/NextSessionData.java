/*
 * Holds the next session's timing, id and check-in flags, persists them through NextSessionStore
 * and derives one of four display states. resolveState first reloads stored values into this
 * object and then picks a state from an AppConfig flag and the loaded fields.
 */
package com.obleno.common.data;

import android.content.Context;
import android.util.Log;

import com.obleno.common.AppConfig;

public class NextSessionData {

    /**
     * Instance field used as the log tag for each state decision.
     */
    public final String TAG = "NextSessionData";

    private long sessionBeginTime;
    private String sessionSn;
    private int canCheckIn;
    private int checkInStatus;
    private boolean canView;
    private int canInWaitingList;
    private int classType;
    private long expiredTime;

    /**
     * Values that resolveState returns; they are public static but not final.
     */
    public static int STATE_NONE = 0;
    public static int STATE_SESSION_NOW = 1;
    public static int STATE_CHECK_IN = 2;
    public static int STATE_WAITTING_LIST = 3;

    private int state;

    public NextSessionData() {
        state = 0;
    }

    /**
     * Writes current fields through a fresh store; expiredTime is not among the saved values.
     */
    public void save(Context context) {
        NextSessionStore store = new NextSessionStore(this, context);
        store.saveSession(this);
    }

    /**
     * Overwrites this object's fields with stored values, or with the store's defaults when a key
     * is absent.
     */
    public void load(Context context) {
        NextSessionStore store = new NextSessionStore(this, context);
        store.loadSession(this);
    }


    /**
     * Unsaved setter changes are lost because load runs first. With the flag on, checks run in
     * order: null id, checked in, can check in, can join waiting list. E.g. checkInStatus 0,
     * canCheckIn 1 and canInWaitingList 1 give STATE_CHECK_IN because check-in is tested first.
     */
    public int resolveState(Context context){
        load(context);
        if (AppConfig.getInstance(context).isFlag()){
            // Only a null sessionSn takes this branch; an empty string continues to the check-in
            // tests.
            if (sessionSn == null){
                Log.d(TAG, "STATE_SESSION_NOW");
                return STATE_SESSION_NOW;
            }
            if (checkInStatus == 1){
                Log.d(TAG, "STATE_NONE");
                return STATE_NONE;
            }else {
                // Both remaining tests require checkInStatus 0, so any other value such as 2 falls
                // through to STATE_SESSION_NOW.
                if (checkInStatus == 0 && canCheckIn == 1){
                    Log.d(TAG, "STATE_CHECK_IN");
                    return STATE_CHECK_IN;
                }

                if (checkInStatus == 0 && canInWaitingList == 1){
                    Log.d(TAG, "STATE_WAITTING_LIST");
                    return STATE_WAITTING_LIST;
                }

                Log.d(TAG, "STATE_SESSION_NOW");
                return STATE_SESSION_NOW;
            }

        }else {
            // With the flag off the stored fields do not matter.
            Log.d(TAG, "STATE_NONE");
            return STATE_NONE;
        }
    }

    public long getSessionBeginTime() {
        return sessionBeginTime;
    }

    public void setSessionBeginTime(long sessionBeginTime) {
        this.sessionBeginTime = sessionBeginTime;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }


    public int getCanCheckIn() {
        return canCheckIn;
    }

    public void setCanCheckIn(int canCheckIn) {
        this.canCheckIn = canCheckIn;
    }

    public int getCheckInStatus() {
        return checkInStatus;
    }

    public void setCheckInStatus(int checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public int getCanInWaitingList() {
        return canInWaitingList;
    }

    public void setCanInWaitingList(int canInWaitingList) {
        this.canInWaitingList = canInWaitingList;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }


    public long getExpiredTime() {
        return expiredTime;
    }
}

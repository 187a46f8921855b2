/*
 * Serializable details of one session: titles, types and introductions in several language
 * variants, begin and end times as strings and timestamps, levels, points, consultant and material
 * ids, and status flags. A few getters derive display text: a clock time, a level label and an
 * introduction with an English fallback.
 */
package com.obleno.common.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionInfo implements Serializable {

    /**
     * Named values for the attend field; getAttend returns the raw int without checking it against
     * them.
     */
    public static final int ATTEND_STATUS_ATTENDED = 0x01;
    public static final int ATTEND_STATUS_ABSENT = 0x0;
    public static final int ATTEND_STATUS_NOT_START = 0x02;

    private final String TAG = "SessionInfoBySessionSnData";

    private String sessionTitleCN;
    private String sessionTitleTW;
    private String sessionTitleEN;
    private String sessionTitleLocal;
    private int maxCount;
    private long sessionBeginDateTS;
    private long sessionEndDateTS;
    private String sessionLevel;
    private String sessionMinLevel;
    private String sessionMaxLevel;
    private String sessionTypeEN;
    private String sessionTypeTW;
    private String sessionTypeCN;
    private String sessionTypeLocal;
    private String sessionBeginDate;
    private String sessionEndDate;
    private int checkInStatus;
    private int sessionTypeSn;
    private String sessionIntroductionCN;
    private String sessionIntroductionLocal;
    private String sessionIntroductionEN;
    private String sessionIntroductionTW;
    private double usedPoint;
    private String consultantSn;
    private String materialSn;
    private int sessionPeriod;
    private String consultantImg;
    private String materialImg;
    private boolean canCancel;
    private int attend;
    private int followConsultant;
    private int noOrder;
    private int noCancel;

    /**
     * get StartTime like 15:00
     */
    public String getBeginTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(sessionBeginDateTS));
    }

    /**
     * get LevelText like Lv 1 or Lv 1 - 3, null for session types up to 6
     */
    public String getLevelText() {
        if (sessionTypeSn <= 6) {
            return null;
        }
        if (sessionMinLevel.equals(sessionMaxLevel)) {
            return "Lv " + sessionMinLevel;
        }
        return "Lv " + sessionMinLevel + " - " + sessionMaxLevel;
    }

    public long getSessionBeginDateTS() {
        return sessionBeginDateTS;
    }

    public long getSessionEndDateTS() {
        return sessionEndDateTS;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public String getSessionTitleEN() {
        return sessionTitleEN;
    }

    public String getSessionTitleTW() {
        return sessionTitleTW;
    }

    public String getSessionTitleLocal() {
        return sessionTitleLocal;
    }

    /**
     * Uses the local text unless it is null, empty or "n/a" in any case, so "N/A" also selects the
     * English text, which may itself be null.
     */
    public String getSessionIntroduction() {
        if (!TextUtils.isEmpty(sessionIntroductionLocal) && !sessionIntroductionLocal.equalsIgnoreCase("n/a")) {
            return sessionIntroductionLocal;
        } else {
            return sessionIntroductionEN;
        }
    }


    public int getSessionTypeSn() {
        return sessionTypeSn;
    }

    public String getSessionTypeLocal() {
        return sessionTypeLocal;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public String getMaterialImg() {
        return materialImg;
    }

    public int getAttend() {
        return attend;
    }

    public int getFollowConsultant() {
        return followConsultant;
    }

    public void setFollowConsultant(int followConsultant) {
        this.followConsultant = followConsultant;
    }
}

/*
 * Serializable summary of one booked session: lobby, session, attend and consultant ids, type,
 * titles, points, start and end times, cancel flag and status.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class SessionSummary implements Serializable {
    private String lobbySn;
    private int sessionType;
    private String consultantName;
    private String titleEN;
    private String titleLocal;
    /**
     * Points are kept as a string here.
     */
    private String usePoints;
    /**
     * Start and end are longs with getters; the HumanStartDate and HumanEndDate strings have no
     * getters.
     */
    private long startTime;
    private long endTime;
    private String materialSn;
    private boolean canCancel;
    private int status;
    private String attendSn;
    private String title;
    private String consultantSn;
    private String sessionSn;
    /**
     * Field names start with a capital letter, unlike the other fields.
     */
    private String HumanStartDate;
    private String HumanEndDate;

    public String getLobbySn() {
        return lobbySn;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getTitleLocal() {
        return titleLocal;
    }

    public String getUsePoints() {
        return usePoints;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public int getStatus() {
        return status;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}

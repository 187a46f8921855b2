/*
 * Serializable model of one class session: titles in several languages, timing, attendance,
 * teacher, recording file and rating state. Start and end dates are held as epoch seconds. The two
 * formatting methods multiply them by 1000 to build a Date, then render either the weekday name or
 * the clock time. Attendance and completion are plain ints meant to be compared against the
 * constants declared at the top.
 */
package com.obleno.common.data;

import android.content.Context;

import com.j.b.a.LanguageSettings;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassSessionInfo implements Serializable {
	/**
	 * Values for the attend field. setAttend does no range check, so ints outside 0..2 are stored
	 * as given.
	 */
	public static final int ATTEND_STATUS_ABSENT = 0;
	public static final int ATTEND_STATUS_ATTENDED = 1;
	public static final int ATTEND_STATUS_NOT_START = 2;

	/**
	 * Values for completeStatus, which starts at NOT_FILLED (0) until setCompleteStatus changes
	 * it. Any int is accepted.
	 */
	public static final int COMPLETE_STATUS_NOT_FILLED = 0;
	public static final int COMPLETE_STATUS_FINISHED = 1;
	public static final int COMPLETE_STATUS_NOT_FINISHED = 2;

	private String sessionSn;

	private int sessionType;

	private String title;
	private String titleLocal;
	private String titleTw;
	private String titleCn;

	private String videoBrand;

	private String classStartTime;
	private String classEndTime;
	private String classAttendDate;

	/**
	 * Epoch seconds, not milliseconds: the formatters multiply by 1000. For example, 3600 becomes
	 * 3600000 ms, one hour after the epoch.
	 */
	private long sessionStartDate;
	private long sessionEndDate;

	private int attend;

	private String materialSn;

	private String level;

	private boolean isJoinNet;

	private String consultantSn;

	private String consultantName;

	private String recordingUrl;

	private String description;
	private String descriptionCN;
	private String descriptionLocal;
	private String fileDate;
	private boolean fileGenerated;
	private int fileSn;
	private String fileType;

	/**
	 * Rating starts disallowed until setCanSetRating(true) is called.
	 */
	private boolean canSetRating = false;

	private int completeStatus = COMPLETE_STATUS_NOT_FILLED;

	private int usePoint;

	/**
	 * Renders the start day as its full weekday name ("EEEE") in the locale LanguageSettings
	 * returns for this context. A new SimpleDateFormat is built on each call, so no formatter
	 * instance is shared between threads.
	 */
	public String getDayOfWeek(Context context) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE",
				LanguageSettings.getLocale(context)); // the day of the week
		// spelled out
		// completely
		return simpleDateformat.format(new Date(sessionStartDate * 1000)).toString();
	}

	/**
	 * Renders the start as 24-hour "HH:mm" in the device's default locale and time zone, so a
	 * 13:05 start shows "13:05", not "1:05 PM".
	 */
	public String getSessionTimeText() {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm");
		return simpleDateformat.format(new Date(sessionStartDate * 1000)).toString();
	}

	public String getClassStartTime() {
		return classStartTime;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public String getConsultantSn() {
		return consultantSn;
	}

	public void setConsultantSn(String consultantSn) {
		this.consultantSn = consultantSn;
	}

	public int getFileSn() {
		return fileSn;
	}

	public boolean isFileGenerated() {
		return fileGenerated;
	}

	public void setFileGenerated(boolean fileGenerated) {
		this.fileGenerated = fileGenerated;
	}

	public int getAttend() {
		return attend;
	}

	/**
	 * Stores any int unchecked. Readers compare it against the ATTEND_STATUS constants.
	 */
	public void setAttend(int attend) {
		this.attend = attend;
	}

	public boolean isJoinNet() {
		return isJoinNet;
	}

	public String getMaterialSn() {
		return materialSn;
	}

	public void setMaterialSn(String materialSn) {
		this.materialSn = materialSn;
	}

	public String getSessionSn() {
		return sessionSn;
	}

	public void setSessionSn(String sessionSn) {
		this.sessionSn = sessionSn;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleLocal() {
		return titleLocal;
	}

	public void setTitleTw(String titleTw) {
		this.titleTw = titleTw;
	}

	/**
	 * Returns the same titleLocal value as getTitleLocal, so both accessors change together if
	 * that field changes.
	 */
	public String getLocalizedTitle() {
		return titleLocal;
	}

	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}

	public String getVideoBrand() {
		return videoBrand;
	}

	public long getSessionEndDate() {
		return sessionEndDate;
	}

	public void setSessionEndDate(long sessionEndDate) {
		this.sessionEndDate = sessionEndDate;
	}

	public long getSessionStartDate() {
		return sessionStartDate;
	}

	/**
	 * Takes epoch seconds. Passing milliseconds would make both formatters multiply by 1000 a
	 * second time and show a day and time far in the future.
	 */
	public void setSessionStartDate(long sessionStartDate) {
		this.sessionStartDate = sessionStartDate;
	}

	public boolean isCanSetRating() {
		return canSetRating;
	}

	public void setCanSetRating(boolean canSetRating) {
		this.canSetRating = canSetRating;
	}

	public int getCompleteStatus() {
		return completeStatus;
	}

	/**
	 * Accepts any int without checking it against the COMPLETE_STATUS constants.
	 */
	public void setCompleteStatus(int completeStatus) {
		this.completeStatus = completeStatus;
	}
}

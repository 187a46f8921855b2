/*
 * Holds one class attendance entry: its date, period, topic, level list, teacher, type, duration
 * and session and material numbers. All fields are private. Only the session number, the rating
 * permission and the completion status have getters.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class ClassAttendance {
	// 上課時間
	private String attendDate;
	// 上課課時
	private int period;
	// 課程主題	
	private String title;
	// 課程介紹
	private String introduction;
	// 課程等級
	private ArrayList<String> attendLevel;
	// 老師名稱 
	private String consultantName;
	private String consultantSn;
	private String classType;

	// 上課時間 (上課分鐘數)
	private int attendSesMinutes;
	// 上課時間 (上課秒數)
	private int attendSestime;

	private String sessionSn;

	private String materialSn;

	private boolean isFavorite;

	private int completeStatus;

	public String getSessionSn() {
		return sessionSn;
	}

	public boolean isCanSetRating() {
		return canSetRating;
	}

	// 是否可以評分
	private boolean canSetRating;

	// 代表是否有參加課程
	private boolean isAttend;

	public int getCompleteStatus() {
		return completeStatus;
	}
}

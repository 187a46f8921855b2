/*
 * Public-field description of one class session, with every value kept as a string.
 */
package com.obleno.common.data;

public class ClassDetail {
	public String classType;
	public String clienSn;
	public String compStatus;
	public String consultImage;
	public String consultantName;
	public String consultantSn;
	public String date;
	public String duration;
	public String materialImage;
	public String materialSn;
	public String materialTitle;
	public String maxMember;
	public String randStr;
	public String ratingRecount;
	public String roomNumber;
	public String sessionRoomId;
	public String sessionSn;
	public String userCompStatus;

	/**
	 * Treats the room as a demo when its room id contains "demo" anywhere, as in "demo_12" or
	 * "x-demo". A null sessionRoomId throws NullPointerException.
	 */
	public boolean isDemoRoom() {
		return sessionRoomId.contains("demo");
	}
}

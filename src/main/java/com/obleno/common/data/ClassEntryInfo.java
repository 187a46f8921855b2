/*
 * Holds entry data for a class room. Most fields start as empty strings, so unset values read as
 * "" rather than null. The exception is liveDelay, which stays null until set.
 */
package com.obleno.common.data;

public class ClassEntryInfo {
	public String closeType = "";
	public String cname = "";
	public String ename = "";
	public String commProcMode = "";
	public String compStatus = "";
	public String firstName = "";
	public String liveDelay;
	public String lobbySession = "";
	public String rating = "";
	public String recordStatus = "";
	public String role = "";
	public String roomType = "";
	public String sessionRoomId = "";
	public String sessionSn = "";
	public String server = "";
	public String serverToClientBandwidth = "";
	public String clientToServerBandwidth = "";
	public String randStr = "";
	public String relay = "";
	public String internalServer = "";
	public String proxyServer = "";
	public String vpn = "";

	// 客戶端連矯的伺服器IP位置
	public String proxyServerLocation = "";

	// 客戶端連接伺服器的地理位置
	public String location = "";

	/**
	 * Maps role to a label: "user" gives "student", "host" gives "coordinator", "cohost" stays
	 * "cohost", and "staff" gives "admin". Any other value, including "", falls back to "student".
	 */
	public String getRoleLabel() {
		return role.equals("user") ? "student" : (role.equals("host") ? "coordinator":(role.equals("cohost") ? "cohost" : (role.equals("staff") ?  "admin" : "student")));
	}
}

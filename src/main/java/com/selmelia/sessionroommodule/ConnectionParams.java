/*
 * Holds the settings of one session connection as a Serializable set of public fields. getRtmpUrl
 * and getSysInfo both pick the target host with the same rules from relay, proxyServer, vpn and
 * internalServer: the connect URL embeds it, and the status line adds the route, locations and
 * client details to it. getParams copies the fields into a map and wraps it as a "ConnectClass"
 * ClassObject. relay and vpn start as "" so their equals checks never meet null, while fields with
 * no default stay null until set.
 */
package com.selmelia.sessionroommodule;

import android.text.TextUtils;
import android.util.Log;

import com.stream.client.amf.ClassObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConnectionParams implements Serializable {
	
	public boolean enterpriseSession;
	public String rating;
	public String role;
	public boolean lobbySession;
	public boolean liveDelay;
	public String sessionSn;
	public String sessionRoomId;
	public int clockStartMin;
	public int closeType;
	public int userType;
	public String userSn;
	public String userName;
	public String cname;
	public String firstName;
	public int commProcMode;
	public String compStatus = "";
	/**
	 * Only "Y" selects the relayed route; any other value, "" included, gives the direct route.
	 */
	public String relay = "";
	public String vpn = ""; 
	public String internalServer;
	public String proxyServer;
	public String proxyServerLocation = "";
	public String location = "";
	public String localIP = "";
	public int clientToServerBandwidth;
	public int serverToClientBandwidth;
	public String randStr;
	public String recordStatus;
	public String serverUrl;
	public String webHostName;
	public int roomType;
	public String materialSn = "";
	public String classType = "";
	
	/**
	 * Set by setAsStudent and setAsCohost and sent to getParams as the "camera" text "true" or
	 * "false".
	 */
	public boolean publishCamera = false;
	
	public boolean isGlassSession = false;

	public void setAsStudent(){
		this.publishCamera = false;
	}
	public void setAsCohost(){
		this.publishCamera = true;
	}
	
	public String getRtmpUrl(){
		
		String url = "rtmp://" + serverUrl + "/tutormeet/";

		if (relay.equals("Y")) {
			if (!TextUtils.isEmpty(proxyServer)) {
				url = "rtmp://" + proxyServer + "/" + "?" + "rtmp://"
						+ serverUrl + "/" + TutorMeetConstants.APP_NAME + "/";

				// With vpn "1" and a non-empty internalServer, the internal server replaces
				// serverUrl as the target behind the proxy.
				if (vpn.equals("1")) {
					if (!TextUtils.isEmpty(internalServer)) {
						url = "rtmp://" + proxyServer + "/" + "?" + "rtmp://"
								+ internalServer + "/"
								+ TutorMeetConstants.APP_NAME + "/";
					}
				}
			} else {
				url = "rtmp://" + serverUrl + "/tutormeet/";
			}
		}

		return url;
	}

	public String getSysInfo() {

		String addr = "";
		String serverLocation = "";
		// The tail lists the default locale's language, server-to-client bandwidth, compStatus and
		// the audio codec constant, separated by spaces.
		String systemInfo = " Mobile:Linux " + Locale.getDefault().getLanguage()
				+ " " + this.serverToClientBandwidth + " " + this.compStatus
				+ " " + TutorMeetConstants.AUDIO_CODEC;

		// Picks the target host by the same rules as getRtmpUrl, so both describe the same server.
		if (relay.equals("Y")) {
			if (!TextUtils.isEmpty(proxyServer)) {
				addr = serverUrl;

				if (vpn.equals("1")) {
					if (!TextUtils.isEmpty(internalServer)) {
						addr = internalServer;
					}
				}
			} else {
				addr = serverUrl;
			}
		} else {
			addr = serverUrl;
		}

		serverLocation = "(" + location + ") "; 
		addr = addr + serverLocation + systemInfo;
		// Prefixes the route, for example local l, proxy p in location q gives "l->p(q) ->" before
		// the target. Without a proxy the result is "l->" plus the target, and the caller gets it
		// behind "rtmp ".
		if (relay.equals("Y")) {
			if (!TextUtils.isEmpty(proxyServer)) {
				addr = localIP + "->" + proxyServer + "(" + proxyServerLocation
						+ ") " + "->" + addr; 

			} else {
				addr = localIP + "->" + addr;
			}
		} else {
			addr = localIP + "->" + addr;
		}

		if (Connection.DEBUG)
			Log.d("sessionroommodule", addr);
		return "rtmp " + addr;
	}
	
	public ClassObject getParams(){
		
		Map<String, Object> properties = new HashMap<String, Object>();
		
		properties.put("auth", "0");
		properties.put("protocol", "rtmp");
		properties.put("streamFileFormat", "");
		properties.put("streamFileFormatPrefix", "");
		properties.put("password", "");
		// camera goes in as text, while the other flags are stored as boxed booleans.
		properties.put("camera", "" + publishCamera);
		
		properties.put("clockStartMin", clockStartMin);
		properties.put("closeType", closeType);
		properties.put("cname", cname);
		properties.put("commProcMode", commProcMode);
		properties.put("compStatus", compStatus);
		properties.put("firstName", firstName);
		properties.put("liveDelay", liveDelay);
		properties.put("lobbySession", lobbySession);
		properties.put("enterpriseSession", enterpriseSession);
		
		properties.put("rating", rating);
		properties.put("recordStatus", recordStatus);
		properties.put("role", role);
		properties.put("roomType", roomType);
		properties.put("sessionRoomId", sessionRoomId);
		properties.put("sessionSn", sessionSn);
		properties.put("userName", userName);
		properties.put("userSn", userSn);
		properties.put("userType", userType);
		
		properties.put("classType", classType);
		
		// glassSession is true when the flag is set or the room type equals the webcast constant,
		// and false otherwise.
		if(isGlassSession || roomType == TutorMeetConstants.ROOM_TYPE_TUTORGLASS_WEBCAST){
			properties.put("glassSession", true);
		}	
		else{
			properties.put("glassSession", false);
		}
		
		return new ClassObject("ConnectClass", properties);
		
	}
}

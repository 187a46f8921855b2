/*
 * Registers a help request with the log.do service, then opens or reuses the customer-support
 * connection. run() builds an addHelpMsg form from userParams properties and posts it through
 * handler.utils.httpPost. On status "0" it splits the returned code into a new message id and a
 * status. For two statuses the message is added to the static helpMessages list as waiting. Every
 * successful post then calls handler.createCustSuptConnection and, if a listener is registered,
 * tells it the message is waiting. Failures are only logged and are not retried.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;

import com.stream.client.amf.ClassObject;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageHandler$sendHelpMsgData implements Runnable {
	final ChatMessageHandler handler;
	private ClassObject userParams;
	private int toCustSupType;
	private int toCustSupMsgIndex;
	private String msg;
	private boolean isChat;
	
	public ChatMessageHandler$sendHelpMsgData(ChatMessageHandler handler, ClassObject userParams, int toCustSupType, int toCustSupMsgIndex, String msg, boolean isChat) {
		this.handler = handler;
		if(Connection.DEBUG)	Log.d("sessionroommodule", "new sendHelpMsgData");
		this.userParams = userParams;
		this.toCustSupType = toCustSupType;
		this.toCustSupMsgIndex = toCustSupMsgIndex;
		this.msg = msg;
		this.isChat = isChat;
	}
	
	@Override
	public void run() {
		Log.w("sessionroommodule", "run sendHelpMsgData");
		String updateHelpMsgServiceURL = (TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/" + TutorMeetConstants.WEB_APP_NAME + "/log.do");
		if(Connection.DEBUG)	Log.d("sessionroommodule", "updateHelpMsgServiceURL="+updateHelpMsgServiceURL);
		
		long rnd_num=Math.round(Math.random()*1000);
		String name = (String)userParams.properties.get("userName");
		// The name is cut at the first "~" only when that "~" is past index 0: "abc~12" becomes
		// "abc", while "~12" stays unchanged.
		if(name.indexOf("~") > 0) {
			name = name.substring(0, name.indexOf("~"));
		}
		if(Connection.DEBUG)	Log.d("sessionroommodule", "name="+name);
		String data;
		try {
			data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("addHelpMsg", "UTF-8");
			data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
			data += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("sessionSn"), "UTF-8");
			data += "&" + URLEncoder.encode("userSn", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("userSn"), "UTF-8");
			// userType goes through toString() instead of a String cast, so a non-string value is
			// accepted.
			data += "&" + URLEncoder.encode("userType", "UTF-8") + "=" + URLEncoder.encode(userParams.properties.get("userType").toString(), "UTF-8");
			data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(toCustSupType), "UTF-8");
			data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
			data += "&" + URLEncoder.encode("compStatus", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("compStatus"), "UTF-8");
			data += "&" + URLEncoder.encode("rnd", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(rnd_num), "UTF-8");
	
			// A null reply skips all handling and only reaches the log in the else branch below.
			JSONObject json = handler.utils.httpPost(updateHelpMsgServiceURL, data);
	
			if (json != null) {
				String status = json.getString("status");
				// Only status "0" counts as success; any other status ends the run with just the
				// final "done" log.
				if (status.equals("0")) {
					String code = json.getString("code");
					
					// The code has the form "<newMsgId>|<status>"
					int lastIndex = code.indexOf("|");
					// For code "123|2" the id is "123" and the status is 2. A code without "|"
					// makes substring throw StringIndexOutOfBoundsException, which neither catch
					// block handles.
					String toCustSuptNewMsgId = code.substring(0, lastIndex);
					int helpMsgStatus = Integer.parseInt(code.substring(lastIndex+1));
					// Only these two statuses record the message locally; the connection step
					// below runs for every status.
					if(helpMsgStatus == TutorMeetConstants.HELP_MSG_USER_CLICKED || helpMsgStatus == TutorMeetConstants.HELP_MSG_USER_NOT_SATISFIED) {
						ChatMessageHandler.helpMessages.add(new ChatMessageHandler$HelpMessage(handler, toCustSuptNewMsgId, msg, TutorMeetConstants.HELP_MSG_STATUS_WAITING));
					}
					// Joined through string conversion, so a sessionRoomId of "r1" and a sessionSn
					// of "77" give "r1_77", and a missing value appears as "null".
					String classRoom = userParams.properties.get("sessionRoomId") + "_" + userParams.properties.get("sessionSn");
					if(Connection.DEBUG)	Log.d("sessionroommodule", "userName="+userParams.properties.get("userName")+" classRoom:"+classRoom+" role:"+userParams.properties.get("role")+" msg:"+msg+" toCustSupType:"+toCustSupType+" toCustSupMsgIndex:"+toCustSupMsgIndex+" toCustSuptNewMsgId:"+toCustSuptNewMsgId+" compStatus:"+userParams.properties.get("compStatus")+" isChat:"+isChat);
					// reconnect is false, so an existing customer-support connection is reused and
					// only its command runs; refId is passed empty.
					handler.createCustSuptConnection((String)userParams.properties.get("userName"), classRoom, (String)userParams.properties.get("role"), false, msg, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, "", (String)userParams.properties.get("compStatus"), isChat);

					if(Connection.listenerObject.custSuptNetConnInterface != null) {
						Connection.listenerObject.custSuptNetConnInterface.helpMsgConfirmFromSrvr(msg, toCustSuptNewMsgId, TutorMeetConstants.HELP_MSG_STATUS_WAITING);
					}
					if(Connection.DEBUG)	Log.d("sessionroommodule", "code="+code);
				}
			} else {
				if(Connection.DEBUG)	Log.d("sessionroommodule", "addHelpMsg's json is null");
			}
			if(Connection.DEBUG)	Log.d("sessionroommodule", "done");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("sessionroommodule", "IOException e="+e);
		} catch (JSONException e) {
			Log.e("sessionroommodule", "JSONException e="+e);
			e.printStackTrace();
		}
	}
}

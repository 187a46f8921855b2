/*
 * Posts a chat message to TutorMeetConstants.GLASS_MSG_SERVER_HOST as URL-encoded SessionID,
 * UserName, Message and Time fields, with Time as the current epoch milliseconds. The value
 * returned by handler.utils.httpPost is ignored.
 */
package com.selmelia.sessionroommodule;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

public class ChatMessageHandler$sendMessageToGlass implements Runnable {
	final ChatMessageHandler handler;
	String SessionID, UserName, Message;

    public ChatMessageHandler$sendMessageToGlass(ChatMessageHandler handler, String sessionId, String userName, String msg) {
		this.handler = handler;
        this.SessionID = sessionId;
        this.UserName = userName;
        this.Message = msg;
    }

	@Override
	public void run() {
		// The GMT zone does not change getTimeInMillis, which counts epoch milliseconds in any
		// zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String data=null;
		try {
			data = URLEncoder.encode("SessionID","UTF-8") + "=" + URLEncoder.encode(SessionID, "UTF-8");
			data += "&" + URLEncoder.encode("UserName","UTF-8") + "=" + URLEncoder.encode(UserName, "UTF-8");
			data += "&" + URLEncoder.encode("Message","UTF-8") + "=" + URLEncoder.encode(Message, "UTF-8");
			data += "&" + URLEncoder.encode("Time","UTF-8") + "=" + URLEncoder.encode(String.valueOf(c.getTimeInMillis()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String glassURL = TutorMeetConstants.GLASS_MSG_SERVER_HOST;
		handler.utils.httpPost(glassURL, data);
	}
}

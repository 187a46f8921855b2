/*
 * Posts an updateConfirmHelpMsg action with a help message id and a flag to the log.do service,
 * then reads the response and writes each line to the debug log. The body is URL-encoded form data
 * written through a URLConnection. Any IOException is printed and swallowed, so callers get no
 * result or error back.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ChatMessageHandler$recordDConfirmHelpMsg implements Runnable {
	final ChatMessageHandler handler;
	String msgDBId;
	String flag;

    public ChatMessageHandler$recordDConfirmHelpMsg(ChatMessageHandler handler, String msgDBId, String flag) {
		this.handler = handler;
        this.msgDBId = msgDBId;
        this.flag = flag;
    }

	@Override
	public void run() {
		String logService = (TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/" + TutorMeetConstants.WEB_APP_NAME + "/log.do");
		// Math.random() is below 1.0, so rounding gives a value from 0 to 1000 inclusive.
		long rnd_num=Math.round(Math.random()*1000);
		
		String data;
		try {
			data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("updateConfirmHelpMsg", "UTF-8");
			data += "&" + URLEncoder.encode("helpMsgId", "UTF-8") + "=" + URLEncoder.encode(msgDBId, "UTF-8");
			data += "&" + URLEncoder.encode("flag", "UTF-8") + "=" + URLEncoder.encode(flag, "UTF-8");
			data += "&" + URLEncoder.encode("rnd", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(rnd_num), "UTF-8");
			
			// Send data
			URL url = new URL(logService);
			URLConnection conn = url.openConnection();
			// Must come before getOutputStream; it lets the connection send a request body, which
			// for HTTP makes the request a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			
			// Get the response
		    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    String line;
		    while ((line = rd.readLine()) != null) {
		        if(Connection.DEBUG)	Log.d("sessionroommodule", line);
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Central chat helper holding the session's RTMP connection and a Utils instance used for HTTP
 * posts; the ChatMessageHandler$ Runnables use its connection, utils and methods. msgFromClient
 * sends a chat message over RTMP as a ClassObject map. addChatLog posts message text to the log.do
 * service. createCustSuptConnection opens or reuses a second, static RTMP connection for customer
 * support. Help messages live in a static list that each constructor call replaces, so creating a
 * second handler drops the first handler's entries.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;

import com.stream.client.AmfVersion;
import com.stream.client.amf.ClassObject;
import com.stream.client.core.net.RtmpConnection;
import com.stream.client.core.net.RtmpSharedObject;
import com.selmelia.sessionroommodule.CustomerSupport.CustSuptClientHandler;
import com.selmelia.sessionroommodule.CustomerSupport.CustSuptConnectionListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageHandler {

	RtmpConnection connection;
	Utils utils;
    /**
     * Static and shared by all handlers: sendHelpMsgData adds to it, findHelpMsg searches it, and
     * each constructor call swaps in a new empty list.
     */
    public static ArrayList<ChatMessageHandler$HelpMessage> helpMessages;
	public static RtmpSharedObject custsup_users_so;
    /**
     * Null until the first createCustSuptConnection call; static, so every handler shares one
     * customer-support connection.
     */
    public static RtmpConnection ncCustSuptChat;

	public ChatMessageHandler(RtmpConnection connection) {
		utils = new Utils();
        ChatMessageHandler.helpMessages = new ArrayList<>();
		this.connection = connection;
	}

    /**
     * Linear search returning the index of the first entry whose newMsgId equals msgid, or -1;
     * with ids "a" and "b" stored, findHelpMsg("b") returns 1.
     */
    public static int findHelpMsg(String msgid) {
        int index;
        for(index = 0; index < ChatMessageHandler.helpMessages.size(); ++index) {
            ChatMessageHandler$HelpMessage helpMessage = ChatMessageHandler.helpMessages.get(index);
            if(helpMessage.newMsgId.equals(msgid)) {
                return index;
            }
        }

        return -1;
    }
	
	public void msgFromClient(String msg, String senderLabel, String receiver, String receiverLabel, String username) {
		// An empty message or a closed connection sends nothing and reports nothing to the caller.
		if(connection.isConnected() && msg.length() > 0) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("msg", msg);
			map.put("senderLabel", senderLabel);
			map.put("receiver", receiver);
			map.put("receiverLabel", receiverLabel);
			map.put("username", username);
			ClassObject chatProperties = new ClassObject(map);
			
			connection.call("msgFromClient", null,
					new Object[]{chatProperties} );
			
		}
	}
	
	public void addChatLog(ClassObject userParams, String msg) {
		try {
			String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("addChatLog", "UTF-8");
			data += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("sessionSn"), "UTF-8");
			data += "&" + URLEncoder.encode("senderUserSn", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("userSn"), "UTF-8");
			data += "&" + URLEncoder.encode("senderUserType", "UTF-8") + "=" + URLEncoder.encode(userParams.properties.get("userType").toString(), "UTF-8");
			// The receiver fields are the same fixed constants for every entry, since this method
			// takes no receiver argument.
			data += "&" + URLEncoder.encode("receiverUserSn", "UTF-8") + "=" + URLEncoder.encode("-2", "UTF-8");
			data += "&" + URLEncoder.encode("receiverUserType", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
			data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
			data += "&" + URLEncoder.encode("compStatus", "UTF-8") + "=" + URLEncoder.encode((String)userParams.properties.get("compStatus"), "UTF-8");
			String logService = (TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/" + TutorMeetConstants.WEB_APP_NAME + "/log.do");
			if(Connection.DEBUG)	Log.d("sessionroommodule", "httpPost:"+logService);
			// The httpPost result is discarded; only IOException, such as one from encoding, is
			// caught here.
			utils.httpPost(logService, data);
			
			if(Connection.DEBUG)	Log.d("sessionroommodule", "httpPost done");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public void createCustSuptConnection(String userName, String classRoom, String role, boolean reconnect, String msg, int toCustSupType, int toCustSupMsgIndex, String toCustSuptNewMsgId, String refId, String compStatus, boolean isChat) {
        // Built before the branch because both paths need it: a new connection gets it as a
        // listener, and a reused connection has its command run through it directly.
        CustSuptConnectionListener ncListener = new CustSuptConnectionListener(msg, "", TutorMeetConstants.CUSTOMER_SUPPORT, "IT", classRoom, isChat, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, refId, compStatus);
        // A new connection is made only when none exists yet or reconnect is true; a reconnect
        // replaces the static reference.
        if(ChatMessageHandler.ncCustSuptChat == null || reconnect) {
            if(Connection.DEBUG)	Log.d("sessionroommodule", "createCustSuptConnection");
            ChatMessageHandler.ncCustSuptChat = new RtmpConnection();

            ChatMessageHandler.ncCustSuptChat.setEncoding(AmfVersion.VERSION_3);
            ChatMessageHandler.ncCustSuptChat.setOwner(new CustSuptClientHandler(this));
            ChatMessageHandler.ncCustSuptChat.addListener(ncListener);
            Map<String, Object> connProps = ChatMessageHandler.ncCustSuptChat.getParameters();
            // Put into the parameter map before connect so the setting is in place when the
            // connection opens.
            connProps.put("IOTimeout", 10);

            // The target URL joins the console host and app name with "/custsupt"; userName, an
            // empty string, classRoom and role follow it as connection arguments.
            ChatMessageHandler.ncCustSuptChat.connect("rtmp://"+TutorMeetConstants.TUTOR_CONSOLE_APP_HOST+"/"+TutorMeetConstants.TUTOR_CONSOLE_APP_NAME+"/custsupt", userName, "", classRoom, role);
        } else {
            // On the reuse path the support command runs at once, with the same values the
            // listener received in its constructor.
            ncListener.executeCustSuptCmd(msg, "", TutorMeetConstants.CUSTOMER_SUPPORT, "IT", classRoom, isChat, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, refId, compStatus);
        }

        if(Connection.DEBUG)	Log.d("sessionroommodule", "createCustSuptConnection finish");
    }
}

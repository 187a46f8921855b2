/*
 * Sends a message to a consultant when one is online. It calls talkToConsultantFromClient on the
 * handler's RTMP connection with username and index, then relays the text through
 * handler.msgFromClient. It then builds a local ChatMessage labelled "To <name>" with the current
 * HH:mm:ss time and passes it to the chat listener. When Connection.consultantUserName is null or
 * empty, only a debug line is written.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatMessageHandler$sendTalkToConsultant implements Runnable {
    final ChatMessageHandler handler;
    private String msg;
    private String senderLabel;
    private String receiver;
    private String username;
    private String index;

    public ChatMessageHandler$sendTalkToConsultant(ChatMessageHandler handler, String msg, String senderLabel, String receiver, String username, String index) {
        this.handler = handler;
        this.msg = msg;
        this.senderLabel = senderLabel;
        this.receiver = receiver;
        this.username = username;
        this.index = index;
    }

    @Override
    public void run() {
        String receiverLabel = "";
        // The label is the part of receiver before a "~" that sits past index 0, so "kim~7" gives
        // "kim"; otherwise it stays empty and the chat line reads "To ".
        if (this.receiver.indexOf("~") > 0) {
            receiverLabel = this.receiver.substring(0, this.receiver.indexOf("~"));
        }

        // A null or empty consultant name counts as offline.
        if (Connection.consultantUserName != null && !Connection.consultantUserName.isEmpty()) {
            this.handler.connection.call("talkToConsultantFromClient", null, new Object[]{this.username, this.index});
            this.handler.msgFromClient(this.msg, this.senderLabel, this.receiver, receiverLabel, this.username);
            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance() and this formatter use the device's default time zone, so the
            // time shown is local.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String dateString = sdf.format(cal.getTime());
            Utils.ChatMessage chatMsg = this.handler.utils.new ChatMessage("To " + receiverLabel, dateString, this.msg, "");

            if (Connection.listenerObject.chatMsgChangeListener != null) {
                Connection.listenerObject.chatMsgChangeListener.chatChange(chatMsg);
            }
        } else if (Connection.DEBUG) {
            Log.d("sessionroommodule", "Consultant is offline.");
        }
    }
}

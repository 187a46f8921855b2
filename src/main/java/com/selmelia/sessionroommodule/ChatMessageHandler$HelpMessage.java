/*
 * Holds one help message's server-issued id, its text and status, and the owning handler;
 * sendHelpMsgData adds these to ChatMessageHandler.helpMessages, which findHelpMsg searches by id.
 */
package com.selmelia.sessionroommodule;

public class ChatMessageHandler$HelpMessage {
	final ChatMessageHandler handler;
	public String newMsgId;
	public String msg;
	public int msgStatus;

    public ChatMessageHandler$HelpMessage(ChatMessageHandler handler, String toCustSupNewMsgId, String toCustSupMsg, int msgStatus) {
		this.handler = handler;
        this.newMsgId = toCustSupNewMsgId;
        this.msg = toCustSupMsg;
        this.msgStatus = msgStatus;
    }
}

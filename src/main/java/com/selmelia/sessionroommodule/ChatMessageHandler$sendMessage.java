/*
 * Runnable that relays a chat message to the server through handler.msgFromClient and, when
 * isNeedToSave is true, then posts it to the chat log through handler.addChatLog. The send comes
 * first. msgFromClient silently skips an empty message or a disconnected connection, but the log
 * post still runs in that case.
 */
package com.selmelia.sessionroommodule;

import com.stream.client.amf.ClassObject;

public class ChatMessageHandler$sendMessage implements Runnable {
    final ChatMessageHandler handler;
    private String msg;
    private String senderLabel;
    private String receiver;
    private String receiverLabel;
    private String username;
    private ClassObject userParam;
    private boolean isNeedToSave;

    public ChatMessageHandler$sendMessage(ChatMessageHandler handler, String msg, String senderLabel, String receiver, String receiverLabel, String username, ClassObject userParam, boolean isNeedToSave) {
        this.handler = handler;
        this.msg = msg;
        this.senderLabel = senderLabel;
        this.receiver = receiver;
        this.receiverLabel = receiverLabel;
        this.username = username;
        this.userParam = userParam;
        this.isNeedToSave = isNeedToSave;
    }

    @Override
    public void run() {
        handler.msgFromClient(msg, this.senderLabel, this.receiver, this.receiverLabel, this.username);

        if (this.isNeedToSave) {
            handler.addChatLog(this.userParam, this.msg);
        }
    }
}

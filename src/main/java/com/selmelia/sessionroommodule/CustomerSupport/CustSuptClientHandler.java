/*
 * Closes the customer-support connection objects held in static fields of ChatMessageHandler, and
 * answers console pings. closeCustSupConnection closes the shared object custsup_users_so and the
 * connection ncCustSuptChat, then sets each to null. pingFromConsoleSvr returns true for any
 * input.
 */
package com.selmelia.sessionroommodule.CustomerSupport;

import android.util.Log;

import com.selmelia.sessionroommodule.ChatMessageHandler;
import com.selmelia.sessionroommodule.Connection;

import java.util.Date;

/**
 * 客戶服務訊息客戶端事件與邏輯的管理類別
 */
public class CustSuptClientHandler {
    private ChatMessageHandler chatMessageHandler;

    public CustSuptClientHandler(ChatMessageHandler chatMessageHandler) {
        this.chatMessageHandler = chatMessageHandler;
    }

    public CustSuptClientHandler() {

    }

    public void closeCustSupConnection() {
        // Each static is closed and then set to null, so a second call finds both null and only
        // writes the debug log.
        if (ChatMessageHandler.custsup_users_so != null) {
            ChatMessageHandler.custsup_users_so.close();
            ChatMessageHandler.custsup_users_so = null;
        }

        if (ChatMessageHandler.ncCustSuptChat != null) {
            ChatMessageHandler.ncCustSuptChat.close();
            ChatMessageHandler.ncCustSuptChat = null;
        }

        if (Connection.DEBUG) {
            Log.d("sessionroommodule", "closeCustSupConnection");
        }
    }

    public boolean pingFromConsoleSvr(Date pingTime, long receivedTime) {
        return true;
    }
}

/*
 * Listens to a customer-support net connection and sends one prepared message once the connection
 * is up. The constructor stores every field of that message. onNetStatus first passes each status
 * code to Connection.listenerObject.custSuptNetConnInterface. On the success code it calls
 * executeCustSuptCmd, which sends the message as the remote call custSuptMsgFromClient4 on the
 * static ChatMessageHandler.ncCustSuptChat. The error callbacks do nothing.
 */
package com.selmelia.sessionroommodule.CustomerSupport;

import android.text.TextUtils;
import android.util.Log;

import com.stream.client.ResultHandler;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.NetConnectionListener;
import com.selmelia.sessionroommodule.ChatMessageHandler;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.TutorMeetConstants;

import java.util.Map;

/**
 * 客戶服務訊息Net連線監聽器
 *
 * 處理客戶服務訊息Net連線狀態
 *
 */
public class CustSuptConnectionListener implements NetConnectionListener {
    /**
     * These fields are a snapshot of one outgoing message taken at construction. Each success
     * status reaching this listener sends it again, so a reconnect on the same listener repeats
     * the message.
     */
    private String toCustSuptMsg;
    private String toCustSuptLabel;
    private String toCustSuptReceiver;
    private String toCustSuptReceiverLabel;
    private String currentClassRoom;
    private boolean pushMsg;
    private int toCustSupType;
    private int toCustSupMsgIndex;
    private String toCustSuptNewMsgId;
    private String clientStatus;
    private String compStatusLogo;

    public CustSuptConnectionListener(String toCustSuptMsg, String toCustSuptLabel, String toCustSuptReceiver, String toCustSuptReceiverLabel, String currentClassRoom, boolean pushMsg, int toCustSupType, int toCustSupMsgIndex, String toCustSuptNewMsgId, String clientStatus, String compStatusLogo) {
        this.toCustSuptMsg = toCustSuptMsg;
        this.toCustSuptLabel = toCustSuptLabel;
        this.toCustSuptReceiver = toCustSuptReceiver;
        this.toCustSuptReceiverLabel = toCustSuptReceiverLabel;
        this.currentClassRoom = currentClassRoom;
        this.pushMsg = pushMsg;
        this.toCustSupType = toCustSupType;
        this.toCustSupMsgIndex = toCustSupMsgIndex;
        this.toCustSuptNewMsgId = toCustSuptNewMsgId;
        this.clientStatus = clientStatus;
        this.compStatusLogo = compStatusLogo;
    }

    @Override
    public void onNetStatus(NetConnection nc, Map<String, Object> info) {
        // When an interface is registered, the "code" entry must be a String or null, because it
        // is cast to String before it is passed on.
        Object code = info.get("code");

        // The status is forwarded before the success check, so the interface sees failure codes as
        // well as success.
        if(Connection.listenerObject.custSuptNetConnInterface != null){
            Connection.listenerObject.custSuptNetConnInterface.onNetStatus((String) code);
        }

        if ("NetConnection.Connect.Success".equals(code)) {
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "ncCustSuptChat: CONNECT_SUCCESS");
            }

            // On connect success the stored message is sent straight away. The stored label and
            // receiver fields are ignored here: the label is sent empty, the receiver is always
            // CUSTOMER_SUPPORT and the receiver label is always IT.
            executeCustSuptCmd(toCustSuptMsg, "", TutorMeetConstants.CUSTOMER_SUPPORT, TutorMeetConstants.IT, currentClassRoom, pushMsg,
                    toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, clientStatus, compStatusLogo);

        } else {
            // Any code other than the success string is logged as a disconnect, including a
            // missing or null code.
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "ncCustSuptChat: DISCONNECT");
            }
        }
    }

    /**
     * The arguments are positional, so the order in the call below is the order the remote method
     * custSuptMsgFromClient4 receives. A null or empty message sends nothing and only writes a
     * debug log.
     */
    public void executeCustSuptCmd(final String toCustSuptMsg, final String toCustSuptLabel, final String toCustSuptReceiver, final String toCustSuptReceiverLabel, final String currentClassRoom,
                         final boolean pushMsg, final int toCustSupType, final int toCustSupMsgIndex, final String toCustSuptNewMsgId, final String clientStatus, final String compStatusLogo) {
        if (!TextUtils.isEmpty(toCustSuptMsg)) {
            // The handler only logs the result and status, so the caller gets no report of whether
            // the send worked.
            ResultHandler custsup_res = new ResultHandler() {
                @Override
                public void onResult(Object result) {
                    if (Connection.DEBUG) {
                        Log.d("sessionroommodule", "custSuptMsgFromClient4 onResult: " + result);
                    }
                }

                @Override
                public void onStatus(Map<String, Object> info) {
                    if (Connection.DEBUG) {
                        Log.d("sessionroommodule", "custSuptMsgFromClient4 onStatus: " + info);
                    }
                }
            };

            // ChatMessageHandler.ncCustSuptChat must be non-null here. closeCustSupConnection sets
            // it to null, so sending after a close throws NullPointerException.
            ChatMessageHandler.ncCustSuptChat.call("custSuptMsgFromClient4", custsup_res,
                    toCustSuptMsg, toCustSuptLabel, toCustSuptReceiver, toCustSuptReceiverLabel, currentClassRoom,
                    pushMsg, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, clientStatus, compStatusLogo);

            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "custSuptMsgFromClient4");
            }

        } else {
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "custSuptMsgFromClient4 toCustSuptMsg is empty");
            }
        }

    }


    /**
     * Async and security errors are dropped; only onNetStatus reacts to the connection.
     */
    public void onAsyncError(NetConnection client, String error, Exception exception) {

    }

    public void onSecurityError(NetConnection client, String errorMessage) {

    }

    @Override
    public void onIOError(NetConnection client, String errorMessage) {

    }
}

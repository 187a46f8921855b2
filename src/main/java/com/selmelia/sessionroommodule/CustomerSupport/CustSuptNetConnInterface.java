/*
 * Held by ListenerObject as custSuptNetConnInterface, and onNetStatus receives only the status
 * code text.
 */
package com.selmelia.sessionroommodule.CustomerSupport;

/**
 * Receives help message confirmations and the customer-support connection status.
 */
public interface CustSuptNetConnInterface {
    void helpMsgConfirmFromSrvr(String msg, String msgId, int msgStatus);
    void onNetStatus(String code);
}

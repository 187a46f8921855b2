/*
 * ConnectThread sends 0 on its 60-second timeout, and only when a listener is set in
 * ListenerObject.
 */
package com.selmelia.sessionroommodule;

/**
 * Receives the session's error codes: 0 connect timeout, 1 to 5 connection status failures, 16 and
 * 17 pause and resume failures, 512 to 514 playback material, recording and host errors.
 */
public interface ErrorMsgInterface {
	void errorCode(int errorCode);
}

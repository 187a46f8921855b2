/*
 * Held by ListenerObject as remoteControlInterface and has no default implementation here.
 * onCameraControlRequest is overloaded, and one form also tells whether the local user is meant.
 * None of the calls returns a value.
 */
package com.selmelia.sessionroommodule;

/**
 * Receives what the server and the session logic ask of the session screen.
 */
public interface RemoteControlInterface {
	void isLockMic(boolean isLock);
	void NotifyMsg(int msgCode);
	void NotifyActiveRemoteControl();
	void isLoadingFinish(boolean isFinish);
	void updateConsultantName(String name);
	void muteSpeaker(boolean isOn);
	void onAdminMessage(String message);
	void reLoginFromSvr();
	void exitApp(int reason);
	void permissionToChat(boolean isOn);
	void videoOnOff(boolean isOn);
	void onCameraControlRequest(boolean isLocalUser, boolean isAccept);
	void onCameraControlRequest(boolean isAccept);
	void onUserVideoStateChanged(String userName, boolean isOn);
	void whiteboardEvent(int pageNo);
	void isWhiteboardToolboxEnable(boolean isEnable);
}

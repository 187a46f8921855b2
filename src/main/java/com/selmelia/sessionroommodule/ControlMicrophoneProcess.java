/*
 * Sends controlMicrophoneFromClient with the target user, the mute flag and this client's user
 * name, on whichever thread runs it, with null as the second argument.
 */
package com.selmelia.sessionroommodule;

/**
 * Asks the room to mute or unmute a participant's microphone.
 */
class ControlMicrophoneProcess implements Runnable {
	final Connection connection;
	final String targetUserName;
	final boolean mute;

	ControlMicrophoneProcess(Connection connection, String targetUserName, boolean mute) {
		this.connection = connection;
		this.targetUserName = targetUserName;
		this.mute = mute;
	}

	@Override
	public void run() {
		connection.netConnection.call("controlMicrophoneFromClient", null, targetUserName, mute, Connection.userName);
	}
}

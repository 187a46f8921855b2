/*
 * Sends publishVideoFromClient with the target user, the publish flag and this client's user name,
 * on the thread that runs it, with null as the call's second argument.
 */
package com.selmelia.sessionroommodule;

/**
 * Asks the room to have a participant publish their camera, or stop it.
 */
class ControlParticipantVideoPublishProcess implements Runnable {
	final Connection connection;
	final String targetUserName;
	final boolean publish;

	ControlParticipantVideoPublishProcess(Connection connection, String targetUserName, boolean publish) {
		this.connection = connection;
		this.targetUserName = targetUserName;
		this.publish = publish;
	}

	@Override
	public void run() {
		connection.netConnection.call("publishVideoFromClient", null, targetUserName, publish, Connection.userName);
	}
}

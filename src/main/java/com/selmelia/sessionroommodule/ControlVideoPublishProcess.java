/*
 * Updates the local camera view before sending publishSelfVideoFromClient with this user's name
 * and the flag, so the local change comes first.
 */
package com.selmelia.sessionroommodule;

/**
 * Starts or stops publishing this user's camera and tells the room.
 */
class ControlVideoPublishProcess implements Runnable {
	final Connection connection;
	final boolean publish;

	ControlVideoPublishProcess(Connection connection, boolean publish) {
		this.connection = connection;
		this.publish = publish;
	}

	@Override
	public void run() {
		connection.setCameraView(publish);
		connection.netConnection.call("publishSelfVideoFromClient", null, Connection.userName, publish);
	}
}

/*
 * Sends setVideoTokenFromClient with this user's name and the flag as the string "1" or "0", not
 * as a boolean.
 */
package com.selmelia.sessionroommodule;

/**
 * Answers the room's request to open this user's camera.
 */
class SetOpenVideoResponse implements Runnable {
	final Connection connection;
	final boolean isOpen;

	SetOpenVideoResponse(Connection connection, boolean isOpen) {
		this.connection = connection;
		this.isOpen = isOpen;
	}

	@Override
	public void run() {
		connection.netConnection.call("setVideoTokenFromClient", null, Connection.userName, isOpen ? "1" : "0");
	}
}

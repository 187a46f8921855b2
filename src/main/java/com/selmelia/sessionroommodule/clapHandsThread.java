/*
 * When run, calls clapHandsFromClient on the connection's net connection, passing null as the
 * second argument and the shared user name as the only parameter.
 */
package com.selmelia.sessionroommodule;

/**
 * Tells the room that this user clapped.
 */
class clapHandsThread implements Runnable {
	final Connection connection;

	clapHandsThread(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		connection.netConnection.call("clapHandsFromClient", null, Connection.userName);
	}
}

/*
 * Runs one remote call, controlDrawFunctionFromClient, on whichever thread executes it, passing
 * the target user, the flag and this client's user name, with null as its second argument.
 */
package com.selmelia.sessionroommodule;

/**
 * Asks the room to let a participant draw on the whiteboard, or stop them.
 */
class ControlDrawFunctionProcess implements Runnable {
	final Connection connection;
	final String targetUserName;
	final boolean enable;

	ControlDrawFunctionProcess(Connection connection, String targetUserName, boolean enable) {
		this.connection = connection;
		this.targetUserName = targetUserName;
		this.enable = enable;
	}

	@Override
	public void run() {
		connection.netConnection.call("controlDrawFunctionFromClient", null, targetUserName, enable, Connection.userName);
	}
}

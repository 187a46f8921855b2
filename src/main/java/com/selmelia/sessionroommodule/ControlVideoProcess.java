/*
 * Applies one receive flag to each stream the connection plays, on the thread that runs it.
 */
package com.selmelia.sessionroommodule;

/**
 * Starts or stops receiving video on the streams this client plays.
 */
class ControlVideoProcess implements Runnable {
	final Connection connection;
	final boolean receive;

	ControlVideoProcess(Connection connection, boolean receive) {
		this.connection = connection;
		this.receive = receive;
	}

	@Override
	public void run() {
		// The list's null check repeats on every pass, and items whose netStream is null are
		// skipped.
		for (int i = 0; connection.netStreamItems != null && i < connection.netStreamItems.size(); i++) {
			if (connection.netStreamItems.get(i).netStream != null) {
				connection.netStreamItems.get(i).netStream.receiveVideo(receive);
			}
		}
	}
}

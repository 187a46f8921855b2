/*
 * Runs on its own thread, replaces the connection's netConnection and starts the connect with the
 * user number, password, xiLive value and VPN flag. run() returns after connect and reports
 * nothing itself, so Connection, added as a listener, is the only one told of the outcome.
 */
package com.selmelia.sessionroommodule;

import com.stream.client.AmfVersion;
import com.stream.client.core.net.RtmpConnection;

/**
 * Connects to a room with a user number and password instead of the session parameters.
 */
class LoginThread extends Thread {
	final Connection connection;
	final String userNumber, password, url, encoding;
	final int xiLive;
	final boolean vpnUsing;

	LoginThread(Connection connection, String userNumber, String password, String url, String encoding, int xiLive, boolean vpnUsing) {
		this.connection = connection;
		this.userNumber = userNumber;
		this.password = password;
		this.url = url;
		this.encoding = encoding;
		this.xiLive = xiLive;
		this.vpnUsing = vpnUsing;
	}

	@Override
	public void run() {
		connection.netConnection = new RtmpConnection();
		// "3" selects AMF3, and anything else, including null, selects AMF0.
		connection.netConnection.setEncoding("3".equals(encoding) ? AmfVersion.VERSION_3 : AmfVersion.VERSION_0);
		connection.netConnection.setOwner(connection.clientHandler);
		connection.netConnection.addListener(connection);
		connection.netConnection.connect(url, userNumber, password, xiLive, vpnUsing);
	}
}

/*
 * Forgets a user who left, on its own thread. It clears the shared consultant name if that user
 * held it, then closes and releases the first receive entry whose publish name equals the user
 * name and removes it from the connection's list.
 */
package com.selmelia.sessionroommodule;

import java.util.HashMap;

/**
 * Stops receiving a user who left the room.
 */
class UserInOutProcess extends Thread {
	final Connection connection;
	final HashMap<String, String> userInfo;

	UserInOutProcess(Connection connection, HashMap<String, String> userInfo) {
		this.connection = connection;
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		String userName = userInfo.get("userName");
		if (userName.equals(Connection.consultantUserName)) {
			Connection.consultantUserName = "";
		}
		for (int i = 0; connection.netStreamItems != null && i < connection.netStreamItems.size(); i++) {
			Connection.NetStreamItem item = connection.netStreamItems.get(i);
			// This matches on publishName, which UserInProcess sets to the user name.
			if (item.publishName.equals(userName)) {
				if (item.netStream != null) {
					// The stream is closed before its player is released. An entry without a
					// stream is still removed from the list.
					item.netStream.close();
					((AVReceiver) item.netStream.getPlayer()).release();
				}
				connection.netStreamItems.remove(i);
				// Only one entry is removed. The break also stops the loop from stepping past the
				// element that removal shifted into index i.
				break;
			}
		}
	}
}

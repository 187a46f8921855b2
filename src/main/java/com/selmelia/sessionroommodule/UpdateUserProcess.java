/*
 * Applies a role change for a user on its own thread. Every receive entry of that user gets the
 * new role, and a change to coordinator also makes the user the room's consultant. The userInfo
 * map must hold the keys userName and role.
 */
package com.selmelia.sessionroommodule;

import java.util.HashMap;

/**
 * Takes a user's new role, and shows a user who became the consultant.
 */
class UpdateUserProcess extends Thread {
	final Connection connection;
	final HashMap<String, String> userInfo;

	UpdateUserProcess(Connection connection, HashMap<String, String> userInfo) {
		this.connection = connection;
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		String userName = userInfo.get("userName");
		String role = userInfo.get("role");
		// The null test runs on every pass, and all entries of the user are updated, not only the
		// first.
		for (int i = 0; connection.netStreamItems != null && i < connection.netStreamItems.size(); i++) {
			Connection.NetStreamItem item = connection.netStreamItems.get(i);
			if (item.userName.equals(userName)) {
				item.role = role;
			}
		}
		// Only the coordinator role moves the consultant name. A change to cohost leaves it
		// unchanged, unlike in UserInProcess.
		if (role.equals(TutorMeetConstants.ROLE_COORDINATOR)) {
			Connection.consultantUserName = userName;
			connection.updateConsultantName(userName);
		}
	}
}

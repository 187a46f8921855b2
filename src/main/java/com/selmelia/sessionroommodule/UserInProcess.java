/*
 * Sets up receiving for a user who entered, on its own thread. It builds an entry whose publish
 * name is the user name, opens audio and video or audio only depending on the role and the room
 * kind, and adds the entry to the connection's list, where UserInOutProcess later finds it by that
 * name.
 */
package com.selmelia.sessionroommodule;

import java.util.HashMap;

/**
 * Starts receiving a user who entered the room: the consultant's audio and video, other users'
 * audio (and their video in lobby sessions).
 */
class UserInProcess extends Thread {
	final Connection connection;
	final HashMap<String, String> userInfo;
	final VideoView videoView;

	UserInProcess(Connection connection, HashMap<String, String> userInfo, VideoView videoView) {
		this.connection = connection;
		this.userInfo = userInfo;
		this.videoView = videoView;
	}

	@Override
	public void run() {
		String userName = userInfo.get("userName");
		String role = userInfo.get("role");
		// The local user is never received, and nothing happens before the list exists.
		if (userName.equals(Connection.userName) || connection.netStreamItems == null) {
			return;
		}
		Connection.NetStreamItem item = new Connection.NetStreamItem(userName, role, userName);
		// Either role makes the user the consultant, overwriting any earlier name. The displayed
		// name is updated before the streams open.
		if (role.equals(TutorMeetConstants.ROLE_COORDINATOR) || role.equals(TutorMeetConstants.ROLE_COHOST)) {
			Connection.consultantUserName = userName;
			connection.updateConsultantName(userName);
			connection.receiveAudioVideo(item, videoView);
		} else if (connection.isLobbySession) {
			connection.receiveAudioVideo(item, videoView);
		} else {
			connection.receiveAudioOnly(item, videoView);
		}
		// The entry is added only after the receive call returns, so every listed entry has
		// already had its receive set-up started.
		connection.netStreamItems.add(item);
	}
}

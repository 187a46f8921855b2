/*
 * Measures how long the local user has talked and forwards each microphone level reading. Every
 * update stamps the current time. The gap since the previous stamp is added to talkMillis only
 * when the new reading is loud enough, and stop clears the stamp so a pause is never counted.
 */
package com.selmelia.sessionroommodule;

import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;

import java.util.HashMap;

/**
 * Reports the microphone level, and adds up how long this user talked: the time between level
 * updates counts while the level is at least TALK_LEVEL (the level of silence in the meters).
 */
class TalkTimeManager {
	static final int TALK_LEVEL = 2000;
	final String userName;
	HashMap<String, Integer> talkTimeMap = new HashMap<>();
	long talkMillis, lastUpdate;

	TalkTimeManager(String userName) {
		this.userName = userName;
	}

	void update(double amplitude) {
		long now = System.currentTimeMillis();
		// With updates at 1000 ms and 1500 ms and a second level of 3000, 500 ms is added. The
		// first update after construction or stop only sets the stamp.
		if (amplitude >= TALK_LEVEL && lastUpdate > 0) {
			talkMillis += now - lastUpdate;
		}
		lastUpdate = now;
		PublishInterface publishInterface = Connection.listenerObject.publishInterface;
		if (publishInterface != null) {
			publishInterface.audioVoice((int) amplitude);
			// The map holds only this user's entry, in whole seconds: 2999 ms is sent as 2.
			talkTimeMap.put(userName, (int) (talkMillis / 1000));
			publishInterface.getTalkTimeMap(talkTimeMap);
		}
	}

	void stop() {
		lastUpdate = 0;
	}
}

/*
 * Gson type token for ArrayList<SessionInfo>, used by GetSessionInfoTask to parse its JSON array.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.SessionInfo;

import java.util.ArrayList;

class SessionInfoListType extends TypeToken<ArrayList<SessionInfo>> {
	final GetSessionInfoTask owner;

	SessionInfoListType(GetSessionInfoTask owner) {
		super();

		this.owner = owner;

	}
}

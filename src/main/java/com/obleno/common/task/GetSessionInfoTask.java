/*
 * Fetches the details of one session for the current user and returns the first SessionInfo from
 * the reply's list.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SessionInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetSessionInfoTask extends VersionedApiTask {
	final String tag = "GetSessionInfoTask";

	public GetSessionInfoTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "session/1/getSessionInfoBySessionSn");

	}

	public void addSessionInfoParams(final String sessionSn) {
		
		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("sessionSn", sessionSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().token);
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		Object result = null;

		try {
			Gson gson = new Gson();
			// SessionInfoListType supplies the full ArrayList<SessionInfo> type, so Gson creates
			// SessionInfo elements.
			Type listType = new SessionInfoListType(this).getType();
			// Only the first entry is used, and any further entries are dropped.
			ArrayList<SessionInfo> systemLoginList = gson.fromJson(rawResponseObject.toString(), listType);
			// An empty list gives null, the same value a parse failure gives, so callers cannot
			// tell the two apart from the result.
			if (systemLoginList.isEmpty()) {
				result = null;
			} else {
				result = systemLoginList.get(0);
			}
		} catch (Exception e) {
			Logger.error(tag, "Enter parser error:" + e);
			return null;
		}

		return result;
	}

}

/*
 * Fetches the homework record of one session for the current user and parses the reply into a
 * HomeworkRecord. addHomeworkParams needs user info set in mobileApi, because it reads clientSn
 * and the token from there.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.HomeworkRecord;

public class GetHomeworkTask extends VersionedApiTask {

	private final String taskName = "GetHomeworkTask";
	private HomeworkRecord homeworkResult;

	public GetHomeworkTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "aftersession/1/getHomeworkBySessionSn");
	}

	public void addHomeworkParams(final String sessionSn) {
		
		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().getToken());
		addParam("sessionSn", sessionSn);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			homeworkResult = new Gson().fromJson(rawResponseObject.toString(), HomeworkRecord.class);
		
		} catch (Exception e) {
			// The raw body is logged ahead of the error, so the failing reply can be seen in the
			// log.
			Logger.error(taskName, "string:" + rawResponseObject.toString());
			Logger.error(taskName, "Get homework parse error:" + e);
			return null;
		}

		return homeworkResult;

	}

}

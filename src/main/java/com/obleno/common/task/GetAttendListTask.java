/*
 * Requests the dates of the current user's attended classes and parses the reply into a
 * ClassDateInfo. addUserParams reads clientSn and token from mobileApi user info, so that info
 * must be set first.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ClassDateInfo;

public class GetAttendListTask extends VersionedApiTask {

	private final String taskName = "GetAttendListTask";
	private ClassDateInfo attendListResult;

	public GetAttendListTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "session/1/getclientAttendListDate");
	}

	public void addUserParams() {

		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().token);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			// A null response or malformed JSON throws here, and the catch turns it into a null
			// return.
			attendListResult = new Gson().fromJson(rawResponseObject.toString(), ClassDateInfo.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get attend list date parser error:" + e);
			return null;
		}

		return attendListResult;

	}

}

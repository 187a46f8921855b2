/*
 * Sends the session check-in request for the current user and turns the JSON reply into a
 * ClassTimeRange. The constructor fixes the endpoint under the base URL from mobileApi.
 * addCheckinParams must be called before the request runs, and handleResponse then parses the
 * reply.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ClassTimeRange;

import java.io.StringReader;

public class CheckinTask extends VersionedApiTask {

	private final String taskName = "CheckinTask";
	private ClassTimeRange checkinResult;

	public CheckinTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "session/1/checkin");
	}

	/**
	 * Reads clientSn and token from mobileApi.getUserInfo(), so user info must be set before this
	 * is called.
	 */
	public void addCheckinParams(final String sessionSn) {
		
		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().token);
		addParam("sessionSn", sessionSn);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {
			JsonReader reader = null;

			reader = new JsonReader(new StringReader(rawResponseObject.toString()));
			Gson gson = new Gson();
			// Any parse failure, or a null response whose toString throws, lands in the catch and
			// yields null instead of a partial result.
			checkinResult = gson.fromJson(reader, ClassTimeRange.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get attend list date parser error:" + e);
			return null;
		}
		return checkinResult;
	}

}

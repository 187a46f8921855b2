/*
 * Fetches the rating for one finished session and parses it into a SessionRating.
 * addClassRatingParams takes the session serial and adds the current user's clientSn, token, brand
 * and language.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SessionRating;

public class GetClassRatingTask extends VersionedApiTask {
	final String tag = "GetClassRatingTask";

	SessionRating ratingResult;

	public GetClassRatingTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "/aftersession/1/getClassRating");

	}

	public void addClassRatingParams(final String sessionSn) {

		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().getToken());

		addParam("sessionSn", sessionSn);
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {

		try {
			Gson gson = new Gson();
			// Failures, including a null response, are logged and reported as null; ratingResult
			// keeps its previous value in that case.
			ratingResult = gson.fromJson(rawResponseObject.toString(), SessionRating.class);

		} catch (Exception e) {
			Logger.error("GetClassRatingTask", "Enter parser error:" + e);
			return null;
		}

		return ratingResult;
	}

}

/*
 * Fetches the consultant feedback for one session and parses the JSON array into an ArrayList of
 * FeedbackInfo. The list type comes from ConsultantFeedbackListType, because a plain class literal
 * cannot carry the element type past Java's type erasure.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.FeedbackInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetConsultantFeedbackTask extends VersionedApiTask {

	private final String tag = "GetConsultantFeedbackTask";
	private ArrayList<FeedbackInfo> feedbackList;

	public GetConsultantFeedbackTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "aftersession/1/getConsultantFeeback");
	}

	public void addFeedbackParams(final String sessionSn) {

		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().getToken());

		addParam("sessionSn", sessionSn);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			Gson gson = new Gson();
			// A new token is made on each call, and the Type it returns describes
			// ArrayList<FeedbackInfo>.
			Type listType = new ConsultantFeedbackListType(this).getType();
			feedbackList =gson.fromJson(rawResponseObject.toString(), listType);

		} catch (Exception e) {
			// The raw reply is logged before the error, so a malformed body can be inspected.
			Logger.error(tag, "string:" + rawResponseObject.toString());
			Logger.error(tag, "Get consultant feedback parse error:" + e);
			return null;
		}

		return feedbackList;
	}

}

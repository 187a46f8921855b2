/*
 * Fetches the user's recorded class videos between two dates and parses the reply into a
 * VideoList. addDateRangeParams sends the range together with clientSn, token, brand and language
 * from mobileApi.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.DiskCacheManager;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.VideoList;

public class GetVideoRecordTask extends VersionedApiTask {

	private final String tag = "GetVideoRecordTask";
	private VideoList videoRecordResult;

	private boolean recording = false;
	private DiskCacheManager cache;
	
	public GetVideoRecordTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "session/1/getVideoRecords");
		cache = DiskCacheManager.getInstance(aContext);
	}

	public void addDateRangeParams(final long startDate, final long endDate) {

		if (recording) {

		}

		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		addParam("brandId", mobileApi.getBrandId());
		// The longs are sent as decimal text, so 42 becomes "42". The keys are startDate and
		// endDate, not the startTime and endTime that GetEvaluationListTask2 sends.
		addParam("startDate", Long.toString(startDate));
		addParam("endDate", Long.toString(endDate));

		addParam("token", mobileApi.getUserInfo().token);
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			// Null or malformed input is logged and turned into a null return.
			videoRecordResult = new Gson().fromJson(rawResponseObject.toString(), VideoList.class);

		} catch (Exception e) {
			Logger.error(tag, "Get video record parse error:" + e);
			return null;
		}

		return videoRecordResult;

	}

}

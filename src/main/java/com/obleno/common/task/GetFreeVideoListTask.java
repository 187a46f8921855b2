/*
 * Fetches the free videos of one category for a given user type and parses the reply into a
 * VideoCategory. No token or clientSn is sent; the brand and language come from mobileApi.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.VideoCategory;

public class GetFreeVideoListTask extends VersionedApiTask {

	private final String taskName = "GetFreeVideoListTask";
	private VideoCategory videoListResult;

	public GetFreeVideoListTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "freesession/1/getFreeVideoList");
	}

	public void addVideoListParams(int category, int userType) {
		
		addParam("brandId", mobileApi.getBrandId());
		// Both ints are sent as decimal text, so category 3 and userType 1 become "3" and "1".
		addParam("category", Integer.toString(category));
		addParam("userType", Integer.toString(userType));
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {
                        
			// Any parse error or null response ends in the catch and a null return.
			videoListResult = new Gson().fromJson(rawResponseObject.toString(), VideoCategory.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get free video list parse error:" + e);
			return null;
		}

		return videoListResult;

	}

}

/*
 * Fetches the free video categories and parses the reply into a SessionBanner. addCategoryParams
 * chooses the brand from the device language rather than from mobileApi. It also sends the ratio
 * and a fixed platform value.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.j.b.a.LanguageSettings;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SessionBanner;

import java.lang.reflect.Type;

public class GetFreeVideoCategoryTask extends VersionedApiTask {

	private final String taskName = "GetFreeVideoCategoryTask";
	private SessionBanner categoryResult;

	public GetFreeVideoCategoryTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "freesession/1/getFreeVideoCategory");
	}

	public void addCategoryParams(int ratio) {

		// brandId/ratio/platform/lang
		
		String brandId = LanguageSettings.isChineseLanguage(context)? "2" : "8"; 
		
		// brandId here depends only on LanguageSettings.isChineseLanguage: it is "2" when that
		// returns true and "8" otherwise.
		addParam("brandId", brandId );
		// ratio is sent as decimal text, so 16 becomes "16".
		addParam("ratio", Integer.toString(ratio));
		addParam("platform", Integer.toString(1));
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			Type type = new FreeVideoCategoryListType(this).getType();
			categoryResult = new Gson().fromJson(rawResponseObject.toString(), SessionBanner.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get free video category parse error:" + e);
			return null;
		}

		return categoryResult;

	}

}

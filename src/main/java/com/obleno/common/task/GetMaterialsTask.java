/*
 * Requests the materials stored under a given file path and parses the reply into a MaterialInfo.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.MaterialInfo;

public class GetMaterialsTask extends VersionedApiTask {

	private final String taskName = "GetMaterialsTask";
	private MaterialInfo materialsResult;

	public GetMaterialsTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "material/1/getMaterials");
	}

	/**
	 * filePath is sent as given, together with the brand, token and language from mobileApi. User
	 * info must be set first, because the token is read from it.
	 */
	public void addMaterialsParams(final String filePath) {
		
		addParam("brandId", mobileApi.getBrandId());
		addParam("filePath", filePath);
		addParam("token", mobileApi.getUserInfo().token);
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {

			// Null or malformed input falls to the catch and returns null.
			materialsResult = new Gson().fromJson(rawResponseObject.toString(), MaterialInfo.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get materials parser error:" + e);
			return null;
		}

		return materialsResult;

	}

}

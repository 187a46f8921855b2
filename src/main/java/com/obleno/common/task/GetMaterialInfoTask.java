/*
 * Looks up one material by serial number and parses the reply as a list of MaterialDetail. The
 * return type varies. It is the first MaterialDetail when the list has entries, the empty
 * ArrayList itself when it has none, and null on a parse failure, so callers must check the type.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.MaterialDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetMaterialInfoTask extends VersionedApiTask {
	final String tag = "GetSessionInfoTask";

	public GetMaterialInfoTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "material/1/getMaterialInfoBySn");

	}

	public void addMaterialInfoParams(final String materialSn) {
		
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().getToken());
		
		addParam("materialSn", materialSn);
		addParam("lang", mobileApi.getLanguageCode());
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		Object result = null;

		try {
			Gson gson = new Gson();
			// MaterialInfoListType carries the generic element type that Gson needs to build
			// MaterialDetail objects rather than untyped maps.
			Type listType = new MaterialInfoListType(this).getType();
			ArrayList<MaterialDetail> materialList = gson.fromJson(rawResponseObject.toString(), listType);
			// An empty list is returned as it is, otherwise its first entry
			result = materialList;
			if (!materialList.isEmpty()) {
				result = materialList.get(0);
			}
		} catch (Exception e) {
			Logger.error(tag, "Enter parser error:" + e);
			return null;
		}

		return result;
	}

}

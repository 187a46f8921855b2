package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ConsultantInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Looks up one consultant by serial number. The reply is parsed as a list of ConsultantInfo, and
 * only its first entry is returned.
 */
public class GetConsultantInfoTask extends VersionedApiTask {
	final String tag = "GetSessionInfoTask";

	public GetConsultantInfoTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "consultant/1/getconsultantinfobysn");

	}

	public void addConsultantInfoParams(final String consultantSn) {
		
		addParam("brandId", mobileApi.getBrandId());
		// Unlike most tasks here, no clientSn is sent, only the brand, the token and the
		// consultant serial.
		addParam("token", mobileApi.getUserInfo().getToken());
		
		addParam("consultantSn", consultantSn);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		Object result = null;

		try {
			Gson gson = new Gson();
			Type listType = new ConsultantInfoListType(this).getType();
			ArrayList<ConsultantInfo> systemLoginList = gson.fromJson(rawResponseObject.toString(), listType);
			// An empty list makes get(0) throw IndexOutOfBoundsException, which the catch turns
			// into null, so null covers both an empty reply and a parse failure.
			result = systemLoginList.get(0);
		} catch (Exception e) {
			Logger.error(tag, "Enter parser error:" + e);
			return null;
		}

		return result;
	}

}

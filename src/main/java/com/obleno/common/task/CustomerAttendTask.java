/*
 * Sends the customer-attend request for one session, using the current user's clientSn and token
 * from mobileApi.
 */
package com.obleno.common.task;

import android.content.Context;

import com.j.a.VersionedApiTask;
import com.obleno.common.AppConfig;

public class CustomerAttendTask extends VersionedApiTask {

	private final String tag = "CustomerAttend";

	public CustomerAttendTask(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "session/1/customerAttend");
	}

	public void addCustomerAttendParams(final String sessionSn) {
		
		addParam("brandId", mobileApi.getBrandId());
		addParam("token", mobileApi.getUserInfo().token);
		addParam("sessionSn", sessionSn);
		addParam("clientSn", mobileApi.getUserInfo().clientSn);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		// The raw response is passed back unparsed, so callers receive whatever object the base
		// task supplies.
		return rawResponseObject;
	}

}

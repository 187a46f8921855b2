/*
 * Requests the user's finished classes between two times, with isDesc set, and parses the reply
 * into a PagedResult.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.PagedResult;

public class GetEvaluationListTask2 extends VersionedApiTask {

	private final String taskName = "GetEvaluationListTask";
	private PagedResult evaluationResult;

	public GetEvaluationListTask2(Context aContext) {
		super(aContext);

		this.setUrl(mobileApi.getBaseUrl() + "aftersession/1/getClassList");
	}

	public void addDateRangeParams(final long startDate, final long endDate) {
		
		addParam("brandId", mobileApi.getBrandId());
		addParam("clientSn", mobileApi.getUserInfo().clientSn);
		// The longs are sent as decimal text, so 42 becomes "42", and the caller's time unit
		// passes through unchanged.
		addParam("startTime", Long.toString(startDate));
		addParam("endTime", Long.toString(endDate));

		// isDesc is always sent as "true", so callers cannot choose the order.
		addParam("isDesc", "true");
		addParam("token", mobileApi.getUserInfo().token);
	}

	@Override
	public Object handleResponse(final Object rawResponseObject) {
		try {
                        
			// Null or malformed input ends in the catch and a null return.
			evaluationResult = new Gson().fromJson(rawResponseObject.toString(), PagedResult.class);

		} catch (Exception e) {
			Logger.error(taskName, "Get evaluation list parse error:" + e);
			return null;
		}

		return evaluationResult;

	}

}

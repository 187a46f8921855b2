/*
 * A Gson TypeToken that keeps the element type List<SessionSummary> for GetPlanTask's reply.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.SessionSummary;

import java.util.List;

class GetPlanResultType extends TypeToken<List<SessionSummary>> {
	final GetPlanTask owner;

	GetPlanResultType(GetPlanTask pOwner) {
		owner = pOwner;
	}
}

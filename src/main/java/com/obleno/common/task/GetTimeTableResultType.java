/*
 * A Gson TypeToken that keeps the element type List<SubscribeClassInfoData> for GetTimeTableTask's
 * reply.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.List;

class GetTimeTableResultType extends TypeToken<List<SubscribeClassInfoData>> {
	final GetTimeTableTask owner;

	GetTimeTableResultType(GetTimeTableTask pOwner) {
		owner = pOwner;
	}
}

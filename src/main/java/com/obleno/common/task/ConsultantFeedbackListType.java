/*
 * Gson type token for ArrayList<FeedbackInfo>, letting GetConsultantFeedbackTask parse a JSON
 * array into a typed list; owner keeps the task that created it.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.FeedbackInfo;

import java.util.ArrayList;

class ConsultantFeedbackListType extends TypeToken<ArrayList<FeedbackInfo>> {
	final GetConsultantFeedbackTask owner;

	ConsultantFeedbackListType(GetConsultantFeedbackTask owner) {
		super();

		this.owner = owner;

	}
}

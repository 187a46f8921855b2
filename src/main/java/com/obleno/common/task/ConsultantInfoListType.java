/*
 * Gson type token for ArrayList<ConsultantInfo>, used by GetConsultantInfoTask to read its reply
 * as a typed list.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.ConsultantInfo;

import java.util.ArrayList;

class ConsultantInfoListType extends TypeToken<ArrayList<ConsultantInfo>> {
	final GetConsultantInfoTask owner;

	ConsultantInfoListType(GetConsultantInfoTask owner) {
		super();

		this.owner = owner;

	}
}

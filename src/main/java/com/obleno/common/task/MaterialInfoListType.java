/*
 * Gson type token for ArrayList<MaterialDetail>, used by GetMaterialInfoTask to read its reply as
 * a typed list.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.MaterialDetail;

import java.util.ArrayList;

class MaterialInfoListType extends TypeToken<ArrayList<MaterialDetail>> {
	final GetMaterialInfoTask owner;

	MaterialInfoListType(GetMaterialInfoTask owner) {
		super();

		this.owner = owner;

	}
}

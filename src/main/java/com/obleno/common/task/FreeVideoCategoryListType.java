package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.CategoryInfo;

import java.util.ArrayList;

/**
 * A TypeToken subclass that captures ArrayList<CategoryInfo> for Gson.
 */
class FreeVideoCategoryListType extends TypeToken<ArrayList<CategoryInfo>> {
	final GetFreeVideoCategoryTask owner;

	FreeVideoCategoryListType(GetFreeVideoCategoryTask owner) {
		super();

		// The owner is kept but is not read by the shown code.
		this.owner = owner;

	}
}

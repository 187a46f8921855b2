/*
 * Gson-mapped model for a feedback sub-item: a type string that the popup checks for inputText or
 * checkBox, plus the option list.
 */
package com.selmelia.tutormobile_android.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedbackSubDesc implements Parcelable {

	@SerializedName("type")
	public String type;

	@SerializedName("items")
	public ArrayList<FeedbackOption> items;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

	}
}

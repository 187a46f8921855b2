/*
 * Gson-mapped answer choice: JSON keys value, desc and subDesc fill the value, the display text
 * and an optional nested sub-description.
 */
package com.selmelia.tutormobile_android.feedback;

import com.google.gson.annotations.SerializedName;

public class FeedbackOption {
    @SerializedName(value = "value")
    public String value;

    @SerializedName(value = "desc")
    public String description;

    @SerializedName(value = "subDesc")
    public FeedbackSubDesc subDescription;

}

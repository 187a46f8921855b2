/*
 * Holds one feedback question as Gson reads it, with each field bound to the JSON key named in its
 * SerializedName annotation.
 */
package com.selmelia.tutormobile_android.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedbackQuestion {
    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("question")
    public String question;

    @SerializedName("result")
    public String result;

    @SerializedName("items")
    public ArrayList<FeedbackOption> items;
}

/*
 * Maps a JSON object keyed by session type numbers to names for each type when Gson deserializes
 * it. Each @SerializedName sets the JSON key, so {"1":"A","99":"B"} fills sessionType1_1 and
 * sessionTypeLobby; keys not listed, such as "5", map to no field.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class SessionTypeNames {

    /**
     * The JSON key comes from the annotation, not the field name, so renaming a field does not
     * change which key fills it.
     */
    @SerializedName("1")
    private String sessionType1_1;

    @SerializedName("2")
    private String sessionType1_2;

    @SerializedName("3")
    private String sessionType1_3;

    @SerializedName("4")
    private String sessionType1_4;

    @SerializedName("6")
    private String sessionType1_6;

    @SerializedName("10")
    private String sessionType10minutes;

    @SerializedName("20")
    private String sessionType20minutes;

    @SerializedName("80")
    private String sessionType1on1_30min;

    @SerializedName("91")
    private String sessionTypeRightNow;

    @SerializedName("99")
    private String sessionTypeLobby;

    public String getSessionType1_1() {
        return sessionType1_1;
    }

    public String getSessionType1_2() {
        return sessionType1_2;
    }

    public String getSessionType1_3() {
        return sessionType1_3;
    }

    public String getSessionType1_4() {
        return sessionType1_4;
    }

    public String getSessionType1_6() {
        return sessionType1_6;
    }

    public String getSessionType10minutes() {
        return sessionType10minutes;
    }

    public String getSessionType20minutes() {
        return sessionType20minutes;
    }

    public String getSessionType1on1_30min() {
        return sessionType1on1_30min;
    }

    public String getSessionTypeRightNow() {
        return sessionTypeRightNow;
    }

    /**
     * Like the other getters, returns null when the JSON has no matching key.
     */
    public String getSessionTypeLobby() {
        return sessionTypeLobby;
    }
}

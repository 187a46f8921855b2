/*
 * Groups the power-session flag, the list of effective contracts and the allowed session type
 * codes.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContractInfo {
    private boolean powerSession;
    private List<Contract> effectiveContract;

    public boolean isPowerSession() {
        return powerSession;
    }

    public List<Contract> getEffectiveContract() {
        return effectiveContract;
    }

    public int[] getAvaliableSessionType() {
        return avaliableSessionType;
    }

    /**
     * Gson binds this from the JSON key "avaliableSessionType", spelled exactly as here, so the
     * key spelling must be kept.
     */
    @SerializedName(value = "avaliableSessionType")
    private int[] avaliableSessionType;


}

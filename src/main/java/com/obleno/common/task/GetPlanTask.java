/*
 * Asks session/1/getplan for a client's sessions between two times and parses the reply into a
 * SessionSummary list. The token comes from the caller rather than from the stored account.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.SessionSummary;

import java.util.List;

public class GetPlanTask extends VersionedApiTask {
    private final String tag = "SessionGetPlanTask";

    public GetPlanTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "session/1/getplan");
    }

    public void buildParams(String client_sn, long iBeginTime, long iEndTime, String token) {
        addParam("clientSn", client_sn);
        // Both times are sent as decimal strings of the long values, unchanged.
        addParam("beginTime", String.valueOf(iBeginTime));
        addParam("endTime", String.valueOf(iEndTime));
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", token);
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        List<SessionSummary> lSessionSummary = null;
        // A null reply or a parse error gives null, with the error logged.
        if (pResponseData != null) {
            try {
                lSessionSummary = new Gson().fromJson(pResponseData.toString(), new GetPlanResultType(this).getType());
            } catch (Exception e) {
                Logger.error(tag, "Get attend list date parser error:" + e);
            }
        }
        return lSessionSummary;
    }

}

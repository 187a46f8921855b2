/*
 * Fetches view-video data for a session material file from the mobile API and parses the JSON
 * reply into a ViewVideoData. The constructor fixes the endpoint URL, buildParams adds the request
 * values, and handleResponse turns the reply into the result.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ViewVideoData;

public class GetEvaluationListTask extends VersionedApiTask {
    private final String tag = "GetEvaluationListTask";
    private ViewVideoData evaluation;

    public GetEvaluationListTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "session/1/viewvideo");
    }

    /**
     * Client serial and token are read from the stored user info on each call, so it must already
     * be set; fileSn is sent as a decimal string.
     */
    public void buildParams(String acSesSn, String acMtrSn, int fileSn, String videoBrand) {
        addParam("videoBrand", videoBrand);
        addParam("clientSn", mobileApi.getUserInfo().clientSn);
        addParam("sessionSn", acSesSn);
        addParam("materialSn", acMtrSn);
        addParam("fileSn", Integer.toString(fileSn));
        addParam("token", mobileApi.getUserInfo().token);
        addParam("brandId", mobileApi.getBrandId());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        try {
            // The response is parsed from its toString() form, and the result is also kept in the
            // evaluation field.
            evaluation = new Gson().fromJson(pResponseData.toString(), ViewVideoData.class);
            return evaluation;
        } catch (Exception e) {
            Logger.error(tag, "View video parse error:" + e);
        }
        // Any parse failure, including a null response, is logged and returns null instead of
        // throwing.
        return null;
    }
}

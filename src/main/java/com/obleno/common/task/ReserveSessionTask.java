/*
 * Books sessions through session/1/reserve. It sends the device id, the URL-encoded reservation
 * data, brand, token and language, and parses the reply into an ArrayList of ClassResultData.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ClassResultData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ReserveSessionTask extends VersionedApiTask {
    private final String tag = getClass().getSimpleName();

    public ReserveSessionTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "session/1/reserve");
    }

    public void buildParams(String data, String token) {
        try {
            addParam("fromDevice", mobileApi.getDeviceId());
            // If UTF-8 encoding ever failed, brandId, token and lang would be skipped, because
            // they are added after this line inside the same try.
            addParam("data", URLEncoder.encode(data, "UTF-8"));
            addParam("brandId", mobileApi.getBrandId());
            addParam("token", token);
            addParam("lang", mobileApi.getLanguageCode());
        } catch (UnsupportedEncodingException pE) {
            pE.printStackTrace();
        }
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        ArrayList<ClassResultData> lClassResultData = null;
        // A null reply or a parse failure gives null, and the failure is logged.
        if (pResponseData != null) {
            try {
                lClassResultData = new Gson().fromJson(pResponseData.toString(), new ReserveSessionResultType(this).getType());
            } catch (Exception e) {
                Logger.error(tag, "Date parser error:" + e);
            }
        }
        return lClassResultData;
    }
}

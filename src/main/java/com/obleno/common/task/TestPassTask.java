/*
 * Reports a passed device test with its headset and microphone volumes through envTest/1/testPass.
 * The reply is parsed into an ErrorStatusReply, and the client id and token are read from the
 * stored account.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ErrorStatusReply;

public class TestPassTask extends VersionedApiTask {
    private final String tag = "TestPassTask";
    private ErrorStatusReply testPassResult;

    public TestPassTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "envTest/1/testPass");
    }

    public void buildParams(
            int headsetVol,
            int micVol,
            String mobileVersion) {
        addParam("clientSn", mobileApi.getUserInfo().getClientSn());
        addParam("brandId", mobileApi.getBrandId());
        // Both volumes are sent as decimal strings, and os is always Android.
        addParam("headsetVol", Integer.toString(headsetVol));
        addParam("micVol", Integer.toString(micVol));
        addParam("os", "Android");
        addParam("mobileVersion", mobileVersion);
        addParam("token", mobileApi.getUserInfo().getToken());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // A null reply or a parse error gives null after logging.
        try {
            testPassResult = new Gson().fromJson(pResponseData.toString(), ErrorStatusReply.class);
            return testPassResult;
        } catch (Exception e) {
            Logger.error(tag, "Test pass parser error:" + e);
        }

        return null;
    }
}

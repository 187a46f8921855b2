/*
 * Reports the result of a headset and microphone test through envTest/1/testErrReason. It sends
 * the status and reason codes, the OS name and mobile version, and parses the reply into an
 * ErrorStatusResult. Client id and token come from the stored account.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ErrorStatusResult;

public class TestErrReasonTask extends VersionedApiTask {
    private final String tag = "TestErrReasonTask";
    private ErrorStatusResult errReasonResult;

    public TestErrReasonTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "envTest/1/testErrReason");
    }

    public void buildParams(int testStatus,
                            int headsetReason,
                            int micReason,
                            String mobileVersion) {
        addParam("clientSn", mobileApi.getUserInfo().getClientSn());
        addParam("brandId", mobileApi.getBrandId());
        // The status and both reason codes go out as decimal strings; the os value is always
        // Android.
        addParam("testStatus", Integer.toString(testStatus));
        addParam("headsetReason", Integer.toString(headsetReason));
        addParam("micReason", Integer.toString(micReason));
        addParam("os", "Android");
        addParam("mobileVersion", mobileVersion);
        addParam("token", mobileApi.getUserInfo().getToken());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // A null reply or a parse failure is logged and gives null.
        try {
            errReasonResult = new Gson().fromJson(pResponseData.toString(), ErrorStatusResult.class);
            return errReasonResult;
        } catch (Exception e) {
            Logger.error(tag, "Test err reason parser error:" + e);
        }

        return null;
    }
}

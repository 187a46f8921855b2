/*
 * Submits homework answers for the signed-in client to aftersession/1/SubmitHomeworks. The reply
 * is parsed into a HomeworkResult, and on failure the raw reply text is logged before the error.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.HomeworkResult;

public class SubmitHomeworkTask extends VersionedApiTask {
    private final String tag = "GetHomeworkTask";
    private HomeworkResult homeworkResult;

    public SubmitHomeworkTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "aftersession/1/SubmitHomeworks");
    }

    public void buildParams(String sn, String data) {
        addParam("clientSn", mobileApi.getUserInfo().clientSn);
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", mobileApi.getUserInfo().getToken());
        addParam("HomeworkSn", sn);
        // The questions data is sent as the caller gives it, with no URL encoding.
        addParam("Questions", data);
    }

    /**
     * A reply that does not parse returns null after both log lines.
     */
    @Override
    public Object handleResponse(Object pResponseData) {
        try {
            homeworkResult = new Gson().fromJson(pResponseData.toString(), HomeworkResult.class);
            return homeworkResult;
        } catch (Exception e) {
            Logger.error(tag, "string:" + pResponseData.toString());
            Logger.error(tag, "Submit homework parse error:" + e);
        }

        return null;
    }
}

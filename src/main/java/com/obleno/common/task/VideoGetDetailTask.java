/*
 * Requests a video's details by file name from freesession/1/getDetail. The reply is parsed into
 * VideoRecordInfo. Guests can use it, since the client id is sent only for an approved stored
 * account.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.VideoRecordInfo;

public class VideoGetDetailTask extends VersionedApiTask {
    private final String tag = "VideoGetDetailTask";
    private VideoRecordInfo video;

    public VideoGetDetailTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "freesession/1/getDetail");
    }

    public void buildParams(String fileName) {
        addParam("fileName", fileName);
        // With no account, or one not approved, clientSn goes out as an empty string instead of
        // being left out.
        if (mobileApi.getUserInfo() != null && mobileApi.getUserInfo().approve) {
            addParam("clientSn", mobileApi.getUserInfo().clientSn);
        } else addParam("clientSn", "");

        addParam("brandId", mobileApi.getBrandId());
        addParam("deviceId", mobileApi.getDeviceId());
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // On a parse failure the raw reply is logged first, then the error, and null is returned.
        try {
            video = new Gson().fromJson(pResponseData.toString(), VideoRecordInfo.class);
            return video;
        } catch (Exception e) {
            Logger.error(tag, "string:" + pResponseData.toString());
            Logger.error(tag, "View video parse error:" + e);
        }
        return null;
    }
}

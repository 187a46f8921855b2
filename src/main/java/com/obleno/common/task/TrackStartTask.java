/*
 * Sends a start-up tracking request to track/2/start with the app version, device id and a
 * platform value of 1. The reply is parsed into UpdateInfo, and a non-empty host in it becomes the
 * API base URL on the shared AppConfig.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.UpdateInfo;

public class TrackStartTask extends VersionedApiTask {
    private final String tag = "TrackStartTask";
    private UpdateInfo updateInfo;

    AppConfig config;

    public TrackStartTask(Context pContext) {
        super(pContext);
        // Uses the AppConfig singleton directly, so the base URL change in handleResponse reaches
        // the same object that later tasks read.
        config = AppConfig.getInstance(pContext);
        setUrl(config.getBaseUrl() + "track/2/start");
    }

    public void buildParams(
            String ver,
            String pkgName,
            String market) {
        addParam("version", ver);
        addParam("deviceId", config.getDeviceId());
        addParam("platform", "1");
        // pkgName and market are sent only when non-empty; otherwise the parameters are left out
        // rather than sent blank.
        if (!TextUtils.isEmpty(pkgName))
            addParam("pkgName", pkgName);
        if (!TextUtils.isEmpty(market))
            addParam("market", market);
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        try {
            updateInfo = new Gson().fromJson(pResponseData.toString(), UpdateInfo.class);
            // A host in the reply replaces the API base URL
            if (updateInfo.getDownloadUrl() != null && updateInfo.getDownloadUrl().length() > 0) {
                Logger.debug(tag, "set api hoast:" + updateInfo.getDownloadUrl() + "/mobcommon/webapi/");
                config.setBaseUrl(updateInfo.getDownloadUrl() + "/mobcommon/webapi/");
            }
            return updateInfo;
        } catch (Exception e) {
            Logger.error(tag, "Test pass parser error:" + e);
        }

        return null;
    }
}

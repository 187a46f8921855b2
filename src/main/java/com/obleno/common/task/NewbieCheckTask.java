/*
 * Asks session/1/isNewbie whether the signed-in client qualifies, sending the device type, brand,
 * token and language. The reply is parsed into NewbieGiftData. It needs a stored account, since it
 * reads clientSn and the token from it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.NewbieGiftData;

public class NewbieCheckTask extends VersionedApiTask {
    private final String tag = getClass().getSimpleName();

    public NewbieCheckTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "session/1/isNewbie");
    }

    public void buildParams(int deviceType) {
        String clientSn = mobileApi.getUserInfo().clientSn;
        addParam("clientSn", clientSn);
        // The int device type is sent as a decimal string.
        addParam("deviceType", String.valueOf(deviceType));
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", mobileApi.getUserInfo().getToken());
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        NewbieGiftData newbieGift = null;
        // A null reply or a parse error gives null, with the error logged.
        if (pResponseData != null) {
            try {
                newbieGift = new Gson().fromJson(pResponseData.toString(), NewbieGiftData.class);
            } catch (Exception e) {
                Logger.error(tag, "Get next session parser error:" + e);
            }
        }
        return newbieGift;
    }
}

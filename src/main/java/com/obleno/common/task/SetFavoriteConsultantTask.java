/*
 * Adds or removes a favorite consultant for the signed-in client through
 * consultant/1/setFavoriteConsultant. The reply is parsed into an ApiResponse. The client id and
 * token come from the stored account, so one must be loaded.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.ApiResponse;

public class SetFavoriteConsultantTask extends VersionedApiTask {
    private final String tag = "SetFavoriteConsultantTask";

    private ApiResponse consultant;

    public SetFavoriteConsultantTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "consultant/1/setFavoriteConsultant");
    }

    public void buildParams(String sn, int action) {
        addParam("clientSn", mobileApi.getUserInfo().clientSn);
        addParam("consultantSn", sn);
        // The int action is sent as a decimal string.
        addParam("action", Integer.toString(action));
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", mobileApi.getUserInfo().token);
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // A null reply makes toString throw inside the try, so it is logged and null is returned,
        // the same as a parse error.
        try {
            consultant = new Gson().fromJson(pResponseData.toString(), ApiResponse.class);
            return consultant;
        } catch (Exception e) {
            Logger.error(tag, "Set favorite consultant parser error:" + e);
        }
        return null;
    }
}

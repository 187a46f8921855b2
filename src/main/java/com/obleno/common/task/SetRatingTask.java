package com.obleno.common.task;

import android.content.Context;

import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.SessionRating;

public class SetRatingTask extends VersionedApiTask {
    final String tag = "SetRatingTask";
    SessionRating feedback;

    public SetRatingTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "/aftersession/1/setRating");
    }

    public void buildParams(String sessionSn, String rating, String suggestion, String compliment, boolean isContactClient) {
        addParam("clientSn", mobileApi.getUserInfo().clientSn);
        addParam("brandId", mobileApi.getBrandId());
        addParam("token", mobileApi.getUserInfo().token);
        addParam("sessionSn", sessionSn);
        addParam("rating", rating);
        addParam("suggestion", suggestion);
        addParam("compliment", compliment);
        addParam("isContactClient", isContactClient + "");
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        // The reply body is not parsed; an empty rating object signals success
        try {
            feedback = new SessionRating();
            return feedback;
        } catch (Exception e) {
            Logger.error(tag, "Set feedback parser error:" + e);
        }
        return null;
    }
}

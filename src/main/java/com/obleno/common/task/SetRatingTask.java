/*
 * Sends a session rating, suggestion and compliment for the signed-in client to
 * aftersession/1/setRating. The free-text fields are URL-encoded. Whether the client may be
 * contacted goes as the text true or false. The reply always yields a new empty SessionRating.
 */
package com.obleno.common.task;

import android.content.Context;

import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.SessionRating;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetRatingTask extends VersionedApiTask {
    final String tag = "SetRatingTask";
    /**
     * Holds the object last returned by handleResponse.
     */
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
        try {
            // typed text: encoded like the reservation data, or the request loses its spaces
            addParam("rating", URLEncoder.encode(rating, "UTF-8"));
            addParam("suggestion", URLEncoder.encode(suggestion, "UTF-8"));
            addParam("compliment", URLEncoder.encode(compliment, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appending an empty string turns the boolean into "true" or "false".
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

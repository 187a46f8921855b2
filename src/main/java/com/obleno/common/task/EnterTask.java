/*
 * Sends the session enter request with the user's account credentials and parses the JSON reply
 * into a ClassEntryResult. Callers pass clientSn, sessionSn, account, password and the demo flag
 * to addEnterParams before the request runs. handleResponse then stores and returns the parsed
 * result.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ClassEntryResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterTask extends VersionedApiTask {
            
    public String tag = "Enter";
    ClassEntryResult enterResult;

    public EnterTask(Context aContext) {
        super(aContext);

        this.setUrl(mobileApi.getBaseUrl() + "session/1/enter");
    }

    public void addEnterParams(String clientSn, String sessionSn, String account, String password, boolean isDemo) {

        addParam("clientSn", clientSn);
        addParam("sessionSn", sessionSn);
        addParam("brandId", mobileApi.getBrandId());
        try {
            // typed text: encoded as LoginTask sends it, or '&', '+' and '%' change the request
            addParam("account", URLEncoder.encode(account, "UTF-8"));
            addParam("password", URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The flag is sent as the text "true" or "false".
        addParam("isDemo", "" + isDemo);
        addParam("token", mobileApi.getUserInfo().getToken());
        addParam("lang", mobileApi.getLanguageCode());

    }

    @Override
    public Object handleResponse(final Object rawResponseObject) {

        try {

            Gson gson = new Gson();
            enterResult = gson.fromJson(rawResponseObject.toString(), ClassEntryResult.class);

        } catch (Exception e) {
            Logger.error(tag, "Enter parser error:" + e);
            return null;
        }

        return enterResult;
    }
 

}

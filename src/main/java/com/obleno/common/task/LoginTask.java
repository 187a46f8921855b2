/*
 * Signs a user in through user/2/login. The device id and the encoded account and password go in
 * the request. An approved reply becomes the stored account and is committed. buildParams must run
 * before handleResponse, because it keeps the password that is then attached to the account.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.AccountInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginTask extends VersionedApiTask {
    public String tag = "LoginTask";
    AccountInfo loginUser;
    /**
     * Kept from buildParams so it can be attached to the parsed account.
     */
    private String password;

    public LoginTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "user/2/login");
        // Request mode 2, the same mode TutorMeetLoginTask uses.
        setRequestMode(2);
    }

    public void buildParams(String account, String password, String pkgName) {
        this.password = password;
        addParam("deviceId", mobileApi.getDeviceId());
        try {
            // typed text: encoded like the reservation data, or '&', '+' and '%' change the request
            addParam("account", URLEncoder.encode(account, "UTF-8"));
            addParam("password", URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(pkgName)) addParam("pkgName", pkgName);
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        AccountInfo user = null;
        // The login reply carries the session token, so only its size is logged
        Logger.debug(tag, "responseData length: " + pResponseData.toString().length());
        try {
            loginUser = new Gson().fromJson(pResponseData.toString(), AccountInfo.class);
            // clientSn is URL-encoded once here, so other tasks that add it from the stored
            // account send it already encoded.
            if (loginUser.clientSn != null) {
                loginUser.clientSn = URLEncoder.encode(loginUser.clientSn, "UTF-8");
            }
            Logger.debug(tag, "account= " + loginUser.account);
            Logger.debug(tag, "webSite= " + loginUser.webSite);
            loginUser.setPassword(password);
            // Only an approved account is saved and committed; an unapproved reply returns null
            // even though it parsed.
            if (loginUser.approve) {
                mobileApi.setUserInfo(loginUser);
                mobileApi.commit();
                user = loginUser;
            }
        } catch (Exception e) {
            Logger.error(tag, "LoginTask parser error:" + e);
        }
        return user;
    }

}

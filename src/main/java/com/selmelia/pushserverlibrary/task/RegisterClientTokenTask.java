/*
 * Registers this device's push token with the server by POSTing form fields to
 * client/1/registclientapptoken under the configured API URL. The constructor fixes the URL from
 * the inherited config, addParams queues the fields, doInBackground sends the request and turns
 * the body into an AppInfo, and onPostExecute reports to the listener. networkState carries the
 * outcome between those two steps: it is created at the start of doInBackground, marked not found,
 * timed out or errored on failure, and read afterwards to choose success or failure.
 */
package com.selmelia.pushserverlibrary.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelia.pushserverlibrary.model.ApiResult;
import com.selmelia.pushserverlibrary.model.AppInfo;
import com.selmelia.pushserverlibrary.http.HttpTask;
import com.j.b.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class RegisterClientTokenTask extends HttpTask {

    /**
     * Created anew in each doInBackground run and read by onPostExecute, so it exists only after a
     * run has started.
     */
    private com.k.a.ApiResult networkState;
    private final String tag = "RegisterClientTokenTask";

    /**
     * Holds the last parsed reply, the same object parseResult returns.
     */
    private AppInfo appInfo;

    public RegisterClientTokenTask(Context context){
        super(context);
        // The API URL is read once here, so a later change to the settings' URL does not affect a
        // task already built.
        setUrl(config.getApiUrl()+"client/1/registclientapptoken");
    }

    /**********************
     * addParams
     * add all params necessary to this task;
     * deviceId, clientSn, brandId and appVersion
     * are taken from the settings
     * @param appToken
     * @param appKey
     * @param platform
     * @param valid
     */
    public void addParams(String appToken, String appKey, String platform, int valid){
        // DeviceId, IdentityKey, BrandId and appVersion are read from config at call time, so
        // settings must be in place before this call; valid is sent as decimal text, e.g. 1
        // becomes "1".
        addParam("DeviceId", config.getDeviceId());
        addParam("AppToken", appToken);
        addParam("AppKey",appKey);
        addParam("Platform",platform);
        addParam("DeviceOS","Android");
        addParam("IdentityKey", config.getClientSn());
        addParam("BrandId", config.getBrandId());
        addParam("Valid", Integer.toString(valid));
        addParam("appVersion", config.getAppVersion());
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;

        // If this state does not report success, no request is made and null is returned, which
        // onPostExecute reports as onTaskFailed.
        networkState = new com.k.a.ApiResult(context);
        if (networkState.isSuccess()) {
            try {
                connectPost();
                Logger.debug(tag, "getStatusCode=" + connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    String strResult = readStream(connection.getInputStream());

                    // A body that fails envelope parsing (not JSON, or lacking IsSuccess or
                    // result) is parsed directly as AppInfo; otherwise only a successful
                    // envelope's result is parsed, so IsSuccess false leaves result null and the
                    // task fails.
                    ApiResult tempApiResult = parseResponse(strResult);
                    if (tempApiResult == null) {
                        result = parseResult(strResult);
                    }else {
                        Logger.debug(tag, "isSuccess=" + tempApiResult.isSuccess());
                        Logger.debug(tag, "reason=" + tempApiResult.getReason());
                        Logger.debug(tag, "result=" + tempApiResult.getResult());

                        if (tempApiResult.isSuccess()) {
                            result = parseResult(tempApiResult.getResult());
                        }
                    }

                }else if(connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
                    networkState.setNotFound();
                } else {
                    networkState.setNotFound();
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                networkState.setTimeout();
                Logger.error(tag, "ConnectTimeoutException statusCode msg:" + networkState.msg);

            }catch (IOException e) {
                e.printStackTrace();
                networkState.setError(e.getMessage());
                Logger.error(tag,"IOException:"+ e);
            }
        }

        return result;
    }

    /**
     * parserRespone
     * @param strResult
     * @return parsed response, or null if it cannot be parsed
     */
    private ApiResult parseResponse(String strResult){

        ApiResult tempApiResult;
        try {
            String reason = null;

            JsonObject  jobject = (JsonObject) new JsonParser().parse(strResult);

            // A missing IsSuccess makes get return null and this call throw, which the catch turns
            // into a null return.
            boolean isSuccess = jobject.get("IsSuccess").getAsBoolean();
            if(jobject.get("reason")!=null){
                // toString gives JSON text, so a string reason keeps its quote marks in the stored
                // value.
                reason = jobject.get("reason").toString();
            }
            // result is kept as JSON text so parseResult can hand it back to Gson; a JSON null
            // here becomes the text null.
            String result = jobject.get("result").toString();

            Logger.debug(tag,"parserRespone:" + isSuccess);
            Logger.debug(tag,"result:" + result);

            tempApiResult = new ApiResult();
            tempApiResult.setSuccess(isSuccess);
            tempApiResult.setReason(reason);
            tempApiResult.setResult(result);

            return tempApiResult;
        }catch (Exception e){
            Logger.error(tag,"parserRespone:" + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result){
        if(listener != null){
            // Success needs both a parsed value and a success state; a parse failure alone gives
            // onTaskFailed with the state left unchanged.
            if (result != null && networkState.isSuccess()) {
                Logger.debug(tag, "onTaskSuccess: " + networkState.code);
                listener.onTaskSuccess(getTaskId(), result, networkState);
            } else {
                Logger.debug(tag, "onTaskFailed: " + networkState.code);
                listener.onTaskFailed(getTaskId(), networkState);
            }
        }else{
            Logger.debug(tag, "listener == null");
        }
    }

    @Override
    public Object parseResult(Object result) {
        AppInfo parsedInfo = null;
        try {
            Gson gson = new Gson();
            // Gson fills fields by name, e.g. {"Id":5,"PlatformId":2,"AppId":9}; the text null
            // yields a null AppInfo, and bad JSON is caught, so both return null.
            appInfo = gson.fromJson(result.toString(), AppInfo.class);
            parsedInfo = appInfo;

        }catch (Exception e){
            Logger.error(tag,  "Register client token parse error:" + e);
        }
        return parsedInfo;
    }
}

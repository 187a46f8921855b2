/*
 * Base for background HTTP calls: a subclass or caller sets the url, parameters, task id and
 * listener, then executes the task. doInBackground opens a GET or POST connection and reads the
 * body of a 200 reply. When that body is a JSON envelope with status and data, the ApiResult is
 * replaced with the server status and data goes to the subclass's parseResult; otherwise the whole
 * body goes to parseResult. Failures are recorded on the shared result field instead of being
 * thrown, and onPostExecute or onCancelled then reports to the TaskListener with the task id.
 */
package com.selmelia.pushserverlibrary.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.k.a.ApiResult;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.j.b.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HttpTask extends AsyncTask<Object, Integer, Object> {

    protected Context context;
    protected ApiResult result;
    protected String url; // full url: API + request
    /**
     * Sent in the query string for GET and in the form body for POST; keys and values are joined
     * exactly as stored.
     */
    protected Map<String, String> params = new HashMap<String, String>();
    protected HttpURLConnection connection;

    protected PushSettings config;

    boolean cacheEnabled;

    /**
     * Copied into each ApiResult and passed back to the listener, so one listener can tell its
     * tasks apart; it is -1 until setTaskId is called.
     */
    private int taskId = -1;
    private int method = 1; // 1: GET, 2: POST
    private int timeoutMillis = 30000;

    protected TaskListener listener;

    public HttpTask(Context context) {
        this.context = context;
        this.config = PushSettings.getInstance(context);
    }

    @Override
    protected Object doInBackground(Object... params) {

        Object resultObj = null;
        String response;
        // A fresh ApiResult is created on each run, and the request goes ahead only when it starts
        // out reporting success.
        result = new ApiResult(context);
        result.taskId = this.taskId;
        if (result.isSuccess()) {

            try {
                // Cancellation is checked before opening the connection and again before the
                // response code is read, so a cancelled task returns null without reading the
                // reply.
                if (isCancelled()) {
                    return null;
                }
                if (method == 2) {
                    connectPost();
                } else {
                    // All others are GET request
                    connectGet();
                }
                if (isCancelled()) {
                    return null;
                }
                Logger.debug("TutorApi", "getStatusCode=" + connection.getResponseCode());
                if (connection.getResponseCode() == 200) {
                    // request succeeded
                    response = readStream(connection.getInputStream());
                    ParsedResponse pres = this.parseResponse(response);
                    // A null status means the body was not an envelope (see parseResponse), so the
                    // raw text is parsed instead.
                    if (pres.status != null) {
                        result = pres.status;
                        Logger.debug("TutorApi", "code=" + result.code);
                        Logger.debug("TutorApi", "msg=" + result.msg);
                        resultObj = parseResult(pres.body);
                    } else {
                        resultObj = parseResult(response);
                    }

                } else if (connection.getResponseCode() == 404) {
                    result.setNotFound();
                } else {
                    // Every non-200 code, not just 404, is recorded through setNotFound and leaves
                    // resultObj null.
                    result.setNotFound();
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.setTimeout();
                Logger.error("TutorApi", "ConnectTimeoutException statusCode msg:" + result.msg);
            } catch (IOException e) {
                e.printStackTrace();
                result.setError(e.getMessage());
                Logger.error("TutorApi", "IOException:" + e);
            } finally {
                // The connection is still null when building the URL throws before openConnection
                // is assigned.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return resultObj;
    }

    public abstract Object parseResult(Object resultJson);

    /**
     * Expects a JSON object with status and data members. Gson maps status to ApiResult, and data
     * is kept as its JSON text, so a string value keeps its quotes. A missing member, a non-object
     * body or invalid JSON lands in the catch and yields an empty ParsedResponse whose status is
     * null.
     */
    private ParsedResponse parseResponse(String raw) {
        ParsedResponse pres;
        try {
            String parserResponse;
            String data;
            com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
            JsonObject obj = (JsonObject) parser.parse(raw);

            parserResponse = obj.get("status").toString();
            data = obj.get("data").toString();
            Logger.debug("TutorApi", "parserRespone:" + parserResponse);
            Logger.debug("TutorApi", "data:" + data);

            Gson gson = new Gson();
            pres = new ParsedResponse();
            pres.status = gson.fromJson(parserResponse, ApiResult.class);
            pres.body = data;

        } catch (Exception e) {
            Logger.error("TutorApi", "parserRespone:" + e);
            pres = new ParsedResponse();
        }
        return pres;
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);

        // Code -1 marks cancellation before the failure callback. AsyncTask does not call
        // onPostExecute for a cancelled task, so this is the only report the listener gets.
        this.result.code = -1;
        if (this.listener != null) {
            this.listener.onTaskFailed(taskId, this.result);
        }
    }

    @Override
    protected void onPostExecute(Object resultObj) {

        if (listener != null) {
            // Success needs both a parsed object and a successful status. A null object under a
            // successful status is turned into a JSON error, so the listener still sees a failure
            // code.
            if (resultObj != null && result.isSuccess()) {
                Logger.debug("TutorApi", "onTaskSuccess: " + result.code);
                Logger.debug("TutorApi", "msg: " + result.msg);
                listener.onTaskSuccess(taskId, resultObj, result);
            } else {
                if (result.isSuccess()) {
                    result.setJsonError();
                }
                Logger.debug("TutorApi", "onTaskFailed: " + result.code);
                listener.onTaskFailed(taskId, result);
            }
        } else {
            Logger.debug("TutorApi", "listener == null");
        }
    }

    /**
     * Timeout values in milliseconds to be applied to this task. The timeout is applied to both the
     * connect and read timeouts.
     */
    protected void applyTimeouts() {
        connection.setReadTimeout(timeoutMillis);
        connection.setConnectTimeout(timeoutMillis);
    }

    /**
     * GET
     *
     * @throws IOException
     */
    protected void connectGet() throws IOException {
        // Example: a url ending in /list with params {a=1, b=2} requests /list?a=1&b=2, though the
        // pair order follows HashMap iteration.
        URL targetUrl = new URL(url + buildUrl());
        Logger.info("TutorApi", this.getClass().getSimpleName() + ": httpGet:" + url + buildUrl());
        connection = (HttpURLConnection) targetUrl.openConnection();
        applyTimeouts();

        connection.setRequestMethod("GET");
        connection.setDoInput(true);
    }

    /**
     * POST
     *
     * @throws IOException
     */
    protected void connectPost() throws IOException {
        URL targetUrl = new URL(url);
        // The query string appears only in the log; the request itself goes to url, and the
        // parameters travel in the body.
        Logger.info("TutorApi", this.getClass().getSimpleName() + ": httpPost:" + url + buildUrl());
        connection = (HttpURLConnection) targetUrl.openConnection();
        applyTimeouts();

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        // Send request
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        // writeBytes writes only the low byte of each char, so the encoded text goes out as one
        // byte per character.
        wr.writeBytes(encodeParams());
        wr.flush();
        wr.close();
    }

    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();

        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        // Line terminators are dropped, so a multi-line body is joined into a single line before
        // parsing.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        r.close();
        return sb.toString();
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String buildUrl() {
        String encoded = encodeParams();
        // An empty parameter map yields an empty string, so no ? is appended.
        if (encoded.length() > 0) {
            encoded = "?" + encoded;
        }
        return stripWhitespace(encoded);
    }

    /**
     * Joins parameters as key=value pairs separated by '&amp;'. Whitespace is removed from the
     * result; keys and values are not URL-encoded.
     *
     * @return A 'string' containing all parameters passed in.
     */
    public String encodeParams() {
        StringBuilder encReturn = new StringBuilder();
        // HashMap iteration order is unspecified, so {a=1, b=2} may give a=1&b=2 or b=2&a=1.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            if (encReturn.length() > 0) {
                encReturn.append('&');
            }
            Map.Entry<String, String> param = iterator.next();
            encReturn.append(param.getKey())
                    .append('=')
                    .append(param.getValue());
        }
        // Example: q mapped to a b becomes q=ab, since all whitespace inside keys and values is
        // removed too.
        return stripWhitespace(encReturn.toString());
    }

    public String stripWhitespace(String data) {
        String noSpaces = "";
        if (data != null) {
            // The pattern removes every whitespace character, and null input returns an empty
            // string.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(data);
            noSpaces = matcher.replaceAll("");
        }
        return noSpaces;
    }

    /**
     * @return the taskId
     */
    public int getTaskId() {
        return taskId;
    }

    /**
     * @param taskId the taskId to set
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return String
     */
    public String getAccessKey() {
        // Each of these three getters returns the stored PushSettings value, or an empty string
        // when that value is null or empty.
        return TextUtils.isEmpty(config.getBrandId()) ? "" : config.getBrandId();
    }

    /**
     * @return String
     */
    public String getSecretKey() {
        return TextUtils.isEmpty(config.getClientSn()) ? "" : config.getClientSn();
    }

    /**
     * @return String
     */
    public String getAppKey() {
        return TextUtils.isEmpty(config.getDeviceId()) ? "" : config.getDeviceId();
    }
}

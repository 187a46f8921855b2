/*
 * Status of one API call: a numeric code, a message and the id of the task that produced it. It
 * starts as success. HttpTask either overwrites it through the setters on local failures or
 * replaces it with one Gson builds from the response's "status" object. Listeners then read
 * isSuccess. Codes 90000 to 90007 are client-side outcomes, and most of them have a matching
 * message constant.
 */
package com.k.a;

import android.content.Context;

import java.io.Serializable;

public class ApiResult implements Serializable {
	
	public final static int CODE_SUCCESS = 100000;
	public final static int CODE_SUCCESS_0 = 0;
	public final static int LOGIN_FAILED = 100101;

	public final static int TOKEN_EXPIRED = 100013;
	public final static int SESSION_RESULT_CONTAINS_ERRORS = 100202;

	public final static int CODE_ERROR_BRAND_ID = 90001;
	public final static int CODE_ERROR_DEVICE_ID = 90002;
	public final static int CODE_ERROR_INTERNET = 90003;
	public final static int CODE_ERROR_TIME_OUT = 90004;
	public final static int CODE_ERROR_NOT_FOUND404 = 90005;
	public final static int CODE_ERROR_MISS_USERINFO = 90006;
	public final static int CODE_ERROR_JSON_ERROR = 90007;
	public final static int CODE_ERROR_EXCEPTION = 90000;
	

	public final static String MSG_SUCCESS = "success.";
	public final static String MSG_ERROR_BRAND_ID = "initialization failed, wrong, or miss brand id";
	public final static String MSG_ERROR_DEVICE_ID = "initialization failed, can't get device id. call MobileApi.init() first.";
	public final static String MSG_ERROR_INTERNET = "bad internet.";
	public final static String MSG_ERROR_TIME_OUT = "connection time out.";
	public final static String MSG_ERROR_NOT_FOUND404 = "connect not found 404";
	public final static String MSG_ERROR_MISS_USERINFO = "miss user info, need login first.";
	public final static String MSG_ERROR_JSON_ERROR = "json data parser error.";

	final String statusKey = "StatusCode";

	/**
	 * HttpTask also sets this to -1 when a task is cancelled.
	 */
	public int code = -1;
	public String msg;

	/**
	 * Copied from the owning task so listeners can tell concurrent results apart.
	 */
	public int taskId;

	public ApiResult(final Context context) {
		initialize(context);
	}

	private void initialize(final Context context) {
		setSuccess();
	}

	public void setSuccess() {
		code = CODE_SUCCESS;
		msg = MSG_SUCCESS;
	}

	public void setNotFound() {
		code = CODE_ERROR_NOT_FOUND404;
		msg = MSG_ERROR_NOT_FOUND404;
	}

	public void setTimeout() {
		code = CODE_ERROR_TIME_OUT;
		msg = MSG_ERROR_TIME_OUT;
	}

	/**
	 * Code 90000 with a free-form message, such as an IOException's message from HttpTask.
	 */
	public void setError(final String msg) {
		code = CODE_ERROR_EXCEPTION;
		this.msg = msg;
	}

	public void setJsonError() {
		code = CODE_ERROR_JSON_ERROR;
		msg = MSG_ERROR_JSON_ERROR;
	}

	public void setMissingUserInfo() {
		code = CODE_ERROR_MISS_USERINFO;
		msg = MSG_ERROR_MISS_USERINFO;
	}

	public boolean isSuccess() {
		// Exactly three codes count as success: 100000, 0 and 100202. For example, 100101 or any
		// 9000x code gives false.
		return code == CODE_SUCCESS || code == CODE_SUCCESS_0 || SESSION_RESULT_CONTAINS_ERRORS == code;
	}

}

/*
 * Holds the server's reply envelope: a success flag, an optional reason and the raw result as JSON
 * text, filled by the tasks' parseResponse.
 */
package com.selmelia.pushserverlibrary.model;

public class ApiResult {
    private boolean IsSuccess;
    private String reason;
    private String result;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {IsSuccess = success;}

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

/*
 * Pairs the ApiResult parsed from a response's status with its data JSON text; both stay null when
 * parsing fails.
 */
package com.k.b;

import com.k.a.ApiResult;

import java.io.Serializable;

class ParsedResponse implements Serializable {
    public ApiResult result;
    public String data;

    final HttpTask task;

    ParsedResponse(HttpTask task) {
        this.task = task;
    }
 
}

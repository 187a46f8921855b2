/*
 * Holds the envelope status and data text split out by parseResponse.
 */
package com.selmelia.pushserverlibrary.http;

import com.k.a.ApiResult;

import java.io.Serializable;

class ParsedResponse implements Serializable {
    public ApiResult status;
    public String body;
}

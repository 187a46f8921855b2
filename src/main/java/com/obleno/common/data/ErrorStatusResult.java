/*
 * Same four private fields as ErrorStatusReply, with no methods to read or set them.
 */
package com.obleno.common.data;

public class ErrorStatusResult {

    private int Status;
    private String ErrorCode;
    private String ErrorCodeDesc;
    private int result;
}

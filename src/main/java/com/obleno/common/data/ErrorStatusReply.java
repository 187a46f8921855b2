/*
 * Holds a status, an error code with its description and a result value, all private and with no
 * methods.
 */
package com.obleno.common.data;

public class ErrorStatusReply {

    private int Status;
    private String ErrorCode;
    private String ErrorCodeDesc;
    private int result;
}

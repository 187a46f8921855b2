/*
 * Holds a success flag and an info string; only the flag has a getter.
 */
package com.obleno.common.data;

public class ApiResponse {

    private boolean isSuccess;
    private String info;

    public boolean isSuccess() {
        return isSuccess;
    }
}

/*
 * Gets the outcome of a dispatch: either a result or an error.
 */
package com.stream.client.dispatch;

public interface ResultCallback {

    void onSuccess(Object result);
    
    void onError(Exception err);

}

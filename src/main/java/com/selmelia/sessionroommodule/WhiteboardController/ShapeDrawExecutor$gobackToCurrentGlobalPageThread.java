/*
 * Queued task that asks the server for the current page through the prefixed "gp" remote method
 * and, on reply, moves the local view there; without a live connection it does nothing.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import com.stream.client.ResultHandler;

import java.util.Map;

class ShapeDrawExecutor$gobackToCurrentGlobalPageThread implements Runnable {
    final ShapeDrawExecutor executor;

    ShapeDrawExecutor$gobackToCurrentGlobalPageThread(ShapeDrawExecutor executor) {
        this.executor = executor;
    }

    public void run() {
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "gp" ,new ResultHandler() {
                public void onResult(Object result) {
                    // The reply must be an Integer; it is first recorded as the page number, then
                    // used to navigate, and status replies are ignored.
                    executor.pagesSharedObjectListener.changePageNum((Integer) result);
                    executor.pagesSharedObjectListener.gotoPage((Integer) result);
                }

                public void onStatus(Map<String, Object> status) {
                }

            },new Object[0]
            );
        }
    }

}

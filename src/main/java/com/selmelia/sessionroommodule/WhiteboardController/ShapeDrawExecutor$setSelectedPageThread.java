/*
 * Queued task that invokes the prefixed "s" remote method with the page number given at
 * construction, boxed into a one-element argument array, and ignores any reply.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

class ShapeDrawExecutor$setSelectedPageThread implements Runnable {
    final ShapeDrawExecutor executor;
    private int pageNum;
    public ShapeDrawExecutor$setSelectedPageThread(ShapeDrawExecutor executor, int pageNum) {
        this.executor = executor;
        this.pageNum = pageNum;
    }

    public void run() {
        // Dropped silently without a connection or when isConnected() is false.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "s", null, new Object[] { pageNum });
        }
    }
}

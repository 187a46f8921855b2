/*
 * Queued task that invokes the prefixed "cp" remote method on the executor's RTMP connection with
 * no arguments and no result handler, so any reply is ignored.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

class ShapeDrawExecutor$clearPagesThread implements Runnable {
    final ShapeDrawExecutor executor;

    ShapeDrawExecutor$clearPagesThread(ShapeDrawExecutor executor) {
        this.executor = executor;
    }

    public void run() {
        // Dropped silently without a connection or when isConnected() is false.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "cp", null, new Object[0]);
        }
    }
}

/*
 * Queued task that invokes the prefixed "d" remote method with the given shape id as its only
 * argument; no result handler is passed, so the reply is ignored.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

class ShapeDrawExecutor$deleteShpaeThread implements Runnable {
    final ShapeDrawExecutor executor;
    private String id;
    public ShapeDrawExecutor$deleteShpaeThread(ShapeDrawExecutor executor, String id) {
        this.executor = executor;
        this.id = id;
    }

    public void run() {
        // Dropped silently without a connection or when isConnected() is false.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "d", null, new Object[] { id });
        }
    }
}

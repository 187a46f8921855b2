/*
 * Queued task that invokes the prefixed "ud" remote method with no arguments and no result
 * handler; it is the task behind ShapeDrawExecutor.globalUndo.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

class ShapeDrawExecutor$globalUndoThread implements Runnable {
    final ShapeDrawExecutor executor;

    ShapeDrawExecutor$globalUndoThread(ShapeDrawExecutor executor) {
        this.executor = executor;
    }

    public void run() {
        // Dropped silently without a connection or when isConnected() is false.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "ud", null, new Object[0]);
        }
    }
}

/*
 * Queued task that sends a shape update to the prefixed "u" remote method: the arguments are the
 * shape id and the list of parameter maps, passed as two elements in that order, with no result
 * handler.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import java.util.ArrayList;
import java.util.Map;

class ShapeDrawExecutor$updateShapeThread implements Runnable {
    final ShapeDrawExecutor executor;
    private String shapeId;
    private ArrayList<Map> params;
    public ShapeDrawExecutor$updateShapeThread(ShapeDrawExecutor executor, String shapeId, ArrayList params) {
        this.executor = executor;
        this.shapeId = shapeId;
        this.params = params;
    }

    public void run() {
        // Dropped silently without a connection or when isConnected() is false.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "u", null, new Object[] { shapeId, params });
        }
    }
}

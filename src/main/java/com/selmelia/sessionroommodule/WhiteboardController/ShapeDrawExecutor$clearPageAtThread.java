package com.selmelia.sessionroommodule.WhiteboardController;

/**
 * Sends "cpa" with one page number, clearing a single page.
 */
class ShapeDrawExecutor$clearPageAtThread implements Runnable {
    final ShapeDrawExecutor executor;
    private int pageNum;
    public ShapeDrawExecutor$clearPageAtThread(ShapeDrawExecutor executor, int pageNum) {
        this.executor = executor;
        this.pageNum = pageNum;
    }

    public void run() {
        // Dropped silently when there is no connection or isConnected() is false; no retry.
        if ((executor.connection != null) && executor.connection.isConnected()) {
            executor.connection.call(executor.prefix + "cpa", null, new Object[] { pageNum });
        }
    }
}

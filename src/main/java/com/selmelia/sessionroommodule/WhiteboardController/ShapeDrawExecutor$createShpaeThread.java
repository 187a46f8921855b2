/*
 * Queued task that requests an id for a newly drawn shape and blocks until the id arrives. It
 * sends the shape's type and serialized form to the prefixed "p" remote method, and the handler
 * stores the returned number as a string in the view's tag. A local one-permit semaphore ties the
 * callback to this thread: the permit is taken first, the handler gives it back, and the timed
 * acquire waits for that.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import android.util.Log;

import com.stream.client.ResultHandler;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.ShapeView;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class ShapeDrawExecutor$createShpaeThread implements Runnable {
    final ShapeDrawExecutor executor;
    private ElementBase item;
    ShapeView wbImageView;
    public ShapeDrawExecutor$createShpaeThread(ShapeDrawExecutor executor, ElementBase item, ShapeView wbImageView) {
        this.executor = executor;
        this.item = item;
        this.wbImageView = wbImageView;
    }

    public void run() {
        if ((executor.connection != null) && executor.connection.isConnected()) {
            // Acquiring here leaves zero permits, so the timed acquire below succeeds only after
            // onResult or onStatus releases; a status reply also ends the wait, but without
            // setting the tag.
            final Semaphore semaphore = new Semaphore(1, true);
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            executor.connection.call(executor.prefix + "p", new ResultHandler() { // 產生id
                public void onResult(Object result) {
                    if (Connection.DEBUG)Log.d("sessionroommodule","createShpaeThread id: " + result);
                    // The cast fails unless the result is an Integer; an id of 42 is stored as the
                    // string "42".
                    wbImageView.tag = Integer.toString((Integer) result) ;
                    semaphore.release();
                }

                public void onStatus(Map<String, Object> status) {
                    semaphore.release();
                    if (Connection.DEBUG) Log.d("sessionroommodule",status + "");
                }
            }, new Object[] { item.type, item.serialize() });
            // wait up to 3 seconds for the server to answer with the new id
            try {
                semaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            semaphore.release();
            if (Connection.DEBUG) Log.d("sessionroommodule","createShpaeThread finish");
        }
    }
}

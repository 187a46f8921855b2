/*
 * String state machine for grabbing a shape, with the states IDLE, PREPARING, RUNNING and LOCKING.
 * Only reset and markRunning notify the listener, each only when the state actually changes to
 * idle or running. isBusy counts preparing and running but not locking. containsPoint treats a
 * null view as containing nothing.
 */
package com.selmelia.focus;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ShapeGrabber {
    private String state = "IDLE";
    private GrabberListener listener;

    public boolean isIdle() {
        return state.equals("IDLE");
    }

    public boolean isBusy() {
        return state.equals("PREPARING") || state.equals("RUNNING");
    }

    public boolean isPreparing() {
        return state.equals("PREPARING");
    }

    public boolean isRunning() {
        return state.equals("RUNNING");
    }

    public void reset() {
        if(this.listener != null && !this.state.equals("IDLE")) {
            this.listener.onReset();
        }

        this.state = "IDLE";
    }

    public void markPreparing() {
        this.state = "PREPARING";
    }

    public void markLocking() {
        this.state = "LOCKING";
    }

    public void markRunning() {
        if(this.listener != null && !this.state.equals("RUNNING")) {
            this.listener.onRunning();
        }

        this.state = "RUNNING";
    }

    public void setListener(GrabberListener listener) {
        this.listener = listener;
    }

    public boolean containsPoint(View v, Point p) {
        if(v == null) {
            return false;
        } else {
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            return bounds.contains(p.x, p.y);
        }
    }

    /**
     * The test is a square, not a circle: p2 is near when within radius on each axis. E.g. radius
     * 10 around (100,100) accepts (109,91) but not (110,100), since Rect.contains excludes the
     * right edge.
     */
    public boolean isNear(Point p1, Point p2, int radius) {
        Rect bounds = new Rect(p1.x - radius, p1.y - radius, p1.x + radius, p1.y + radius);
        return bounds.contains(p2.x, p2.y);
    }

}

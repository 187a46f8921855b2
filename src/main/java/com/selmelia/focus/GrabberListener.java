/*
 * Callbacks for a ShapeGrabber starting to run and returning to idle.
 */
package com.selmelia.focus;

public interface GrabberListener {
    void onRunning();

    void onReset();
}

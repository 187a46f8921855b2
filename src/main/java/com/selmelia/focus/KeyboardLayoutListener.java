/*
 * Callbacks from KeyboardWatcher as the layout starts changing and settles.
 */
package com.selmelia.focus;

public interface KeyboardLayoutListener {
    void onLayoutSettled();
    void onLayoutChanging();
}

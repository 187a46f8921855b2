/*
 * Handles message 0, which KeyboardWatcher posts after the layout settles, by clearing focus from
 * the manager's focused view and forgetting it. It runs on the looper of the thread that built the
 * manager.
 */
package com.selmelia.focus;

import android.os.Handler;
import android.os.Message;

class KeyboardMessageHandler extends Handler {
    final SoftKeyboardManager manager;

    KeyboardMessageHandler(SoftKeyboardManager manager){
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {

            case 0:
                if (manager.focusedView != null) {
                    manager.focusedView.clearFocus();
                    manager.focusedView = null;
                }

                break;
        }
    }
}

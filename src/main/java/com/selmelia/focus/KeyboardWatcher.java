/*
 * Background thread that, each time it is woken, follows the root view's screen bottom through a
 * keyboard change and reports it. It spins until the bottom differs from the manager's viewBottom,
 * then reports changing. It spins again while the bottom stays at or above that value, then polls
 * every 500 ms until the two are equal again. At that point it reports settled, clears
 * keyboardVisible and posts message 0 to the manager's handler. Each step checks running, which
 * interrupt clears to end the loop.
 */
package com.selmelia.focus;

import java.util.concurrent.atomic.AtomicBoolean;

class KeyboardWatcher extends Thread{
    private AtomicBoolean running = new AtomicBoolean(true);
    private KeyboardLayoutListener listener;
    final SoftKeyboardManager manager;

    public KeyboardWatcher(SoftKeyboardManager keyboardManager) {
        manager = keyboardManager;
    }

    public void setLayoutListener(KeyboardLayoutListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        while(running.get()) {
            synchronized(this) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            int bottom;
            for(bottom = manager.getViewBottom(); bottom == manager.viewBottom && running.get(); bottom = manager.getViewBottom()) {
                ;
            }

            if(running.get()) {
                // The listener is called with no null check, so setLayoutListener must come before
                // the first wakeUp.
                this.listener.onLayoutChanging();
            }

            while(bottom >= manager.viewBottom && running.get()) {
                bottom = manager.getViewBottom();
            }

            while(bottom != manager.viewBottom && running.get()) {
                synchronized(this) {
                    try {
                        this.wait(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                bottom = manager.getViewBottom();
            }

            if(running.get()) {
                this.listener.onLayoutSettled();
            }

            if(manager.keyboardVisible && running.get()) {
                manager.keyboardVisible = false;
            }

            if(running.get()) {
                manager.handler.obtainMessage(0).sendToTarget();
            }
        }

    }

    public void wakeUp() {
        synchronized(this) {
            this.notify();
        }
    }

    @Override
    public void interrupt() {
        running.set(false);
        super.interrupt();
    }
}

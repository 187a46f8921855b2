/*
 * Sets dismissing before either dismiss call, then picks dismissWithResult() or
 * dismissWithCancel() according to the fragment's withResult flag.
 */
package com.selmelia.tutormobile_android.base;

/**
 * Dismisses a full-screen fragment, handing over its result when it was hidden with one.
 */
class FullScreenRunnable implements Runnable {

    final BaseFullScreenFragment fragment;

    FullScreenRunnable(BaseFullScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dismissing = true;
        if (fragment.withResult) {
            fragment.dismissWithResult();
        } else {
            fragment.dismissWithCancel();
        }
    }
}

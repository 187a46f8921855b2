/*
 * Shows and hides the soft keyboard and tracks whether it is up. Construction makes the root
 * focusable, sets itself as focus listener on every ShapeView nested in the root, and starts a
 * KeyboardWatcher. Showing the keyboard, or a ShapeView gaining focus, records the root's screen
 * bottom in viewBottom and wakes the watcher. Once the layout settles back to that bottom, the
 * watcher clears keyboardVisible and, through the handler, the focused view.
 */
package com.selmelia.focus;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.selmelia.shape.view.ShapeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制軟鍵盤的開啟與關閉
 */
public class SoftKeyboardManager implements View.OnFocusChangeListener {
    private InputMethodManager inputMethodManager;
    View focusedView;
    private List<ShapeView> focusableViews;
    private int[] location;
    private KeyboardWatcher watcher;
    private ViewGroup rootView;
    boolean keyboardVisible;
    int viewBottom;
    /**
     * Created with the constructing thread's looper, so message 0 from the watcher runs on that
     * thread.
     */
    final Handler handler = new KeyboardMessageHandler(this);

    public SoftKeyboardManager(ViewGroup vg, InputMethodManager imm) {
        this.rootView = vg;
        this.makeRootFocusable();
        this.registerFocusListeners(rootView);
        this.inputMethodManager = imm;
        this.location = new int[2];
        this.keyboardVisible = false;
        this.watcher = new KeyboardWatcher(this);
        this.watcher.start();
    }

    public void showKeyboard() {
        if(!this.keyboardVisible) {
            this.viewBottom = this.getViewBottom();
            // toggleSoftInput flips the keyboard, so the keyboardVisible check keeps a second call
            // from closing it again.
            this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            this.watcher.wakeUp();
            this.keyboardVisible = true;
        }
    }

    public void hideKeyboard() {
        if(keyboardVisible) {
            this.inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
            this.keyboardVisible = false;
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setLayoutListener(KeyboardLayoutListener listener){
        this.watcher.setLayoutListener(listener);
    }

    void stopWatcher() {
        this.watcher.interrupt();
    }

    /**
     * Screen y of the root's bottom edge; the watcher compares successive values with viewBottom.
     */
    final int getViewBottom() {
        this.rootView.getLocationOnScreen(this.location);
        return this.location[1] + rootView.getHeight();
    }

    private void makeRootFocusable() {
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
    }

    private void registerFocusListeners(ViewGroup vg) {
        if(this.focusableViews == null) {
            this.focusableViews = new ArrayList<>();
        }

        int numChildViews = vg.getChildCount();
        // Children are registered depth first, and only ShapeViews present at construction get the
        // listener.
        for(int i = 0; i <= numChildViews - 1; i++) {
            View v = vg.getChildAt(i);
            if(v instanceof ViewGroup) {
                //遞歸尋找當前ViewGroup的所有子view
                this.registerFocusListeners((ViewGroup)v);
            }

            if(v instanceof ShapeView) {
                ShapeView focusChangeView = (ShapeView)v;
                focusChangeView.setOnFocusChangeListener(SoftKeyboardManager.this);
                this.focusableViews.add(focusChangeView);
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            this.focusedView = v;
            // Gaining focus marks the keyboard visible without toggling it, so a later
            // showKeyboard does nothing; losing focus is ignored.
            if(!this.keyboardVisible) {
                this.viewBottom = this.getViewBottom();
                this.watcher.wakeUp();
                this.keyboardVisible = true;
            }
        }
    }
}

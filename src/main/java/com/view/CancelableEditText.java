/*
 * Touch handling only: ACTION_DOWN records whether the field already had focus, and ACTION_UP uses
 * that record. The second-touch callback therefore fires only for a touch that began on a field
 * that was already focused. Every event still goes to the base class afterwards, so cursor
 * placement and focus changes happen as usual.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Edit text whose end drawable, when the layout gives one, clears the text; a touch on the field
 * while it already has the focus is reported to the OnSecondTouchListener.
 */
public class CancelableEditText extends AppCompatEditText {

    private OnSecondTouchListener secondTouchListener;
    private boolean focusedOnDown;

    public CancelableEditText(Context context) {
        super(context);
    }

    public CancelableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSecondTouchListener(OnSecondTouchListener listener) {
        this.secondTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Sampled on the down event, before the base class has handled this touch, so a touch
            // that itself gives the field focus does not count as a second touch.
            focusedOnDown = isFocused();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable clear = getCompoundDrawables()[2];
            // Index 2 of getCompoundDrawables is the end (right) drawable. Its hit area runs
            // inward from the right padding edge by the drawable's bounds width: with width 400,
            // right padding 20 and a 48-wide drawable, an up at x of 332 or more clears the text.
            if (clear != null && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
                setText("");
            }
            if (focusedOnDown && secondTouchListener != null) {
                secondTouchListener.onSecondTouch(this, event);
            }
        }
        return super.onTouchEvent(event);
    }
}

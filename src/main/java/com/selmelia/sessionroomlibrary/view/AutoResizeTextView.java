/*
 * Shrinks the font until the text fits the view's width inside its padding. The starting size is
 * the text size at construction, or 20 if that is 6 or less, and the floor is 6; both are in
 * pixels, because they are compared with getTextSize and applied with COMPLEX_UNIT_PX. A refit
 * runs when the text changes and when the width changes, and it only ever lowers the current size.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class  AutoResizeTextView extends TextView {

    // Minimum text size for this text view
    private static float DEFAULT_MIN_TEXT_SIZE = 6;
    private static float DEFAULT_MAX_TEXT_SIZE = 20;
    private float minTextSize, maxTextSize;

    // Paint to measure text with.
    private Paint testPaint;

    /**
     * Resize the text size resize text point size so text fits within width.
     *
     * @param text the text to fit
     * @param textWidth the available view width
     */
    private void refitText(String text, int textWidth) {
        // Before layout getWidth returns 0, so a text change gives up here; the first width change
        // then does the fit.
        if (textWidth <= 0)
            // not laid out yet.
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        float textSize = maxTextSize;
        testPaint.setTextSize(textSize);
        // Steps down 1px at a time. For example, with a maximum of 20 and 100px of room, text
        // measuring 130px is measured again at 19, 18 and so on, until it fits or the size reaches
        // the floor.
        while (textSize > minTextSize && testPaint.measureText(text) > targetWidth) {
            textSize -= 1;
            // At the floor the loop stops without measuring again, so very long text can still
            // overflow at size 6.
            if (textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            testPaint.setTextSize(textSize);
        }

        // Shorter text or a wider view never makes the font larger again.
        if(textSize < this.getTextSize())
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);



    }

    public AutoResizeTextView(Context context) {
        super(context);
        initialise();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initialise();

    }

    private void initialise() {
        // default values
        testPaint = new Paint();
        // The measuring paint is copied from the view's paint once, here.
        testPaint.set(this.getPaint());
        maxTextSize = getTextSize();
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE)
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Changes to height alone do not trigger a refit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }
}

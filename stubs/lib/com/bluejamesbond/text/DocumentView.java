// Stand-in for TextJustify's DocumentView (com.bluejamesbond.text), not served by any registry.
package com.bluejamesbond.text;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bluejamesbond.text.style.JustifiedSpan;

/**
 * Stand-in for TextJustify's DocumentView (not served by any registry): a text view that
 * justifies its text, word by word, wherever the text carries a JustifiedSpan.
 */
public class DocumentView extends TextView {

    public DocumentView(Context context) {
        super(context);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Below API 26 the text is left unjustified here, while TextJustify justifies it itself on
        // every API level.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean justified = text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), JustifiedSpan.class).length > 0;
            setJustificationMode(justified ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        }
    }
}

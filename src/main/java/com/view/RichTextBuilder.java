/*
 * Appends pieces to one spannable string, each piece's spans covering just that piece's
 * characters.
 */
package com.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds styled text piece by piece: each piece carries its spans and may start a new paragraph.
 */
public class RichTextBuilder extends SpannableStringBuilder {

    public RichTextBuilder append(CharSequence text, boolean newParagraph, Object... spans) {
        // The newline is skipped while the text is empty, so the first piece never starts with a
        // blank line.
        if (newParagraph && length() > 0) {
            append("\n");
        }
        // Start is taken after the newline, so the spans never cover the separator.
        int start = length();
        append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

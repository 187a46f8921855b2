// Stand-in for TextJustify's JustifiedSpan (com.bluejamesbond.text.style), not served by any registry.
package com.bluejamesbond.text.style;

import android.text.style.ParagraphStyle;

/**
 * Stand-in for TextJustify's JustifiedSpan (not served by any registry): marks the paragraphs
 * that a DocumentView justifies.
 */
public class JustifiedSpan implements ParagraphStyle {
}

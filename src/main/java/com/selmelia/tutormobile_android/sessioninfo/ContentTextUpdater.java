/*
 * Runnable that fills the fragment's description text with the session introduction, scaled to 80%
 * of the base size and justified, then asks for a new layout pass.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.text.style.RelativeSizeSpan;

import com.bluejamesbond.text.style.JustifiedSpan;
import com.view.RichTextBuilder;

class ContentTextUpdater implements Runnable {
    final SessionInfoFragment fragment;

    ContentTextUpdater(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override
    public void run() {
        RichTextBuilder builder = new RichTextBuilder();
        builder.append(this.fragment.sessionInfo.getSessionIntroduction(), true, new RelativeSizeSpan(0.8f), new JustifiedSpan());
        this.fragment.descriptionText.setText(builder);
        // Requesting layout makes the view re-measure for the new text length.
        this.fragment.descriptionText.requestLayout();
    }
}

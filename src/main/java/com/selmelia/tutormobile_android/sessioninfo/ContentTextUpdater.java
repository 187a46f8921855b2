package com.selmelia.tutormobile_android.sessioninfo;

import android.text.style.RelativeSizeSpan;

import com.view.StyledTextBuilder;

class ContentTextUpdater implements Runnable {
    final SessionInfoFragment fragment;

    ContentTextUpdater(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        StyledTextBuilder builder = new StyledTextBuilder();
        // Draws the description at 0.8 of the normal text size.
        builder.appendStyled(this.fragment.sessionInfo.getDescription(), true, new RelativeSizeSpan(0.8f), new com.bluejamesbond.text.b.c_2());
        this.fragment.descriptionText.setText(builder);
        // Asks for a new layout so the view is measured again for the new text.
        this.fragment.descriptionText.requestLayout();
    }
}

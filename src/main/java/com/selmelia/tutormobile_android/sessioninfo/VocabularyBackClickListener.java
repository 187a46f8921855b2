/*
 * Sends a tap on the vocabulary screen's back view to the fragment's dismissFragment, which closes
 * the dialog.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

class VocabularyBackClickListener implements View.OnClickListener{
    final VocabularyFragment fragment;

    VocabularyBackClickListener(VocabularyFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissFragment();
    }
}

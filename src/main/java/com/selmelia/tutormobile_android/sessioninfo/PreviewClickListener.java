/*
 * Click handler that closes the material preview through the owning fragment's closeFragment,
 * ignoring which view was clicked.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final MaterialPreviewFragment fragment;

    PreviewClickListener(MaterialPreviewFragment materialPreviewFragment) {
        this.fragment = materialPreviewFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.closeFragment();
    }
}

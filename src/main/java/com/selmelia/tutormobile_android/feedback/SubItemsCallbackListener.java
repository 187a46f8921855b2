/*
 * Receives results from a FeedbackSubItemsFragment as a Bundle. When "button" equals "close",
 * ignoring case, the fragment restores the selections for "tag". Otherwise it passes tag, desc and
 * value on to onOptionSelected. Results from other fragments, or results that are not Bundles, are
 * ignored.
 */
package com.selmelia.tutormobile_android.feedback;

import android.os.Bundle;

import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.base.FragmentCallback;

class SubItemsCallbackListener implements FragmentCallback {
    final FeedbackFragment fragment;

    SubItemsCallbackListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(BaseFullScreenFragment fragment2, Object result) {
        if (fragment2 instanceof FeedbackSubItemsFragment && result instanceof Bundle) {
            Bundle options = (Bundle) result;

            if (options.getString("button").equalsIgnoreCase("close"))
                fragment.restoreSelections(options.getString("tag"));
            else
                fragment.onOptionSelected(options.getString("tag"), options.getString("desc"), options.getString("value"));
        }
    }

    @Override
    public void onClose(BaseFullScreenFragment fragment2) {

    }
}

/*
 * Re-checks the sub-item form whenever a radio group selection changes, and enables the save
 * button only when collectSelections returns true for this sub-description.
 */
package com.selmelia.tutormobile_android.feedback;

import android.widget.RadioGroup;

class SubDescCheckedListener implements RadioGroup.OnCheckedChangeListener{
    final FeedbackSubItemsFragment fragment;

    final FeedbackSubDesc subDesc;

    SubDescCheckedListener(FeedbackSubItemsFragment fragment,FeedbackSubDesc subDesc){
        this.fragment = fragment;
        this.subDesc = subDesc;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        fragment.saveButton.setEnabled(fragment.collectSelections(subDesc));
    }
}

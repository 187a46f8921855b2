/*
 * Reacts to a sub-item toggle. It refreshes the save button from collectSelections, and when the
 * option carries its own nested sub-description it expands or collapses the radio group attached
 * to it.
 */
package com.selmelia.tutormobile_android.feedback;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

public class SubItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FeedbackSubItemsFragment fragment;
    private FeedbackSubDesc subDesc;
    private FeedbackOption option;
    private RadioGroup radioGroup;

    public SubItemCheckedListener(FeedbackSubItemsFragment fragment, RadioGroup radioGroup, FeedbackSubDesc subDesc, FeedbackOption option) {
        this.fragment = fragment;
        this.subDesc = subDesc;
        this.option = option;
        this.radioGroup = radioGroup;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        fragment.saveButton.setEnabled(fragment.collectSelections(subDesc));

        // Unchecking clears the nested group's choice before it collapses. CollapseAnimation picks
        // its direction from the group's current margin, so each toggle flips it, and the button
        // stays disabled until the animation ends so runs cannot overlap.
        if (option.subDescription != null) {
            if (!isChecked) {
                radioGroup.clearCheck();
            }
            CollapseAnimation collapseAnimation = new CollapseAnimation(radioGroup);
            collapseAnimation.setAnimationListener(new ButtonEnableAnimationListener(this, buttonView));
            radioGroup.startAnimation(collapseAnimation);
        }
    }


}

/*
 * Handles a tap on a feedback radio option and passes the choice to the owning FeedbackFragment.
 * An option without a sub-description is reported directly. Otherwise the listener looks up any
 * result already stored for the question key and opens the sub-item view with it.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;
import android.widget.RadioButton;

public class RadioOptionClickListener implements View.OnClickListener{
    final FeedbackFragment fragment;

    /**
     * Question key, matched against item question names and classmate client serials.
     */
    String value;
    FeedbackSubDesc subDesc;
    String desc;

    public RadioOptionClickListener(FeedbackFragment fragment,String value,FeedbackSubDesc subDesc,String desc) {
        this.fragment =  fragment;
        this.value = value;
        this.subDesc = subDesc;
        this.desc = desc;
    }

    @Override
    public void onClick(View v) {

        // Clicks that leave the button unchecked do nothing.
        if (((RadioButton) v).isChecked()) {
            if (subDesc == null) {
                fragment.onOptionSelected(value, null, null);
            } else {
                // Stays empty when no stored answer matches the key.
                String result = "";

                for(int i=0,size= fragment.consultantItems.size();i<size;i++){
                    // Every loop scans its whole list and compares case-insensitively, so the last
                    // match across the consultant, material and connection items wins.
                    result = fragment.consultantItems.get(i).question.equalsIgnoreCase(value)?fragment.consultantItems.get(i).result:result;
                }
                for(int i=0,size= fragment.materialItems.size();i<size;i++){
                    result = fragment.materialItems.get(i).question.equalsIgnoreCase(value)?fragment.materialItems.get(i).result:result;
                }
                for(int i=0,size= fragment.connectionItems.size();i<size;i++){
                    result = fragment.connectionItems.get(i).question.equalsIgnoreCase(value)?fragment.connectionItems.get(i).result:result;
                }
                for(int i=0,size=fragment.classmateLayout.getChildCount();i<size;i++){
                    // A classmate key is recognised by containing that classmate's client serial.
                    // The word performance in the key selects the performance rating; any other
                    // key selects the condition rating.
                    if(value.contains(fragment.evaluation.classmateRating.get(i).classmateClientSn)){
                        if(value.contains("performance")){
                            result = fragment.classmateRatings.get(i).classmatePerformanceRating;
                        }else{
                            result = fragment.classmateRatings.get(i).classmateConditionRating;
                        }
                    }
                }
                fragment.showSubItems(value,subDesc,desc,result);
            }
        }
    }
}

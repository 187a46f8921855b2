/*
 * Opens the sub-item detail for a feedback question when its entry is clicked. It searches the
 * fragment's consultant, material and connection item lists for the question key. From a match it
 * reads the stored result, the sub-description of the option currently checked in that row, and a
 * title made of the question title plus the option's description. A classmate key instead takes a
 * fixed sub-description from the classmate items and builds its title from string resources and
 * the classmate's name. All collected values go to showSubItems.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;

import com.vipabc.vipmobile.R;

public class SubItemClickListener  implements View.OnClickListener{
    final FeedbackFragment fragment;

    String value;

    public SubItemClickListener(FeedbackFragment feedbackFragment, String value) {
        this.fragment =  feedbackFragment;
        this.value = value;

    }

    @Override
    public void onClick(View v) {

        // When nothing matches, these defaults are passed on as they are.
        FeedbackSubDesc subDesc = null;
        String result = "";
        String title = "";

        for(int i=0,size= fragment.consultantItems.size();i<size;i++){
            if(fragment.consultantItems.get(i).question.equalsIgnoreCase(value)){
                result = fragment.consultantItems.get(i).result;
                // Row i of each section layout corresponds to item i of its list, so the checked
                // option's index selects the matching FeedbackOption.
                int index = fragment.getCheckedOptionIndex(fragment.consultantLayout.getChildAt(i));
                subDesc = fragment.consultantItems.get(i).items.get(index).subDescription;
                title = fragment.consultantItems.get(i).title + fragment.consultantItems.get(i).items.get(index).description;
            }
        }
        for(int i=0,size= fragment.materialItems.size();i<size;i++){
            if(fragment.materialItems.get(i).question.equalsIgnoreCase(value)){
                result = fragment.materialItems.get(i).result;
                int index = fragment.getCheckedOptionIndex(fragment.materialLayout.getChildAt(i));
                subDesc = fragment.materialItems.get(i).items.get(index).subDescription;
                title = fragment.materialItems.get(i).title + fragment.materialItems.get(i).items.get(index).description;
            }
        }
        for(int i=0,size= fragment.connectionItems.size();i<size;i++){
            if(fragment.connectionItems.get(i).question.equalsIgnoreCase(value)){
                result = fragment.connectionItems.get(i).result;
                int index = fragment.getCheckedOptionIndex(fragment.connectionLayout.getChildAt(i));
                subDesc = fragment.connectionItems.get(i).items.get(index).subDescription;
                title = fragment.connectionItems.get(i).title + fragment.connectionItems.get(i).items.get(index).description;
            }
        }
        // A classmate entry matches when the key contains that classmate's client serial. A key
        // containing performance uses the third option of the second classmate item; any other key
        // uses the third option of the first item.
        for(int i=0,size=fragment.classmateLayout.getChildCount();i<size;i++){
            if(value.contains(fragment.evaluation.classmateRating.get(i).classmateClientSn)){
                if(value.contains("performance")){
                    subDesc = fragment.classmateItems.get(1).items.get(2).subDescription;
                    result = fragment.classmateRatings.get(i).classmatePerformanceRating;
                    // The title joins the student label, the classmate's full name and the
                    // situationBad text, separated by spaces.
                    title = fragment.getResources().getString(R.string.student) + " "+ fragment.classmateRatings.get(i).classmateFullName + " " + fragment.getResources().getString(R.string.situationBad);
                }
                else{
                    subDesc = fragment.classmateItems.get(0).items.get(2).subDescription;
                    result = fragment.classmateRatings.get(i).classmateConditionRating;
                    title = fragment.getResources().getString(R.string.student) + " "+ fragment.classmateRatings.get(i).classmateFullName + " " + fragment.getResources().getString(R.string.pcBad);
                }
            }
        }
        // Each loop runs to the end of its list, so a match in a later list overrides an earlier
        // one.
        fragment.showSubItems(value,subDesc,title,result);
    }
}

/*
 * Keeps the ReadFeedbackFragment section tabs in step with the scroll position. On each scroll
 * change it compares the scroll offset with the running total of the consultant, material,
 * connection and classmate section heights. It then checks the tab for the section at the top
 * edge.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollTabListener implements ViewTreeObserver.OnScrollChangedListener{
    final ReadFeedbackFragment fragment;

    ScrollTabListener(ReadFeedbackFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {

        int scrollY = fragment.scrollView.getScrollY();
        int consultantY = fragment.consultantLayout.getHeight();
        int materialY = fragment.materialLayout.getHeight();
        int connectionY = fragment.connectionLayout.getHeight();
        int classmateY = fragment.classmateLayout.getHeight();

        // diff is the distance from the bottom of the viewport to the bottom of the last child;
        // zero means the view is scrolled to the end.
        View view = fragment.scrollView.getChildAt(fragment.scrollView.getChildCount() - 1);
        int diff = (view.getBottom()-(fragment.scrollView.getHeight()+fragment.scrollView.getScrollY()));

        // At the very bottom the suggestion tab wins, even when a short final section never
        // reaches the top edge.
        if(diff == 0){
            fragment.tabSuggestionFeedback.setChecked(true);
        }else if(scrollY < consultantY){
            fragment.tabConsultantFeedback.setChecked(true);
        }
        else if(scrollY < consultantY+materialY){
            fragment.tabMaterialFeedback.setChecked(true);
        }
        else if(scrollY < consultantY+materialY+connectionY){
            fragment.tabConnectionFeedback.setChecked(true);
        }
        else if(fragment.tabClassmateFeedback.getVisibility() == View.VISIBLE && scrollY < consultantY+materialY+connectionY+classmateY){
            fragment.tabClassmateFeedback.setChecked(true);
        }
        else{
            fragment.tabSuggestionFeedback.setChecked(true);
        }

    }

}

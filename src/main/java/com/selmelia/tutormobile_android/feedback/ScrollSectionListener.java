/*
 * On each scroll, checks the section tab that matches the current scroll offset. A section's
 * height is its layout height plus its title height. The offset is compared against running sums
 * of these heights in the order consultant, material, connection, classmate. Reaching the very
 * bottom checks the suggestion tab whatever the offset is.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollSectionListener implements ViewTreeObserver.OnScrollChangedListener {
    final FeedbackFragment fragment;

    ScrollSectionListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        int scrollY = fragment.feedbackScrollView.getScrollY();

        int consultantHeight = fragment.consultantLayout.getHeight() + fragment.consultantTitleView.getHeight();
        int materialHeight = fragment.materialLayout.getHeight() + fragment.materialTitleView.getHeight();
        int connectionHeight = fragment.connectionLayout.getHeight() + fragment.connectionTitleView.getHeight();
        int classmateHeight = fragment.classmateLayout.getHeight() + fragment.classmateTitleView.getHeight();

        // diff is the distance between the last child's bottom and the bottom edge of the visible
        // area, and 0 means the view is scrolled fully down.
        int diff = (fragment.feedbackScrollView.getChildAt(fragment.feedbackScrollView.getChildCount() - 1).getBottom() - (fragment.feedbackScrollView.getHeight() + fragment.feedbackScrollView.getScrollY()));

        if (diff == 0) {
            // At bottom of scrollview
            fragment.suggestionTab.setChecked(true);
        } else {
            // For example, with heights 400, 300 and 200, a scrollY of 650 is past 400 but below
            // 700, so the material tab is checked. The classmate range counts only while its tab
            // is visible; otherwise larger offsets fall through to the suggestion tab.
            if (scrollY < consultantHeight)
                fragment.consultantTab.setChecked(true);
            else if (scrollY < consultantHeight + materialHeight)
                fragment.materialTab.setChecked(true);
            else if (scrollY < consultantHeight + materialHeight + connectionHeight)
                fragment.connectionTab.setChecked(true);
            else if ((fragment.classmateTab.getVisibility() == View.VISIBLE) && (scrollY < consultantHeight + materialHeight + connectionHeight + classmateHeight))
                fragment.classmateTab.setChecked(true);
            else
                fragment.suggestionTab.setChecked(true);
        }
    }
}

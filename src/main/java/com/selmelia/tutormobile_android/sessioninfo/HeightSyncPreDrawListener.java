/*
 * Keeps a homework row's lineQuestionLayout exactly as tall as its questionLayout. The check runs
 * before each draw of the view tree that questionLayout belongs to, so the two columns stay
 * aligned after the lettered list changes size.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class HeightSyncPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final HomeworkAdapter adapter;
    final HomeworkViewHolder holder;

    HeightSyncPreDrawListener(HomeworkAdapter adapter, HomeworkViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw() {
        // The layout is only resized when the heights differ, so once they match no new layout
        // pass is requested.
        if(holder.lineQuestionLayout.getHeight() != holder.questionLayout.getHeight()) {
            ViewGroup.LayoutParams params = holder.lineQuestionLayout.getLayoutParams();
            params.height = holder.questionLayout.getHeight();
            holder.lineQuestionLayout.setLayoutParams(params);
        }
        // Returning true lets the current draw go ahead.
        return true;
    }
}

/*
 * Runs before each draw of a homework row and, when the two containers differ in height, copies
 * questionContainer's measured height into lineQuestionContainer's layout params.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

// Keeps the line column as tall as the lettered question list.
class HeightSyncListener implements ViewTreeObserver.OnPreDrawListener {
    final ScoredHomeworkAdapter adapter;
    final HomeworkHolder holder;

    HeightSyncListener(ScoredHomeworkAdapter adapter, HomeworkHolder homeworkHolder) {
        this.adapter = adapter;
        this.holder = homeworkHolder;
    }

    @Override
    public boolean onPreDraw() {
        if (this.holder.lineQuestionContainer.getHeight() != this.holder.questionContainer.getHeight()) {
            ViewGroup.LayoutParams layoutParams = this.holder.lineQuestionContainer.getLayoutParams();
            // Setting new params triggers another layout, and the next pre-draw finds equal
            // heights and changes nothing.
            layoutParams.height = this.holder.questionContainer.getHeight();
            this.holder.lineQuestionContainer.setLayoutParams(layoutParams);
            return true;
        }
        // Both paths return true, so this listener never cancels the current draw.
        return true;
    }
}

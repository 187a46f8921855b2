/*
 * Holds one item_session_homework row and caches its child views by id. The same layout serves as
 * the title row, a question row and the submit row; HomeworkAdapter.bindItem switches between them
 * by changing the visibility of these views.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.view.PredicateLayout;
import com.vipabc.vipmobile.R;

public class HomeworkViewHolder extends RecyclerView.ViewHolder {
    final HomeworkAdapter adapter;
    public View view;
    public RelativeLayout lineLayout;
    public RelativeLayout contentLayout;
    public TextView lineQuestionTitleText;
    /**
     * This is the left column whose height HeightSyncPreDrawListener keeps equal to
     * questionLayout.
     */
    public LinearLayout lineQuestionLayout;
    public TextView lineTitleText;
    public ImageView numberImage;
    public TextView numberText;
    public TextView questionTitleText;
    /**
     * Holds the lettered type 2 definitions; bindItem builds it only while it has no children.
     */
    public LinearLayout questionLayout;
    public TextView titleText;
    public TextView questionText;
    /**
     * bindItem refills this with option views on each bind.
     */
    public PredicateLayout selectPredicate;
    public TextView submitText;

    /**
     * Each lookup expects the matching id in the inflated layout; a view with a missing id stays
     * null.
     */
    public HomeworkViewHolder(HomeworkAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.view = itemView;
        lineLayout = (RelativeLayout) itemView.findViewById(R.id.lineRelative);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentRelative);
        lineQuestionTitleText = (TextView) itemView.findViewById(R.id.lineQuestionTitleText);
        lineQuestionLayout = (LinearLayout) itemView.findViewById(R.id.lineQuestionLinear);
        lineTitleText = (TextView) itemView.findViewById(R.id.lineTitleText);
        numberImage = (ImageView) itemView.findViewById(R.id.numberImage);
        numberText = (TextView) itemView.findViewById(R.id.numberText);
        questionTitleText = (TextView) itemView.findViewById(R.id.questionTitleText);
        questionLayout = (LinearLayout) itemView.findViewById(R.id.questionLinear);
        titleText = (TextView) itemView.findViewById(R.id.titleText);
        questionText = (TextView) itemView.findViewById(R.id.questionText);
        selectPredicate = (PredicateLayout) itemView.findViewById(R.id.selectPredicate);
        submitText = (TextView) itemView.findViewById(R.id.submitText);
    }
}

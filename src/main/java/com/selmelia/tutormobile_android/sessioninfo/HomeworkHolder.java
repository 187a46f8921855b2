/*
 * View holder for one homework row of ScoredHomeworkAdapter. Its constructor looks up each child
 * view once by id and keeps it in a public field, so the adapter and helpers such as
 * HeightSyncListener can set text, images and layout params without repeated findViewById calls.
 * The row has a line area (lineLayout, its titles and lineQuestionContainer) and a content area
 * (contentLayout with number, question texts, selectContainer and submitText).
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

public class HomeworkHolder extends RecyclerView.ViewHolder {
    /**
     * Owning adapter, kept so code holding only the row can reach it.
     */
    final ScoredHomeworkAdapter adapter;
    /**
     * The same view passed to the RecyclerView.ViewHolder super constructor.
     */
    public View rootView;
    public TextView lineTitle = null;
    public TextView titleText = null;
    public RelativeLayout lineLayout = null;
    public TextView lineQuestionTitle = null;
    public LinearLayout lineQuestionContainer = null;
    public RelativeLayout contentLayout = null;
    public ImageView numberImage = null;
    public TextView numberText = null;
    public TextView questionText = null;
    public TextView questionTitle = null;
    public LinearLayout questionContainer = null;
    public PredicateLayout selectContainer = null;
    public TextView submitText = null;

    /**
     * If the inflated view lacks one of these ids, that field stays null, and a view of another
     * type under the id makes its cast throw ClassCastException.
     */
    public HomeworkHolder(ScoredHomeworkAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rootView = view;
        this.lineLayout = (RelativeLayout) view.findViewById(R.id.lineRelative);
        this.contentLayout = (RelativeLayout) view.findViewById(R.id.contentRelative);
        this.lineQuestionTitle = (TextView) view.findViewById(R.id.lineQuestionTitleText);
        // lineQuestionContainer and questionContainer are the pair whose heights
        // HeightSyncListener keeps equal.
        this.lineQuestionContainer = (LinearLayout) view.findViewById(R.id.lineQuestionLinear);
        this.lineTitle = (TextView) view.findViewById(R.id.lineTitleText);
        this.numberImage = (ImageView) view.findViewById(R.id.numberImage);
        this.numberText = (TextView) view.findViewById(R.id.numberText);
        this.questionTitle = (TextView) view.findViewById(R.id.questionTitleText);
        this.questionContainer = (LinearLayout) view.findViewById(R.id.questionLinear);
        this.titleText = (TextView) view.findViewById(R.id.titleText);
        this.questionText = (TextView) view.findViewById(R.id.questionText);
        this.selectContainer = (PredicateLayout) view.findViewById(R.id.selectPredicate);
        this.submitText = (TextView) view.findViewById(R.id.submitText);
    }
}

/*
 * Caches the views of one session-history row so SessionHistoryAdapter can bind data without
 * repeated lookups. It adds a ripple to the four tappable parts once, when the holder is created.
 * The adapter reference gives the constructor access to the fragment's base activity.
 */
package com.selmelia.tutormobile_android.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

public class SessionViewHolder extends RecyclerView.ViewHolder {
    /*fields*/
    public View sessionView;

    final SessionHistoryAdapter adapter;
    public RelativeLayout rootLayout;
    public ImageView timelineImage;
    public TextView dateText;
    public RelativeLayout contentLayout;
    public TextView titleText;
    public TextView subTitleText;
    public TextView timeText;
    public TextView typeText;
    public TextView consultantText;
    public TextView statusText;
    public Button evaluationButton;
    public Button recordButton;
    public Button infoButton;

    /*constructor*/
    public SessionViewHolder(SessionHistoryAdapter adapter, View view) {
        // super(view) must come first, because it stores the row as itemView for RecyclerView.
        super(view);
        this.adapter = adapter;

        this.sessionView = view;
        // Each cast must match the widget type in the row layout, or the constructor throws
        // ClassCastException. A missing id makes findViewById return null, and the adapter then
        // fails on the first bind that uses that field.
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeRoot);
        timelineImage = (ImageView) view.findViewById(R.id.imageTimeline);
        dateText = (TextView) view.findViewById(R.id.textDate);
        contentLayout = (RelativeLayout) view.findViewById(R.id.relativeContent);
        titleText = (TextView) view.findViewById(R.id.textTitle);
        subTitleText = (TextView) view.findViewById(R.id.textSubTitle);
        timeText = (TextView) view.findViewById(R.id.textTime);
        typeText = (TextView) view.findViewById(R.id.textType);
        consultantText = (TextView) view.findViewById(R.id.textConsultant);
        statusText = (TextView) view.findViewById(R.id.textStatus);
        evaluationButton = (Button) view.findViewById(R.id.buttonSessionEvaluation);
        recordButton = (Button) view.findViewById(R.id.buttonSessionRecord);
        infoButton = (Button) view.findViewById(R.id.buttonSessionInfo);

        // This runs in the constructor, so each holder gets its ripple once rather than on every
        // rebind. The click listeners themselves are attached by the adapter on each bind.
        adapter.fragment.getBaseActivity().setMaterialRippleLayout(contentLayout);
        adapter.fragment.getBaseActivity().setMaterialRippleLayout(evaluationButton);
        adapter.fragment.getBaseActivity().setMaterialRippleLayout(recordButton);
        adapter.fragment.getBaseActivity().setMaterialRippleLayout(infoButton);
    }


}

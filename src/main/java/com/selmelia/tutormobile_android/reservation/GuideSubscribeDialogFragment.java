/*
 * Shows a full-screen guide dialog: it inflates one fixed layout and hands the whole inflated view
 * to the base class as its background view, with no other wiring.
 */
package com.selmelia.tutormobile_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.vipabc.vipmobile.R;

public class GuideSubscribeDialogFragment extends BaseFullScreenFragment{




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialogfragment_guide_subscribe, container, false);

        setupViews(v);

        return v;
    }

    private void setupViews(View view) {
        setBackgroundView(view);
    }
}

/*
 * Broadcasts an UPDATE_STATUS intent that carries the fragment's sessionSn as the SESSION_SN
 * extra, then hides the keyboard and dismisses the fragment.
 */
package com.selmelia.tutormobile_android.feedback;

import android.content.Intent;
import android.view.View;

class UpdateStatusClickListener implements View.OnClickListener {
    final FeedbackFragment fragment;

    UpdateStatusClickListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("UPDATE_STATUS");
        intent.putExtra("SESSION_SN", fragment.sessionSn);
        fragment.getActivity().sendBroadcast(intent);

        fragment.getBaseActivity().hideKeyboard();
        fragment.dismiss();
    }
}

/*
 * Holds one language row and handles taps on its name: it updates the adapter's selection, redraws
 * the list and passes the row's code to the listener.
 */
package com.selmelia.tutormobile_android.setting.language;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.util.ClickGuard;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView nameView;
    ImageView checkedView;
    String languageCode;
    final LanguageAdapter adapter;
    public LanguageViewHolder(LanguageAdapter adapter,View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.tv_country);
        checkedView = (ImageView) itemView.findViewById(R.id.iv_checked);
        TutorMobileUtils2.applyShadow(nameView);
        nameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(ClickGuard.isRapidRepeat()){
            return;
        }
        // The tag set in bindHolder is the row position, and notifying the whole data set moves
        // the check mark. The adapter's listener must be set before any tap, since it is called
        // without a check.
        adapter.selectedIndex = (int)v.getTag();
        adapter.notifyDataSetChanged();
        adapter.listener.onLanguageSelected(languageCode);

    }
}

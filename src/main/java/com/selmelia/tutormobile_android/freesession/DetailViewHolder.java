/*
 * Holds the views of one detail-list row. The header holder keeps only the supplied view, while
 * every other row looks up its image and text views and gets a ripple on its root layout.
 */
package com.selmelia.tutormobile_android.freesession;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    public RelativeLayout rootLayout;
    public ImageView thumbImage;
    public TextView titleText;
    public TextView engTitleText;
    public TextView consultantText;

    final FreeSessionDetailAdapter adapter;

    public DetailViewHolder(FreeSessionDetailAdapter adapter, View v, int viewType) {
        super(v);
        this.adapter = adapter;
        itemView = v;

        // Type 0 is the header, built from the adapter's own header view, so all row fields stay
        // null for it and it must never be bound as a row.
        if(viewType != 0) {
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rootRelative);
            thumbImage = (ImageView)itemView.findViewById(R.id.imageThumb);
            titleText = (TextView)itemView.findViewById(R.id.textTitle);
            engTitleText = (TextView)itemView.findViewById(R.id.textEngTitle);
            consultantText = (TextView)itemView.findViewById(R.id.textConsultant);
            adapter.fragment.getBaseActivity().setMaterialRippleLayout(rootLayout);
        }
    }
}

/*
 * Binds the views of one grid cell and turns a tap on a content cell into an onItemClick on the
 * adapter's listener, passing the live adapter position.
 */
package com.selmelia.tutormobile_android.freesession;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

public class FreeSessionGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View itemView;

    public RelativeLayout rootLayout;
    public ImageView thumbImage;
    public TextView titleText;
    public TextView engTitleText;

    final FreeSessionGridAdapter adapter;

    public FreeSessionGridViewHolder(FreeSessionGridAdapter adapter, View v, int viewType) {
        super(v);
        this.adapter = adapter;
        this.itemView = v;

        // Only content cells (type 1) look up views and listen for taps; the header holder keeps
        // these fields null and ignores taps.
        if(viewType == 1) {
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.contentRelative);
            thumbImage = (ImageView)itemView.findViewById(R.id.imageThumb);
            titleText = (TextView)itemView.findViewById(R.id.textTitle);
            engTitleText = (TextView)itemView.findViewById(R.id.textEngTitle);

            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if(adapter.clickListener != null){
            // The position counts the header slot, so receivers subtract one to reach the
            // category; it is NO_POSITION (-1) if the item was removed before the tap.
            adapter.clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}

/*
 * View holder for one thumbnail that keeps the thumbnail image and its highlight bar, and attaches
 * a ThumbClickListener to the whole row so a tap anywhere on it selects that thumbnail.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vipabc.vipmobile.R;

public class ThumbHolder extends RecyclerView.ViewHolder {
    final ThumbnailAdapter adapter;
    public View rootView;
    public ImageView thumbImage = null;
    public RelativeLayout highlightLayout = null;

    public ThumbHolder(ThumbnailAdapter thumbnailAdapter, View view) {
        super(view);
        this.adapter = thumbnailAdapter;
        this.rootView = view;
        this.thumbImage = (ImageView) view.findViewById(R.id.imageViewThumb);
        // bindThumb shows or hides highlightLayout according to the adapter's currentPosition.
        this.highlightLayout = (RelativeLayout) view.findViewById(R.id.highlightRelative);
        view.setOnClickListener(new ThumbClickListener(this, thumbnailAdapter));
    }
}

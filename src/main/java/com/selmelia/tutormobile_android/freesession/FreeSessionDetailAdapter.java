/*
 * Feeds a RecyclerView with one header followed by one row per video of a category.
 * getItemViewType marks position 0 as type 0. onCreateViewHolder reuses the supplied header view
 * for that type and inflates a row layout for the rest. onBindViewHolder fills each row from the
 * video at position minus one and gives it a click listener that plays that video through the
 * shared navigator.
 */
package com.selmelia.tutormobile_android.freesession;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selmelia.tutormobile_android.SessionRoomControl;
import com.obleno.common.data.VideoCategory;
import com.vipabc.vipmobile.R;

class FreeSessionDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
    private View headerView;
    final FreeSessionDetailFragment fragment;
    /**
     * Package-visible so DetailItemClickListener can find the video for a tapped row.
     */
    VideoCategory items;

    SessionRoomControl navigator;

    public FreeSessionDetailAdapter(FreeSessionDetailFragment fragment, VideoCategory items, View headerView) {
        this.fragment = fragment;
        this.items = items;
        this.headerView = headerView;
        // Built once per adapter from the fragment's activity and shared by every row listener.
        navigator = new SessionRoomControl(fragment.getBaseActivity());
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty video list still yields a count of 1 and
        // shows the header alone.
        return items.getVideos().size() + 1;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder vh;
        if (viewType == 0) {
            vh = new DetailViewHolder(this, headerView, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_session_list, parent, false);
            vh = new DetailViewHolder(this, v, viewType);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if(position == 0) {
            type = 0;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The header holder has no text or image views, so it is skipped here.
        if(type != 0) {
            holder.titleText.setText(items.getVideos().get(position - 1).getTitleLocal());
            holder.engTitleText.setText(items.getVideos().get(position - 1).getTitleEn());
            holder.consultantText.setText(items.getVideos().get(position - 1).getConsultName());

            // Thumbnails are cached in memory and on disk, decoded with EXIF orientation and in
            // 16-bit RGB_565, and a default drawable shows while they load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(fragment.getResources().getDrawable(R.drawable.freesession_default))
                    .build();
            fragment.imageLoader.displayImage(items.getVideos().get(position - 1).getThumbnail(), holder.thumbImage, options);

            // A new listener is made on each bind with the current position, so a recycled holder
            // plays the video it was last bound to.
            holder.rootLayout.setOnClickListener(new DetailItemClickListener(this, position));
        }
    }
}

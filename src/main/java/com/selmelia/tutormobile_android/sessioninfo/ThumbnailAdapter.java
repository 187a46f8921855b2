/*
 * RecyclerView adapter for the strip of material thumbnails in the preview fragment. It keeps the
 * one highlighted index in currentPosition. The click, key and page-selection paths update it the
 * same way: redraw the old row, store the new index, redraw the new row, then scroll. bindThumb
 * then shows the highlight only on the row equal to currentPosition. Images load through the
 * fragment's imageLoader from the same MaterialInfo URL list the pager uses, so thumbnail i
 * matches page i.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obleno.common.data.MaterialInfo;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

class ThumbnailAdapter extends RecyclerView.Adapter {
    final MaterialPreviewFragment fragment;
    private MaterialInfo materials;
    /**
     * Set only in onAttachedToRecyclerView, and selectPage dereferences it, so selectPage must not
     * run before the adapter is attached.
     */
    private RecyclerView recyclerView;
    /**
     * Highlighted index, also written directly by ThumbClickListener. It starts at 0, so the first
     * thumbnail is highlighted until something changes it.
     */
    int currentPosition = 0;

    public ThumbnailAdapter(MaterialPreviewFragment materialPreviewFragment, MaterialInfo materialInfo) {
        this.fragment = materialPreviewFragment;
        this.materials = materialInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateThumbHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder returns only ThumbHolder instances.
        bindThumb((ThumbHolder) holder, i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Key handling is set on the RecyclerView itself, so each attach replaces any earlier
        // listener on it.
        this.recyclerView.setOnKeyListener(new ThumbKeyListener(this, recyclerView));
    }

    /**
     * Moves the highlight to a page index and scrolls it into view, with no range check, unlike
     * moveSelection.
     */
    public void selectPage(int position) {
        notifyItemChanged(this.currentPosition);
        this.currentPosition = position;
        notifyItemChanged(this.currentPosition);
        this.recyclerView.getLayoutManager().scrollToPosition(this.currentPosition);
    }

    /**
     * Moves the selection by step and returns whether it moved. For example, with 5 items and
     * currentPosition 4, step +1 gives 5, which is not below getItemCount(), so it returns false
     * and nothing changes, while step -1 gives 3 and succeeds.
     */
    boolean moveSelection(RecyclerView.LayoutManager layoutManager, int step) {
        int position = this.currentPosition + step;
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        notifyItemChanged(this.currentPosition);
        this.currentPosition = position;
        notifyItemChanged(this.currentPosition);
        layoutManager.scrollToPosition(this.currentPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        // Same count MaterialPagerAdapter reports, which keeps thumbnails and pages one-to-one.
        return this.materials.getMaterialNum();
    }

    public ThumbHolder inflateThumbHolder(ViewGroup viewGroup, int i) {
        return new ThumbHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_material_thumb, viewGroup, false));
    }

    /**
     * Each bind resets the image and both layout params, because a recycled holder may still carry
     * the sizes of a first, last or middle row.
     */
    public void bindThumb(ThumbHolder thumbHolder, int i) {
        this.fragment.imageLoader.displayImage(this.materials.getMaterialUrl().get(i), thumbHolder.thumbImage);
        // INVISIBLE rather than GONE keeps the bar's space, so rows keep their height when the
        // selection moves.
        thumbHolder.highlightLayout.setVisibility(this.currentPosition == i ? View.VISIBLE : View.INVISIBLE);
        // The first and last thumbnails get a wider outer margin
        if (i == 0) {
            // The thumbnail is 120×90 dp on tablets and 67×50 dp otherwise, converted to pixels
            // and truncated to int, with a top margin of 10 dp on tablets and 5 dp otherwise.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 120.0f : 67.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 90.0f : 50.0f, this.fragment.getActivity()));
            // First row: 9 dp on the outer left side, 6 dp on the right.
            layoutParams.setMargins((int) TutorMobileUtils2.dpToPx(9.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 10.0f : 5.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(6.0f, this.fragment.getActivity()), 0);
            thumbHolder.thumbImage.setLayoutParams(layoutParams);
            // The highlight bar is as wide as the thumbnail and 3 dp tall, with a bottom margin of
            // 7 dp on tablets and 2 dp otherwise.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(!TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 67.0f : 120.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(3.0f, this.fragment.getActivity()));
            layoutParams2.setMargins((int) TutorMobileUtils2.dpToPx(9.0f, this.fragment.getActivity()), 0, (int) TutorMobileUtils2.dpToPx(6.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 7.0f : 2.0f, this.fragment.getActivity()));
            thumbHolder.highlightLayout.setLayoutParams(layoutParams2);
        } else if (i == getItemCount() - 1) {
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 120.0f : 67.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 90.0f : 50.0f, this.fragment.getActivity()));
            // Mirrors the first row, with 6 dp on the left and 9 dp on the outer right side.
            layoutParams3.setMargins((int) TutorMobileUtils2.dpToPx(6.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 10.0f : 5.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(9.0f, this.fragment.getActivity()), 0);
            thumbHolder.thumbImage.setLayoutParams(layoutParams3);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(!TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 67.0f : 120.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(3.0f, this.fragment.getActivity()));
            layoutParams4.setMargins((int) TutorMobileUtils2.dpToPx(6.0f, this.fragment.getActivity()), 0, (int) TutorMobileUtils2.dpToPx(9.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 7.0f : 2.0f, this.fragment.getActivity()));
            thumbHolder.highlightLayout.setLayoutParams(layoutParams4);
        } else {
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 120.0f : 67.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 90.0f : 50.0f, this.fragment.getActivity()));
            // Middle rows use 5 dp on both sides, so two middle thumbnails sit 10 dp apart, while
            // the gap between the first and second thumbnail is 6 + 5 = 11 dp.
            layoutParams5.setMargins((int) TutorMobileUtils2.dpToPx(5.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 10.0f : 5.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(5.0f, this.fragment.getActivity()), 0);
            thumbHolder.thumbImage.setLayoutParams(layoutParams5);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(!TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 67.0f : 120.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(3.0f, this.fragment.getActivity()));
            layoutParams6.setMargins((int) TutorMobileUtils2.dpToPx(5.0f, this.fragment.getActivity()), 0, (int) TutorMobileUtils2.dpToPx(5.0f, this.fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(this.fragment.getActivity()) ? 7.0f : 2.0f, this.fragment.getActivity()));
            thumbHolder.highlightLayout.setLayoutParams(layoutParams6);
        }
    }
}

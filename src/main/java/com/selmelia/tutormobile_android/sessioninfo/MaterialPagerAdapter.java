/*
 * Pager adapter that shows one zoomable PhotoView page per material image. Each page is inflated
 * from item_material_preview and loaded through the fragment's shared imageLoader with a
 * PhotoLoadListener. Each page also gets a PhotoTapListener that switches full-screen mode.
 * getCount and the URL list both come from the same MaterialInfo, so each index i below the count
 * must be valid in getMaterialUrl().
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obleno.common.data.MaterialInfo;
import com.vipabc.vipmobile.R;

import uk.co.senab.photoview.PhotoView;

class MaterialPagerAdapter extends PagerAdapter {
    final MaterialPreviewFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    private MaterialInfo materials;

    public MaterialPagerAdapter(MaterialPreviewFragment materialPreviewFragment, Context context, MaterialInfo materialInfo) {
        this.fragment = materialPreviewFragment;
        this.materials = materialInfo;
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.materials.getMaterialNum();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.item_material_preview, viewGroup, false);
        PhotoView photoView = (PhotoView) inflate.findViewById(R.id.photoView);
        this.fragment.imageLoader.displayImage(this.materials.getMaterialUrl().get(i), photoView, new PhotoLoadListener(this, photoView));
        photoView.setOnPhotoTapListener(new PhotoTapListener(this));
        // The page is added to the container by hand and returned as its key, so isViewFromObject
        // can match it by identity.
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The cast to RelativeLayout assumes the item layout's root is a RelativeLayout, and any
        // other root type would throw here and in isViewFromObject.
        viewGroup.removeView((RelativeLayout) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == ((RelativeLayout) obj);
    }
}

package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Bitmap;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

class PhotoLoadListener implements com.h.a.b.f.a_2 {
    final MaterialPagerAdapter adapter;
    final PhotoView photoView;

    PhotoLoadListener(MaterialPagerAdapter materialPagerAdapter, PhotoView photoView) {
        this.adapter = materialPagerAdapter;
        this.photoView = photoView;
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view) {
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view, com.h.a.b.a.b_2 error) {
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view, Bitmap bitmap) {
        // Skips the bitmap unless fragment.isAdded() is true, as the guard here shows.
        if (this.adapter.fragment.isAdded()) {
            this.photoView.setImageBitmap(bitmap);
        }
    }

    @Override // com.h.a.b.f.a_2
    public void b(String str, View view) {
    }
}

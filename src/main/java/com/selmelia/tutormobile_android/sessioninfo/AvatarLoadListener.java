package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Bitmap;
import android.view.View;

import com.selmelia.tutormobile_android.util.BlurUtils;

class AvatarLoadListener implements com.h.a.b.f.a_2 {
    final SessionInfoFragment fragment;

    AvatarLoadListener(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view) {
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view, com.h.a.b.a.b_2 error) {
    }

    @Override // com.h.a.b.f.a_2
    public void a(String str, View view, Bitmap bitmap) {
        // Shows the loaded image blurred with radius 3 instead of the original bitmap.
        this.fragment.materialImageView.setImageBitmap(BlurUtils.fastBlur(bitmap, 3, true));
    }

    @Override // com.h.a.b.f.a_2
    public void b(String str, View view) {
    }
}

/*
 * Parcel factory for SubscribeClassDetailData: createFromParcel calls the protected Parcel
 * constructor, which is reachable from here because both classes share a package.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscribeClassDetailCreator implements Parcelable.Creator {
    @Override
    public SubscribeClassDetailData createFromParcel(Parcel source) {
        return createDetail(source);
    }

    /**
     * Returns a typed array of size entries, each null.
     */
    @Override
    public SubscribeClassDetailData[] newArray(int size) {
        return createDetailArray(size);
    }

    public SubscribeClassDetailData createDetail(Parcel in) {
        return new SubscribeClassDetailData(in);
    }

    public SubscribeClassDetailData[] createDetailArray(int size)
    {
        return new SubscribeClassDetailData[size];
    }
}

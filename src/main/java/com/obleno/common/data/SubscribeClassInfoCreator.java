package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator for SubscribeClassInfoData; newArray returns Object[] backed by a typed array.
 */
final class SubscribeClassInfoCreator implements Parcelable.Creator {
    @Override
    public SubscribeClassInfoData createFromParcel(Parcel source) {
        return createInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createInfoArray(size);
    }

    public SubscribeClassInfoData createInfo(Parcel in) {
        return new SubscribeClassInfoData(in);
    }

    public SubscribeClassInfoData[] createInfoArray(int size)
    {
        return new SubscribeClassInfoData[size];
    }
}

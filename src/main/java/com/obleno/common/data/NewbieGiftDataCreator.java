/*
 * Parcel factory for NewbieGiftData: createFromParcel builds one instance from the Parcel, and
 * newArray allocates a typed array of the requested size.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Creator type, so newArray is declared as Object[] although it returns a
 * NewbieGiftData array.
 */
final class NewbieGiftDataCreator implements Parcelable.Creator {
    @Override
    public NewbieGiftData createFromParcel(Parcel source) {
        return createGift(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createGiftArray(size);
    }

    public NewbieGiftData createGift(Parcel in) {
        return new NewbieGiftData(in);
    }

    public NewbieGiftData[] createGiftArray(int size) {
        return new NewbieGiftData[size];
    }
}

/*
 * Carries gift text in plain and local variants plus an isNewbie flag through an Android Parcel.
 * Instances are rebuilt by CREATOR, which calls the protected Parcel constructor; field order
 * there must match writeToParcel.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NewbieGiftData implements Parcelable {

    private String psContext;
    private String context;
    private String title;
    private String titleLocal;
    private String contextLocal;

    private boolean isNewbie;

    /**
     * Leaves every field at its default: null strings and false.
     */
    public NewbieGiftData() {
    }

    public String getContextLocal() {
        return contextLocal;
    }

    public String getTitleLocal() {
        return titleLocal;
    }

    public boolean isNewbie() {
        return isNewbie;
    }

    protected NewbieGiftData(Parcel in) {
        psContext = in.readString();
        context = in.readString();
        title = in.readString();
        titleLocal = in.readString();
        contextLocal = in.readString();
        // The flag is stored as an int; only exactly 1 reads back as true.
        isNewbie = in.readInt()==1;
    }

    /**
     * Delegates to NewbieGiftDataCreator, which reaches the protected constructor because it is in
     * the same package.
     */
    public static final Creator<NewbieGiftData> CREATOR = new NewbieGiftDataCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(psContext);
        dest.writeString(context);
        dest.writeString(title);
        dest.writeString(titleLocal);
        dest.writeString(contextLocal);
        dest.writeInt(isNewbie?1:0);
    }
}

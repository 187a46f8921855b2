/*
 * Carries one class detail (titles, descriptions, material, consultant, level, lobby ids and a
 * level-match flag) through an Android Parcel. The Parcel constructor is the only declared
 * constructor, CREATOR rebuilds instances with it, and its read order must mirror writeToParcel
 * exactly.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeClassDetailData implements Parcelable {

    private String titleEN;
    private String description;
    private String title;
    private String materialImage;
    private String consultant;
    private  String materialSn;
    private String level;
    private int consultantSn;
    private String consultantImage;
    private String lobbyType;
    private String titleLocal;
    private String descriptionLocal;
    private int lobbySn;
    private boolean isClientLevelMatched;


    /**
     * Read order follows writeToParcel, not field declaration order: descriptionLocal, then
     * titleLocal, then lobbyType, though the fields are declared the other way round. Reordering
     * either side alone shifts every later value into the wrong field.
     */
    protected SubscribeClassDetailData(Parcel in) {
        titleEN = in.readString();
        description = in.readString();
        title = in.readString();
        materialImage = in.readString();
        consultant = in.readString();
        materialSn = in.readString();
        level = in.readString();
        consultantSn = in.readInt();
        consultantImage = in.readString();
        descriptionLocal = in.readString();
        titleLocal = in.readString();
        lobbyType = in.readString();
        lobbySn = in.readInt();
        // The flag is sent as an int; only exactly 1 reads back as true.
        isClientLevelMatched = in.readInt()==1;
    }

    public static final Creator<SubscribeClassDetailData> CREATOR = new SubscribeClassDetailCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleEN);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(materialImage);
        dest.writeString(consultant);
        dest.writeString(materialSn);
        dest.writeString(level);
        // The two int ids sit between strings, so their positions must stay the same on both
        // sides.
        dest.writeInt(consultantSn);
        dest.writeString(consultantImage);
        dest.writeString(descriptionLocal);
        dest.writeString(titleLocal);
        dest.writeString(lobbyType);
        dest.writeInt(lobbySn);
        dest.writeInt(isClientLevelMatched?1:0);
    }

    public String getConsultant() {
        return consultant;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public String getDescriptionLocal() {
        return descriptionLocal;
    }

    public String getTitleLocal() {
        return titleLocal;
    }

    public String getMaterialImage() {
        return materialImage;
    }

    public String getLevel() {
        return level;
    }

    public int getConsultantSn() {
        return consultantSn;
    }

    public String getConsultantImage() {
        return consultantImage;
    }

    public int getLobbySn() {
        return lobbySn;
    }
}

/*
 * Parcelable summary of one subscribed class: points, start and end times, type, status and a
 * nested SubscribeClassDetailData. Gson fills it through the @SerializedName keys, and the Parcel
 * constructor mirrors writeToParcel. isSameClass compares two instances by time, type and lobby.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public  class SubscribeClassInfoData implements Parcelable {

    public SubscribeClassInfoData() {
    }

    /**
     * Reads in the order writeToParcel writes: double, two longs, two ints, then the nested
     * detail.
     */
    protected SubscribeClassInfoData(Parcel in) {
        usePoints = in.readDouble();
        startTime = in.readLong();
        endTime = in.readLong();
        sessionType = in.readInt();
        sessionStatus = in.readInt();
        // Uses the detail class's own class loader so the nested object can be found and rebuilt;
        // a detail written as null reads back as null.
        classDetail = in.readParcelable(SubscribeClassDetailData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(usePoints);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(sessionType);
        dest.writeInt(sessionStatus);
        dest.writeParcelable(classDetail,flags);
    }

    public static final Creator<SubscribeClassInfoData> CREATOR = new SubscribeClassInfoCreator();

    /**
     * Each key equals its field name, so the JSON key stays fixed even if the field is renamed.
     */
    @SerializedName("usePoints")
    private double usePoints;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("sessionType")
    private int sessionType;
    @SerializedName("sessionStatus")
    private int sessionStatus;

    public double getUsePoints() {
        return usePoints;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public SubscribeClassDetailData getClassDetail() {
        return classDetail;
    }

    @SerializedName("classDetail")
    private SubscribeClassDetailData classDetail;


    /**
     * Both arguments must be non-null. Start time and type must match; lobbySn is compared only
     * when both details exist. E.g. start 1000, type 80, no detail versus start 1000, type 80,
     * lobby 7 gives true.
     */
    public static boolean isSameClass(SubscribeClassInfoData a, SubscribeClassInfoData b)
    {
        return a.getStartTime() == b.getStartTime() && a.getSessionType() == b.getSessionType()
                &&
                (            a.getClassDetail()==null  ||
                            b.getClassDetail()==null    ||
                            a.getClassDetail().getLobbySn() == b.getClassDetail().getLobbySn()
                );

    }
}

/*
 * Carries an error code and description, a success count, a success flag, a start time and three
 * message strings through an Android Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order, and the static CREATOR is the factory the framework uses to rebuild
 * instances.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassResultData implements Parcelable{

    private String errorCode;
    private String successCount;
    private boolean isSuccess;
    private String errorDesc;
    private long startTime;
    private String message;
    private String customMsg;

    private String customMsgLocal;

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCustomMsgLocal() {
        return customMsgLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(successCount);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte)(isSuccess?1:0));
        dest.writeString(errorDesc);
        dest.writeLong(startTime);
        dest.writeString(message);
        dest.writeString(customMsg);
        dest.writeString(customMsgLocal);



    }
    public static final Creator<ClassResultData> CREATOR = new ClassResultCreator();
    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field has to be inserted
     * at the same position in both, or every later value is read into the wrong field.
     */
    protected ClassResultData(Parcel in) {
        errorCode = in.readString();
        successCount = in.readString();
        isSuccess = in.readByte()!=0;
        errorDesc = in.readString();
        startTime = in.readLong();
        message = in.readString();
        customMsg = in.readString();
        customMsgLocal = in.readString();
    }
}

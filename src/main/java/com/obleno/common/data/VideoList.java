/*
 * Serializable holder for a video count and a list of ClassSessionInfo.
 */
package com.obleno.common.data;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoList implements Serializable {
    /**
     * Stored apart from the list; it is not derived from the list size.
     */
    private int videoCount;

    private  ArrayList<ClassSessionInfo> videoInfo;

    public int getVideoCount() {
        return videoCount;
    }

    public ArrayList<ClassSessionInfo> getVideoInfo() {
        return videoInfo;
    }

    /**
     * Replaces the list but leaves videoCount unchanged.
     */
    public void setVideoInfo(ArrayList<ClassSessionInfo> videoInfo) {
        this.videoInfo = videoInfo;
    }
}

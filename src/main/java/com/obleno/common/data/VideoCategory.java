/*
 * Video category with its VideoInfo list and viewing limits. The per-video and per-day limits
 * start at -1 until set from data.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class VideoCategory {
    private String category;

    private String limitation;
    private int limitationInOneVideo = -1;
    private int limitationInOneDay = -1;

    private ArrayList<VideoInfo> videos;

    public ArrayList<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoInfo> videos) {
        this.videos = videos;
    }
}

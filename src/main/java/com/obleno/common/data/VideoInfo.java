/*
 * Metadata for one video: file name, local and English titles, thumbnail, intro texts, teacher
 * name and photo, and a creation time held as a long. Getters cover only the teacher name, titles,
 * thumbnail and file name.
 */
package com.obleno.common.data;

public class VideoInfo {
    private String filename;
    private String title;
    private long createAt;
    private String thumbnail;
    private String titleLocal;
    private String titleEn;
    private String intro;
    private String introLocal;
    private String consultName;
    private String consultPhoto;

    public String getConsultName() {
        return consultName;
    }


    public String getTitleLocal() {
        return titleLocal;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFilename() {
        return filename;
    }
}

/*
 * Serializable category record holding an index, a colour code, banner and icon URLs and titles.
 * It has read-only getters and no setters, so values come in only through serialization or
 * reflection.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class CategoryInfo implements Serializable{


    public int getIndex() {
        return index;
    }
    public String getTitleLocal() {
        return titleLocal;
    }
    public String getTitleEn() {
        return titleEn;
    }

    public String getTextColorCode() {
        return textColorCode;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    private int index;
    private String textColorCode;
    private String bannerUrl;
    private String iconUrl;
    private String title;
    private String titleLocal;

    private String titleEn;
}

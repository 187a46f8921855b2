/*
 * Serializable banner data: an image URL, a background colour code and a list of CategoryInfo
 * entries. The colour code has no getter.
 */
package com.obleno.common.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionBanner implements Serializable{


    public ArrayList<CategoryInfo> getCategoryInfo() {
        return categoryInfo;
    }

    public String getSessionBannerUrl() {
        return sessionBannerUrl;
    }


    private String sessionBannerUrl;
    private String bgColorCode;
    private ArrayList<CategoryInfo> categoryInfo;
}

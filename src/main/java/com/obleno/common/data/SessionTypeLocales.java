/*
 * Pairs two SessionTypeNames tables, one under locale and one under en, with getters and setters
 * for each.
 */
package com.obleno.common.data;

public class SessionTypeLocales {

    private SessionTypeNames locale;
    private SessionTypeNames en;


    public SessionTypeNames getLocale() {
        return locale;
    }

    public void setLocale(SessionTypeNames locale) {
        this.locale = locale;
    }

    public SessionTypeNames getEn() {
        return en;
    }

    public void setEn(SessionTypeNames en) {
        this.en = en;
    }
}

/*
 * Holds booking settings: the maximum number of reservations and session type names per language.
 * parseReservation reads maxReservation with org.json. It then converts each entry of the "lang"
 * object to SessionTypeNames with Gson, keeping the "en" and "local" ones in a SessionTypeLocales.
 * Two static helpers supply the device language tag and the key used for local names.
 */
package com.obleno.common.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationConfig {
    public ReservationConfig() {
    }

    public static final String LANG_EN = "en";
    public static final String LANG_LOCAL = "local";
    private int maxReservation;
    @SerializedName(value = "lang")
    private SessionTypeLocales langData;

    public int getMaxReservation() {
        return maxReservation;
    }

    public void setMaxReservation(int maxReservation) {
        this.maxReservation = maxReservation;
    }

    public SessionTypeLocales getLangData() {
        return langData;
    }

    public void setLangData(SessionTypeLocales langData) {
        this.langData = langData;
    }

    /**
     * Returns the bare language for English and language-country otherwise. For example, any
     * English locale gives "en" and Chinese in Taiwan gives "zh-TW". A non-English locale with no
     * country gives a trailing dash, as in "zh-".
     */
    public static String getLanguageTag() {
        String languageTag = Locale.getDefault().getLanguage();

        if (!languageTag.equalsIgnoreCase("en")) {
            languageTag += "-" + Locale.getDefault().getCountry();
        }

        return languageTag;
    }

    public static String getLocalLanguageKey() {
        return LANG_LOCAL;
    }


    /**
     * Never returns null; on bad JSON the partly filled config comes back and maxReservation
     * defaults to 0. A missing "lang" object gives empty language data.
     */
    public static ReservationConfig parseReservation(String json) {
        ReservationConfig reservationConfig = new ReservationConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when the key is absent or its value cannot be read as a number. A
            // string like "5" is converted to 5.
            reservationConfig.setMaxReservation(jsonObject.optInt("maxReservation", 0));

            SessionTypeLocales languageSet = new SessionTypeLocales();
            Gson nGson = new Gson();

            JSONObject langNode = jsonObject.optJSONObject("lang");
            if (langNode == null) {
                langNode = new JSONObject();
            }

            Iterator<String> keys = langNode.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString returns the entry as text, and a nested object comes back as its JSON
                // form, which Gson then parses. Keys other than "en" and "local" are parsed and
                // then dropped.
                SessionTypeNames data = nGson.fromJson((langNode.getString(key)), SessionTypeNames.class);
                if (LANG_EN.equals(key)) {
                    languageSet.setEn(data);
                } else if (LANG_LOCAL.equals(key)) {
                    languageSet.setLocale(data);
                }
            }
            reservationConfig.setLangData(languageSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reservationConfig;
    }


}

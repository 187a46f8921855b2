/*
 * Requests a vocabulary preview for a material and word count from vocabulary/1/preview. The reply
 * is parsed through VocabularyResultType into an ArrayList of DictionaryEntry. The client id and
 * token are read from the stored account.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.j.a.VersionedApiTask;
import com.j.b.Logger;
import com.obleno.common.data.DictionaryEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VocabularyPreviewTask extends VersionedApiTask {
    private final String tag = "VocabularyPreviewTask";
    private ArrayList<DictionaryEntry> words;

    public VocabularyPreviewTask(Context pContext) {
        super(pContext);
        setUrl(mobileApi.getBaseUrl() + "vocabulary/1/preview");
    }

    public void buildParams(String materialSn, String wordCount) {
        addParam("clientSn", mobileApi.getUserInfo().clientSn);
        addParam("materialSn", materialSn);
        addParam("brandId", mobileApi.getBrandId());
        // wordCount is passed on as the string the caller gives.
        addParam("wordCount", wordCount);
        addParam("token", mobileApi.getUserInfo().token);
        addParam("lang", mobileApi.getLanguageCode());
    }

    @Override
    public Object handleResponse(Object pResponseData) {
        try {
            Gson gson = new Gson();
            Type type = new VocabularyResultType(this).getType();
            // The cast holds because the TypeToken names ArrayList<DictionaryEntry>, which makes
            // Gson build that exact list type.
            words = (ArrayList<DictionaryEntry>) gson.fromJson(pResponseData.toString(), type);
            // A null reply or a parse error ends in the catch and returns null.
            return words;
        } catch (Exception e) {
            Logger.error(tag, "Vocabulary preview parse error:" + e);
        }

        return null;
    }
}

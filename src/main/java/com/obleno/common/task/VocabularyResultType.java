/*
 * A Gson TypeToken that keeps the element type ArrayList<DictionaryEntry> for
 * VocabularyPreviewTask's reply.
 */
package com.obleno.common.task;

import com.google.gson.reflect.TypeToken;
import com.obleno.common.data.DictionaryEntry;

import java.util.ArrayList;

class VocabularyResultType extends TypeToken<ArrayList<DictionaryEntry>> {
    final VocabularyPreviewTask owner;

    VocabularyResultType(VocabularyPreviewTask pOwner) {
        owner = pOwner;
    }
}

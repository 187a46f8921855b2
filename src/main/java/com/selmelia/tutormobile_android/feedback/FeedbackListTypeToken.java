/*
 * Gson type token that captures ArrayList<FeedbackQuestion> so Gson can deserialize that generic
 * list; the fragment reference is only stored.
 */
package com.selmelia.tutormobile_android.feedback;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class FeedbackListTypeToken extends TypeToken<ArrayList<FeedbackQuestion>> {
    final ReadFeedbackFragment fragment;

    FeedbackListTypeToken(ReadFeedbackFragment fragment) {
        this.fragment = fragment;
    }
}

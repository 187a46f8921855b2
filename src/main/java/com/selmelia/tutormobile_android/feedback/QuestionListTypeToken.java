/*
 * Subclasses Gson's TypeToken so that getType() yields the full generic type
 * ArrayList<FeedbackQuestion>.
 */
package com.selmelia.tutormobile_android.feedback;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class QuestionListTypeToken extends TypeToken<ArrayList<FeedbackQuestion>> {
    final FeedbackFragment fragment;

    QuestionListTypeToken(FeedbackFragment fragment) {
        this.fragment = fragment;
    }
}

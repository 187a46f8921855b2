/*
 * Serializable feedback holding a per-skill FeedbackScore and a free-text message, both read
 * through getters.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class FeedbackInfo implements Serializable {


    public FeedbackScore getFeedbackScore() {
        return FeedbackScore;
    }

    public String getFeedbackMsg() {
        return FeedbackMSG;
    }

    private FeedbackScore FeedbackScore;
    private String FeedbackMSG;
}

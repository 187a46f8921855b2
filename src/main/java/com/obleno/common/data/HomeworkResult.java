/*
 * Homework result with the fields of HomeworkRecord except SessionSn; only the string score and
 * the question list are readable.
 */
package com.obleno.common.data;

import java.util.List;

public class HomeworkResult {

    private int HomeworkSn;
    private int BookingRecordSn;
    private String CreatedTime;
    private int MaterialSn;
    private String Score;
    private int Valid;
    private List<HomeworkQuestion> Questions;

    public String getScore() {
        return Score;
    }

    public List<HomeworkQuestion> getQuestions() {
        return Questions;
    }

}

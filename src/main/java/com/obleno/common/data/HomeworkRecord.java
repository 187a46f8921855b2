/*
 * Holds one homework record: ids, creation time, session id, a score kept as a string, a validity
 * int and the list of its questions.
 */
package com.obleno.common.data;

import java.util.List;

public class HomeworkRecord {

    /**
     * Same values that HomeworkQuestion.initQuestionSelected branches on for its QuestionTypeId.
     */
    public static final int QUESTION_TYPE_ONE = 1;
    public static final int QUESTION_TYPE_TWO = 2;

    private int HomeworkSn;
    private int BookingRecordSn;
    private String CreatedTime;
    private int MaterialSn;
    private String SessionSn;
    private String Score;
    private int Valid;
    private List<HomeworkQuestion> Questions;

    public String getScore() {
        return Score;
    }

    public int getHomeworkSn() {
        return HomeworkSn;
    }

    public List<HomeworkQuestion> getQuestions() {
        return Questions;
    }

}

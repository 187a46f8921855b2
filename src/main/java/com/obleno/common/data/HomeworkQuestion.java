/*
 * Holds one homework question with its text, definitions, type id, option list and answers, plus a
 * list of per-slot selection flags. getQuestionSelected returns null until initQuestionSelected or
 * setQuestionSelected fills that list.
 */
package com.obleno.common.data;

import java.util.ArrayList;
import java.util.List;

public class HomeworkQuestion {
    private int sn;

    private int QuestionSn;
    private String Question;
    private String Definition;
    private String RandomDefinition;
    private int QuestionTypeId;
    private List<String> QuestionSelect;
    private String QuestionAnswer;
    private int QuestionNumber;
    private String HomeworkAnswer;

    private boolean isSelect;
    private List<Boolean> QuestionSelected;

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Builds the flag list only while it is still null, so later calls keep earlier selections.
     * Type 1 gets one false per option and ignores num, e.g. four options give four falses; type 2
     * gets num falses, none when num is 0 or less. Any other type, or type 1 with null options,
     * leaves the list null.
     */
    public void initQuestionSelected(int num) {
        if(QuestionTypeId == 1){//选择
            if (QuestionSelect != null && QuestionSelected == null) {
                QuestionSelected = new ArrayList<>();
                for (String aQuestionSelect : QuestionSelect) {
                    QuestionSelected.add(false);
                }
           }
        } else if (QuestionTypeId == 2){// 输入填空
            if (QuestionSelected == null){
                QuestionSelected = new ArrayList<>();
                for (int i = 0 ; i < num ; i++){
                    QuestionSelected.add(false);
                }
            }
        }

    }

    public int getQuestionNumber() {
        return QuestionNumber;
    }

    public String getRandomDefinition() {
        return RandomDefinition;
    }

    public String getQuestion() {
        return Question;
    }

    public int getQuestionTypeId() {
        return QuestionTypeId;
    }

    public String getQuestionAnswer() {
        return QuestionAnswer;
    }

    public String getHomeworkAnswer() {
        return HomeworkAnswer;
    }

    public List<String> getQuestionSelect() {
        return QuestionSelect;
    }

    public List<Boolean> getQuestionSelected() {
        return QuestionSelected;
    }

    public void setQuestionSelected(List<Boolean> questionSelected) {
        QuestionSelected = questionSelected;
    }


}

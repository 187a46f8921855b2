/*
 * Shows a scored homework as a RecyclerView list for HomeworkFragment. Every row is read from the
 * homework record or, when that is null, from the session result. The constructor gathers the
 * type-2 questions once into questions and questionCount. Binding then uses them both for the
 * lettered definition panel and for the number of letter options on rows that are not type 1. Each
 * bind shows the header on row 0, shows the definition panel where the question type changes from
 * the row above, and sets checkbox images by comparing the user's answer with the correct one.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obleno.common.data.HomeworkQuestion;
import com.obleno.common.data.HomeworkRecord;
import com.obleno.common.data.HomeworkResult;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

/**
 * Lists one row per question of the record; the lettered-definition panel is built only from the
 * type-2 questions.
 */
class ScoredHomeworkAdapter extends RecyclerView.Adapter {
    /**
     * Its activity is the context that inflates the definition and option rows.
     */
    final HomeworkFragment fragment;
    /**
     * Takes precedence: whenever it is non-null, sessionData is never read.
     */
    private HomeworkRecord homeworkData;
    private HomeworkResult sessionData;
    /**
     * Equals questions.size(); it sets how many lettered options each row shows.
     */
    private int questionCount = 0;
    /**
     * Holds the type-2 questions in source order. Entry k supplies the definition shown beside
     * letter 'A' + k.
     */
    private ArrayList<HomeworkQuestion> questions = new ArrayList<>();

    /**
     * If homeworkRecord is null, sessionResultData must be non-null, since every lookup then goes
     * through it.
     */
    public ScoredHomeworkAdapter(HomeworkFragment fragment, HomeworkRecord homeworkRecord, HomeworkResult sessionResultData) {
        this.fragment = fragment;
        this.homeworkData = homeworkRecord;
        this.sessionData = sessionResultData;
        // Questions of type 2 are collected so they can be listed with letters A, B, C...
        if (this.homeworkData == null) {
            // Example: question types 1, 2, 2, 1, 2 leave three entries here and a questionCount
            // of 3, so the letters run from A to C.
            for (HomeworkQuestion homeworkQuestion : sessionResultData.getQuestions()) {
                if (homeworkQuestion.getQuestionTypeId() == 2) {
                    this.questions.add(homeworkQuestion);
                    this.questionCount++;
                }
            }
            // Returns so that the record, which is null on this path, is not scanned.
            return;
        }
        for (HomeworkQuestion homeworkQuestion2 : this.homeworkData.getQuestions()) {
            if (homeworkQuestion2.getQuestionTypeId() == 2) {
                this.questions.add(homeworkQuestion2);
                this.questionCount++;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is passed on but not used, so every row has the same layout.
        return inflateItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because inflateItemHolder always creates a HomeworkHolder.
        bindHomeworkItem((HomeworkHolder) holder, i);
    }

    @Override
    public long getItemId(int i) {
        // The ids are the positions themselves.
        return i;
    }

    @Override
    public int getItemCount() {
        // Must use the same list as bindHomeworkItem, or positions would point past the end of the
        // list being read.
        return this.homeworkData == null ? this.sessionData.getQuestions().size() : this.homeworkData.getQuestions().size();
    }

    public HomeworkHolder inflateItemHolder(ViewGroup viewGroup, int i) {
        // With attachToRoot false, the row takes its layout params from the parent but is added to
        // it by the RecyclerView, not here.
        return new HomeworkHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_session_homework, viewGroup, false));
    }

    /**
     * Holders are recycled, so every branch sets each toggled view's visibility again instead of
     * relying on defaults.
     */
    public void bindHomeworkItem(HomeworkHolder homeworkHolder, int i) {
        // These are the row's question and the one above it, compared to find where a new question
        // type starts.
        HomeworkQuestion homeworkQuestion;
        HomeworkQuestion homeworkQuestion2;
        // Row 0 shows the title header and never the definition panel, which also keeps the i - 1
        // lookup below from reaching index -1.
        if (i == 0) {
            // Row 0 gets the title views and hides every definition view, whatever the holder
            // showed on an earlier bind.
            homeworkHolder.lineLayout.setVisibility(View.VISIBLE);
            homeworkHolder.contentLayout.setVisibility(View.VISIBLE);
            homeworkHolder.submitText.setVisibility(View.GONE);
            homeworkHolder.lineTitle.setVisibility(View.VISIBLE);
            homeworkHolder.titleText.setVisibility(View.VISIBLE);
            homeworkHolder.lineQuestionTitle.setVisibility(View.GONE);
            homeworkHolder.lineQuestionContainer.setVisibility(View.GONE);
            homeworkHolder.questionTitle.setVisibility(View.GONE);
            homeworkHolder.questionContainer.setVisibility(View.GONE);
        } else {
            // Rows after the first hide the title; the definition views are set in both branches
            // below.
            homeworkHolder.lineLayout.setVisibility(View.VISIBLE);
            homeworkHolder.contentLayout.setVisibility(View.VISIBLE);
            homeworkHolder.submitText.setVisibility(View.GONE);
            homeworkHolder.lineTitle.setVisibility(View.GONE);
            homeworkHolder.titleText.setVisibility(View.GONE);
            if (this.homeworkData == null) {
                // i is at least 1 here, so i - 1 is a valid index.
                homeworkQuestion = this.sessionData.getQuestions().get(i);
                homeworkQuestion2 = this.sessionData.getQuestions().get(i - 1);
            } else {
                homeworkQuestion = this.homeworkData.getQuestions().get(i);
                homeworkQuestion2 = this.homeworkData.getQuestions().get(i - 1);
            }
            // The first item of a new question type shows the lettered list of definitions
            if (homeworkQuestion.getQuestionTypeId() != homeworkQuestion2.getQuestionTypeId()) {
                // Fills the container only when it is empty, so a recycled holder doesn't get a
                // second copy of the definitions.
                if (homeworkHolder.questionContainer.getChildCount() == 0) {
                    homeworkHolder.lineQuestionContainer.removeAllViews();
                    homeworkHolder.questionContainer.removeAllViews();
                    // Letters come from the index: 0 gives 'A' (65), 1 gives 'B', and so on.
                    for (int i2 = 0; i2 < this.questionCount; i2++) {
                        View inflate = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.item_homework_question, (ViewGroup) null);
                        TextView textView = (TextView) inflate.findViewById(R.id.alphabetText);
                        TextView textView2 = (TextView) inflate.findViewById(R.id.questionText);
                        textView.setText(Character.toString((char) (i2 + 65)));
                        textView2.setText(this.questions.get(i2).getRandomDefinition());
                        homeworkHolder.questionContainer.addView(inflate);
                    }
                }
                // All four definition views are made visible together, undoing any GONE set by an
                // earlier bind of this holder.
                homeworkHolder.lineQuestionTitle.setVisibility(View.VISIBLE);
                homeworkHolder.lineQuestionContainer.setVisibility(View.VISIBLE);
                homeworkHolder.questionTitle.setVisibility(View.VISIBLE);
                homeworkHolder.questionContainer.setVisibility(View.VISIBLE);
                // A listener is added on every such bind and never removed, so a recycled holder
                // can end up with several.
                homeworkHolder.questionContainer.getViewTreeObserver().addOnPreDrawListener(new HeightSyncListener(this, homeworkHolder));
            } else {
                // Rows that continue the same type hide the panel again, since the holder may have
                // shown it before.
                homeworkHolder.lineQuestionTitle.setVisibility(View.GONE);
                homeworkHolder.lineQuestionContainer.setVisibility(View.GONE);
                homeworkHolder.questionTitle.setVisibility(View.GONE);
                homeworkHolder.questionContainer.setVisibility(View.GONE);
            }
        }
        // Read again for every row, row 0 included, from the same source the branches above used.
        HomeworkQuestion homeworkQuestion3 = this.homeworkData == null ? this.sessionData.getQuestions().get(i) : this.homeworkData.getQuestions().get(i);
        homeworkHolder.questionText.setText(homeworkQuestion3.getQuestion());
        // Questions marked as selected are drawn in red.
        if (homeworkQuestion3.isSelect()) {
            homeworkHolder.questionText.setTextColor(Color.RED);
        } else {
            homeworkHolder.questionText.setTextColor(Color.BLACK);
        }
        // The number text stays hidden on every row; only numberImage shows the result.
        homeworkHolder.numberText.setVisibility(View.GONE);
        // With no answer recorded, numberImage keeps whatever the recycled holder last showed.
        if (homeworkQuestion3.getHomeworkAnswer() != null) {
            // A user answer equal to the correct one shows checkbox_selected; any other answer
            // shows question_wrong.
            homeworkHolder.numberImage.setImageResource(homeworkQuestion3.getHomeworkAnswer().equals(homeworkQuestion3.getQuestionAnswer()) ? R.drawable.checkbox_selected : R.drawable.question_wrong);
        }
        // Clears options from the previous bind before new ones are added.
        homeworkHolder.selectContainer.removeAllViews();
        // Type 1 lists its own choices; a null or empty choice list leaves the option area empty.
        if (homeworkQuestion3.getQuestionTypeId() == 1) {
            // Returning here also skips the letter options below.
            if (homeworkQuestion3.getQuestionSelect() == null || homeworkQuestion3.getQuestionSelect().size() <= 0) {
                return;
            }
            // Example: with choices x, y and z, the user on y and the answer z, y shows
            // user_wrong, z shows checkbox_selected and x stays a plain checkbox.
            for (int i3 = 0; i3 < homeworkQuestion3.getQuestionSelect().size(); i3++) {
                View inflate2 = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.item_homework_selection, (ViewGroup) null);
                ImageView imageView = (ImageView) inflate2.findViewById(R.id.selectImage);
                TextView textView3 = (TextView) inflate2.findViewById(R.id.selectText);
                TextView textView4 = (TextView) inflate2.findViewById(R.id.selectTextAlpha);
                textView3.setText(homeworkQuestion3.getQuestionSelect().get(i3));
                // Every option starts unchecked, and the two tests below can only replace that
                // image.
                imageView.setImageResource(R.drawable.checkbox);
                if (homeworkQuestion3.getHomeworkAnswer() != null && homeworkQuestion3.getHomeworkAnswer().equals(homeworkQuestion3.getQuestionSelect().get(i3))) {
                    imageView.setImageResource(R.drawable.user_wrong);
                }
                // The correct choice is checked last, so when the user's answer is right, the
                // selected checkbox replaces the wrong mark.
                if (homeworkQuestion3.getQuestionAnswer().equals(homeworkQuestion3.getQuestionSelect().get(i3))) {
                    imageView.setImageResource(R.drawable.checkbox_selected);
                }
                homeworkHolder.selectContainer.addView(inflate2);
            }
            // Type-1 rows stop here, so they never get letter options as well.
            return;
        }
        // Other types are answered by letter; answers are stored as "1", "2", ...
        for (int i4 = 0; i4 < this.questionCount; i4++) {
            View inflate3 = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.item_homework_selection, (ViewGroup) null);
            ImageView imageView2 = (ImageView) inflate3.findViewById(R.id.selectImage);
            TextView textView5 = (TextView) inflate3.findViewById(R.id.selectText);
            TextView textView6 = (TextView) inflate3.findViewById(R.id.selectTextAlpha);
            textView6.setText(Character.toString((char) (i4 + 65)));
            // Letter rows hide the choice text and show only the letter.
            textView5.setVisibility(View.GONE);
            textView6.setVisibility(View.VISIBLE);
            imageView2.setImageResource(R.drawable.checkbox);
            // Option i4 stands for answer i4 + 1, so A matches "1".
            if (homeworkQuestion3.getHomeworkAnswer() != null && homeworkQuestion3.getHomeworkAnswer().equals(Integer.toString(i4 + 1))) {
                imageView2.setImageResource(R.drawable.user_wrong);
            }
            // getQuestionAnswer() must be non-null here, unlike the user's answer, which is
            // checked for null.
            if (homeworkQuestion3.getQuestionAnswer().equals(Integer.toString(i4 + 1))) {
                // Checked last, so a correct user answer ends on checkbox_selected rather than
                // user_wrong.
                imageView2.setImageResource(R.drawable.checkbox_selected);
            }
            homeworkHolder.selectContainer.addView(inflate3);
        }
    }
}

/*
 * Shows a homework as a RecyclerView list and submits its answers. Position 0 is the title row
 * with the first question, the positions after it are the remaining questions, and the extra last
 * position is the submit button. Where the question type changes, a lettered list of every type 2
 * question's definition is shown above the row. Each option is a checkbox view tagged
 * "position_index" and handled by the shared OptionToggleClickListener, while the submit row uses
 * SubmitClickListener. submitAnswers turns the selections into the JSON string sent through the
 * fragment's dataManager.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obleno.common.data.HomeworkQuestion;
import com.obleno.common.data.HomeworkRecord;
import com.vipabc.vipmobile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

class HomeworkAdapter extends RecyclerView.Adapter {

    final HomeworkFragment fragment;
    /**
     * This counts the type 2 questions. It sets both how many lettered definitions are listed and
     * the value passed to initQuestionSelected.
     */
    private int questionCount = 0;
    /**
     * Type 2 questions in homework order; index i is shown as the letter (char)(i + 65).
     */
    private ArrayList<HomeworkQuestion> type2Questions = new ArrayList<HomeworkQuestion>();
    HomeworkRecord homework;
    /**
     * There is one listener instance for every option view; it finds the question and option from
     * the view's tag.
     */
    private View.OnClickListener selectListener = new OptionToggleClickListener(this);
    private View.OnClickListener submitListener = new SubmitClickListener(this);

    public HomeworkAdapter(HomeworkFragment fragment, HomeworkRecord homework) {
        this.fragment = fragment;
        this.homework = homework;
        // This is filled only once, so later changes to the homework's questions are not seen in
        // type2Questions or questionCount.
        for(HomeworkQuestion hqs : homework.getQuestions()) {
            if(hqs.getQuestionTypeId() == 2) {
                type2Questions.add(hqs);
                questionCount++;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With N questions there are N + 1 items: N question positions (0..N-1) and the submit row
        // at position N.
        return homework.getQuestions().size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((HomeworkViewHolder) holder, position);
    }

    public HomeworkViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_session_homework, parent, false);
        HomeworkViewHolder holder = new HomeworkViewHolder(this, v);
        return holder;
    }

    public void bindItem(HomeworkViewHolder holder, int position) {
        // The title row still shows question 0, because the code falls through to the shared
        // binding below.
        if(position == 0) {
            holder.lineLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.submitText.setVisibility(View.GONE);
            holder.lineTitleText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.lineQuestionTitleText.setVisibility(View.GONE);
            holder.lineQuestionLayout.setVisibility(View.GONE);
            holder.questionTitleText.setVisibility(View.GONE);
            holder.questionLayout.setVisibility(View.GONE);
        } else if(position == homework.getQuestions().size()) {
            holder.lineLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.submitText.setVisibility(View.VISIBLE);
            holder.submitText.setOnClickListener(submitListener);
            return;
        } else {
            holder.lineLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.submitText.setVisibility(View.GONE);
            holder.lineTitleText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            // Where the question type changes, show the lettered list of type 2 questions
            if(homework.getQuestions().get(position).getQuestionTypeId() != homework.getQuestions().get(position - 1).getQuestionTypeId()) {
                // A recycled holder that already built the lettered list keeps it, which avoids
                // adding the same children again on every bind.
                if(holder.questionLayout.getChildCount() == 0) {
                    holder.lineQuestionLayout.removeAllViews();
                    holder.questionLayout.removeAllViews();
                    for(int i = 0; i < questionCount; ++i) {
                        View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_homework_question, null);
                        TextView alphabetText = (TextView) v.findViewById(R.id.alphabetText);
                        TextView questionText = (TextView) v.findViewById(R.id.questionText);
                        // 65 is 'A' in ASCII: i = 0 gives "A" and i = 2 gives "C".
                        alphabetText.setText(Character.toString((char) (i + 65)));
                        questionText.setText(type2Questions.get(i).getRandomDefinition());
                        holder.questionLayout.addView(v);
                    }
                }
                holder.lineQuestionTitleText.setVisibility(View.VISIBLE);
                holder.lineQuestionLayout.setVisibility(View.VISIBLE);
                holder.questionTitleText.setVisibility(View.VISIBLE);
                holder.questionLayout.setVisibility(View.VISIBLE);
                // Each bind of a type-change row adds a listener that keeps the left column's
                // height equal to the list's height.
                holder.questionLayout.getViewTreeObserver()
                        .addOnPreDrawListener(new HeightSyncPreDrawListener(this, holder));
            } else {
                holder.lineQuestionTitleText.setVisibility(View.GONE);
                holder.lineQuestionLayout.setVisibility(View.GONE);
                holder.questionTitleText.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);
            }
        }

        HomeworkQuestion q = homework.getQuestions().get(position);

        holder.questionText.setText(q.getQuestion());
        // Questions marked by isSelect are drawn in red, the others in black, so a recycled view
        // never keeps an earlier colour.
        if(q.isSelect()) {
            holder.questionText.setTextColor(Color.RED);
        } else {
            holder.questionText.setTextColor(Color.BLACK);
        }
        // Pads to two digits: question 7 shows as "07".
        holder.numberText.setText(String.format("%02d", q.getQuestionNumber()));
        // The option views are rebuilt from scratch each time, so a recycled holder shows no
        // options left from an earlier question.
        holder.selectPredicate.removeAllViews();

        // This runs before getQuestionSelected is read below, with the number of type 2 questions
        // as its argument.
        q.initQuestionSelected(questionCount);

        // Type 1 questions list one checkbox per option text, and nothing is added when the option
        // list is null or empty.
        if(q.getQuestionTypeId() == 1) {
            if(q.getQuestionSelect() != null) {
                if(q.getQuestionSelect().size() > 0) {
                    for(int i = 0; i < q.getQuestionSelect().size(); ++i) {
                        View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_homework_selection, null);
                        ImageView selectImage = (ImageView) v.findViewById(R.id.selectImage);
                        TextView selectText = (TextView) v.findViewById(R.id.selectText);
                        TextView selectTextAlpha = (TextView) v.findViewById(R.id.selectTextAlpha);
                        selectText.setText(q.getQuestionSelect().get(i));
                        selectImage.setImageResource(q.getQuestionSelected().get(i) ? R.drawable.checkbox_selected : R.drawable.checkbox);
                        // The tag encodes position and option index, for example "3_1", which
                        // OptionToggleClickListener splits on '_'.
                        v.setTag(Integer.toString(position) + "_" + Integer.toString(i));
                        v.setOnClickListener(selectListener);
                        holder.selectPredicate.addView(v);
                    }
                }
            }
        } else {
            // Other question types show one lettered checkbox per selection slot, so each slot
            // matches a letter in the type 2 definition list.
            for(int i = 0; i < q.getQuestionSelected().size(); ++i) {
                View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_homework_selection, null);
                ImageView selectImage = (ImageView) v.findViewById(R.id.selectImage);
                TextView selectText = (TextView) v.findViewById(R.id.selectText);
                TextView selectTextAlpha = (TextView) v.findViewById(R.id.selectTextAlpha);
                selectTextAlpha.setText(Character.toString((char) (i + 65)));
                selectText.setVisibility(View.GONE);
                selectTextAlpha.setVisibility(View.VISIBLE);
                selectImage.setImageResource(q.getQuestionSelected().get(i) ? R.drawable.checkbox_selected : R.drawable.checkbox);
                v.setTag(Integer.toString(position) + "_" + Integer.toString(i));
                v.setOnClickListener(selectListener);
                holder.selectPredicate.addView(v);
            }
        }
    }

    /**
     * Shows progress, then builds one JSON object per question with "Number" and "Answer" and
     * passes the result to submitHomework with the homework's serial number as a string.
     */
    final void submitAnswers() {
        fragment.getBaseActivity().showProgress();
        JsonArray jsonArray = new JsonArray();
        for(HomeworkQuestion question : homework.getQuestions()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("Number", question.getQuestionNumber());
            // If more than one slot were true, addProperty would overwrite "Answer" and the last
            // true slot would be kept; OptionToggleClickListener leaves at most one true.
            for(int i = 0; i < question.getQuestionSelected().size(); ++i) {
                if(question.getQuestionSelected().get(i)) {
                    if(question.getQuestionTypeId() == 1) {
                        try {
                            // URLEncoder turns spaces into '+' and a literal '+' into "%2B", so
                            // replacing '+' with a space gives back the spaces: "a b" becomes
                            // "a+b" and then "a b".
                            jo.addProperty("Answer", URLEncoder.encode(question.getQuestionSelect().get(i), "UTF-8").replace("+", " "));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The answer is sent 1-based: the box lettered C (index 2) is sent as 3.
                        jo.addProperty("Answer", i + 1);
                    }
                }
            }
            // Unanswered questions still get an "Answer" key, set to the empty string.
            if(!jo.has("Answer")) {
                if(question.getQuestionTypeId() == 1) {
                    jo.addProperty("Answer", "");
                } else {
                    jo.addProperty("Answer", "");
                }
            }
            jsonArray.add(jo);
        }
        // Any '+' left in the serialized JSON is removed, and the array is wrapped as
        // [{Questions:[...]}].
        String qs = "[{Questions:" + jsonArray.toString().replace("+", "") + "}]";
        fragment.dataManager.submitHomework(fragment, Integer.toString(homework.getHomeworkSn()), qs);
    }
}

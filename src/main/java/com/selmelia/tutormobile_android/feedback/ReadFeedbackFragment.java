/*
 * Shows a full-screen dialog with the submitted rating of one class session. newInstance packs
 * session info, consultant info and the session key into arguments, and onCreate unpacks them.
 * onCreateView binds the header from whichever infos were passed, and every onResume asks the API
 * client for the rating. The success callback for task 14 stores the SessionRating, fills each
 * section and reveals the scroll view; it uses question lists parsed from FeedbackTextLoader's
 * JSON to turn numeric ratings into captions. The back key and closeFragment cancel pending
 * requests while the progress wheel is still shown.
 */
package com.selmelia.tutormobile_android.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.FeedbackTextLoader;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.obleno.ObleNo;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ClassmateRating;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.RatingQuestion;
import com.obleno.common.data.SessionRating;
import com.vipabc.vipmobile.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens for dialog keys to handle the back key, and receives API results as the TaskListener
 * that is passed to fetchClassRating.
 */
public class ReadFeedbackFragment extends BaseFragment implements DialogInterface.OnKeyListener, TaskListener {
    public static String TAG = "ReadFeedback";

    private ProgressWheel progressWheel;
    private ImageView backImage, consultantImage;
    private TextView dateText, sessionTypeText, sessionTitleText, sessionEnTitleText, consultantText;
    private TextView consultantRating, consultantRatingStr, speed, distribution, skill, behavior;
    private TextView materialRating, materialRatingStr, difficulty, requirement;
    private TextView connectionRating, connectionRatingStr, optionConnectState;
    private TextView suggestion, compliment;
    private LinearLayout classmateInfoLayout;
    private CheckBox contactClientCheckBox;

    LinearLayout consultantLayout, materialLayout, connectionLayout, classmateLayout;
    ScrollView scrollView;
    RadioButton tabConsultantFeedback, tabMaterialFeedback, tabConnectionFeedback;
    RadioButton tabClassmateFeedback, tabSuggestionFeedback;
    /**
     * Question lists parsed in populateFeedback. In each list, the items of the first question
     * caption the ratings, with item n-1 used for rating n.
     */
    private ArrayList<FeedbackQuestion> consultantList, materialList, connectionList;

    private AppSettings sessionTypeFormatter;
    private ImageLoaderHelper imageLoader;
    /**
     * Set by onTaskSuccess before populateFeedback runs, and every section reads from it.
     */
    private SessionRating feedback;

    private ClassSessionInfo videoInfo;
    private ConsultantInfo consultantInfo;
    private ObleNo apiClient;
    /**
     * Kept when the arguments hold an empty sessionSn; otherwise onCreate overwrites it before
     * onResume fetches with it.
     */
    private String sessionSn = "2015082710001170";

    /**
     * Added to the scroll view's tree observer in onCreateView, so it runs on every scroll change.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollTabListener(this);

    /**
     * Packs the three values under the keys that onCreate reads back. Either info may be null, in
     * which case onCreateView leaves that part of the header unbound.
     */
    public static ReadFeedbackFragment newInstance(String sessionSn, ClassSessionInfo videoInfo, ConsultantInfo consultantInfo) {
        ReadFeedbackFragment fragment = new ReadFeedbackFragment();
        Bundle args = new Bundle();

        args.putSerializable("VIDEO_INFO", videoInfo);
        args.putSerializable("CONSULTANT_INFO", consultantInfo);
        args.putString("sessionSn", sessionSn);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog is created, for the no-frame full-screen
        // theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);

        Bundle args = getArguments();

        if (args != null) {
            // A key missing from the arguments yields null, which the casts pass through
            // unchanged.
            videoInfo = (ClassSessionInfo) args.getSerializable("VIDEO_INFO");
            consultantInfo = (ConsultantInfo) args.getSerializable("CONSULTANT_INFO");
            if (!args.getString("sessionSn").isEmpty()) {
                sessionSn = args.getString("sessionSn");
            }
        }

        // The context from getActivity() must be available here, since the API client, image loader and
        // formatter are all built from it.
        apiClient = ObleNo.getInstance(getActivity());
        imageLoader = ImageLoaderHelper.getInstance(getActivity());
        // AppSettings supplies the localized session type text that bindSessionInfo uses.
        sessionTypeFormatter = AppSettings.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_feedback, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);

        backImage = (ImageView) view.findViewById(R.id.backImage);

        dateText = (TextView) view.findViewById(R.id.dateText);
        sessionTypeText = (TextView) view.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) view.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) view.findViewById(R.id.sessionEnTitleText);

        consultantText = (TextView) view.findViewById(R.id.consultantText);
        consultantImage = (ImageView) view.findViewById(R.id.consultantImage);

        // Each header part is filled only when its info arrived in the arguments; otherwise the
        // views keep whatever the layout set.
        if (videoInfo != null)
            bindSessionInfo();
        if (consultantInfo != null)
            bindConsultantInfo();

        backImage.setOnClickListener(new ReadFeedbackClickListener(this));

        // scrollView
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Tabs
        tabConsultantFeedback = (RadioButton) view.findViewById(R.id.tabConsultantFeedback);
        tabMaterialFeedback = (RadioButton) view.findViewById(R.id.tabMaterialFeedback);
        tabConnectionFeedback = (RadioButton) view.findViewById(R.id.tabConnectionFeedback);
        tabClassmateFeedback = (RadioButton) view.findViewById(R.id.tabClassmateFeedback);
        tabSuggestionFeedback = (RadioButton) view.findViewById(R.id.tabSuggestionFeedback);

        // Layouts
        consultantLayout = (LinearLayout) view.findViewById(R.id.consultantLayout);
        materialLayout = (LinearLayout) view.findViewById(R.id.materialLayout);
        connectionLayout = (LinearLayout) view.findViewById(R.id.connectionLayout);
        classmateLayout = (LinearLayout) view.findViewById(R.id.classmateLayout);

        // Consultant Feedback
        consultantRating = (TextView) view.findViewById(R.id.consultantRating);
        consultantRatingStr = (TextView) view.findViewById(R.id.consultantRatingStr);
        speed = (TextView) view.findViewById(R.id.speed);
        distribution = (TextView) view.findViewById(R.id.distribution);
        skill = (TextView) view.findViewById(R.id.skill);
        behavior = (TextView) view.findViewById(R.id.behavior);

        // Material Feedback
        materialRating = (TextView) view.findViewById(R.id.materialRating);
        materialRatingStr = (TextView) view.findViewById(R.id.materialRatingStr);
        difficulty = (TextView) view.findViewById(R.id.difficulty);
        requirement = (TextView) view.findViewById(R.id.requirement);

        // Connection Feedback
        connectionRating = (TextView) view.findViewById(R.id.connectionRating);
        connectionRatingStr = (TextView) view.findViewById(R.id.connectionRatingStr);
        optionConnectState = (TextView) view.findViewById(R.id.optionConnectState);

        // Suggestion Feedback
        suggestion = (TextView) view.findViewById(R.id.suggestion);
        compliment = (TextView) view.findViewById(R.id.compliment);
        classmateInfoLayout = (LinearLayout) view.findViewById(R.id.classmateInfoLayout);
        contactClientCheckBox = (CheckBox) view.findViewById(R.id.isContactClient);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the dialog window its enter and exit animation style, and routes its key events to
        // onKey, where the back key is handled.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the dialog requests the rating again. The result
        // reaches onTaskSuccess or onTaskFailed.
        apiClient.fetchClassRating(this, sessionSn);
    }

    private void bindSessionInfo() {
        // The start value is scaled by 1000 with a long literal, so the product is computed in
        // long and cannot overflow int; for example, 1,500,000,000 becomes 1,500,000,000,000. The
        // date, weekday and session time are joined with single spaces.
        dateText.setText(DateUtils.formatYearMonthDay(getActivity(), videoInfo.getSessionStartDate() * 1000L) +
                " " + videoInfo.getDayOfWeek(getActivity()) + " " + videoInfo.getSessionTimeText());
        sessionTypeText.setText(sessionTypeFormatter.getLocalizedText(videoInfo.getSessionType()));
        sessionTitleText.setText(videoInfo.getLocalizedTitle());
        // The plain title is preferred when it is non-null and non-empty; otherwise the local
        // title fills sessionEnTitleText.
        if (videoInfo.getTitle() != null && videoInfo.getTitle().length() > 0) {
            sessionEnTitleText.setText(videoInfo.getTitle());
        } else {
            sessionEnTitleText.setText(videoInfo.getTitleLocal());
        }
    }

    private void bindConsultantInfo() {
        // The image loader draws the consultant photo into the image view as a circle, and the
        // name shows as first name, a space, then last name.
        imageLoader.displayCircleImage(consultantInfo.getConsultantImage(), consultantImage);
        consultantText.setText(consultantInfo.getFirstName() + " " + consultantInfo.getLastName());
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, ApiResult apiClient) {
        switch (taskId) {
            // Only task 14 is handled, and other ids are ignored. The wheel is hidden only after
            // populateFeedback returns, so until then closeFragment still cancels requests.
            case 14:
                feedback = (SessionRating) result;
                populateFeedback();
                progressWheel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult apiClient) {
        // Errors are reported only when isAdded() holds, which keeps a fragment that has gone away from
        // reaching its activity.
        if (isAdded()) {
            // The ApiResult parameter shadows the apiClient field, so it is the failure result,
            // not the ObleNo client, that goes to the activity.
            getBaseActivity().setEventTarget(apiClient);
        }
    }

    private void populateFeedback() {
        try {
            // Any failure in loading or parsing the question text is only printed. Lists not yet
            // assigned keep their earlier values, which are null on a first run.
            JSONObject jsonObj = new JSONObject(FeedbackTextLoader.loadFeedbackText(getContext()));

            Gson gson = new Gson();
            Type listType = new FeedbackListTypeToken(this).getType();

            // The values under the keys consultant, material and connection are each turned back
            // into JSON text and parsed as a list of questions.
            consultantList = gson.fromJson(jsonObj.get("consultant").toString(), listType);
            materialList = gson.fromJson(jsonObj.get("material").toString(), listType);
            connectionList = gson.fromJson(jsonObj.get("connection").toString(), listType);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Every text starts empty, so a rating part that is absent shows as blank.
        String speedDesc = "", distributionDesc = "", subDistrubutionDesc = "", skillDesc = "";
        String subSkillDesc = "", behaviorDesc = "", subBehaviorDesc = "", difficultyDesc = "";
        String requirementDesc = "", connectionDesc = "", subConnectionDesc = "";

        if (feedback.speed != null && feedback.speed.desc != null)
            speedDesc = feedback.speed.desc;

        if (feedback.distribution != null) {
            if (feedback.distribution.desc != null)
                distributionDesc = feedback.distribution.desc;

            if (feedback.distribution.subQuestion != null ) {
                // Sub-answers are joined with the ideographic comma 、, with no separator before
                // the first one, and the joined text is appended after a plain comma. For example,
                // desc "Fast" with subs "A" and "B" gives "Fast,A、B", and an empty sub list gives
                // "Fast,". The skill, behavior and connection parts below are joined the same way.
                for (RatingQuestion subDistribution : feedback.distribution.subQuestion) {
                    subDistrubutionDesc = subDistrubutionDesc.equals("") ? (subDistrubutionDesc + subDistribution.desc) : (subDistrubutionDesc + "、" + subDistribution.desc);
                }
                distributionDesc += "," + subDistrubutionDesc;
            }
        }

        if (feedback.skill != null) {
            if (feedback.skill.desc != null)
                skillDesc = feedback.skill.desc;

            if (feedback.skill.subQuestion != null) {
                for (RatingQuestion subSkill : feedback.skill.subQuestion) {
                    subSkillDesc = subSkillDesc.equals("") ? (subSkillDesc + subSkill.desc) : (subSkillDesc + "、" + subSkill.desc);
                }
                skillDesc += "," + subSkillDesc;
            }
        }

        if (feedback.behavior != null) {
            if (feedback.behavior.desc != null)
                behaviorDesc = feedback.behavior.desc;

            if (feedback.behavior.subQuestion != null) {
                for (RatingQuestion subBehavior : feedback.behavior.subQuestion) {
                    subBehaviorDesc = subBehaviorDesc.equals("") ? (subBehaviorDesc + subBehavior.desc) : (subBehaviorDesc + "、" + subBehavior.desc);
                }
                behaviorDesc += "," + subBehaviorDesc;
            }
        }

        if (feedback.difficulty != null && feedback.difficulty.desc != null)
            difficultyDesc = feedback.difficulty.desc;

        if (feedback.requirement != null && feedback.requirement.desc != null) {
            // split takes a regex, so the bar is escaped to split on a literal |. Only the first
            // two parts are shown, on separate lines, so "x|y|z" becomes "x", a newline, then "y".
            String[] desc = feedback.requirement.desc.split("\\|");
            requirementDesc = desc[0];
            if (desc.length >= 2)
                requirementDesc = requirementDesc + "\n" + desc[1];
        }

        if (feedback.connection != null) {
            connectionDesc = feedback.connection.desc;

            if (feedback.connection.subQuestion != null) {
                for (RatingQuestion subConnection : feedback.connection.subQuestion) {
                    subConnectionDesc = subConnectionDesc.equals("") ? (subConnectionDesc + subConnection.desc) : (subConnectionDesc + "、" + subConnection.desc);
                }
                connectionDesc += "," + subConnectionDesc;
            }
        }

        // consultant feedback
        consultantRating.setText(feedback.consultantRating);
        // The rating string is parsed to n and captioned by item n-1 of the first consultant
        // question, so "4" selects items.get(3). It must be a number from 1 to the item count, or
        // the parsing or the indexing throws. The material section uses the same lookup.
        consultantRatingStr.setText(consultantList.get(0).items.get(Integer.parseInt(feedback.consultantRating) - 1).description);
        speed.setText(speedDesc);
        distribution.setText(distributionDesc);
        skill.setText(skillDesc);
        behavior.setText(behaviorDesc);

        // material feedback
        materialRating.setText(feedback.materialRating);
        materialRatingStr.setText(materialList.get(0).items.get(Integer.parseInt(feedback.materialRating) - 1).description);
        difficulty.setText(difficultyDesc);
        requirement.setText(requirementDesc);

        // connection feedback
        connectionRating.setText(feedback.overallRating);
        // The connection section is driven by overallRating and captioned from the first
        // connection question.
        connectionRatingStr.setText(connectionList.get(0).items.get(Integer.parseInt(feedback.overallRating) - 1).description);
        optionConnectState.setText(connectionDesc);

        // compliment/ suggestion
        suggestion.setText(feedback.suggestion);
        compliment.setText(feedback.compliment);

        // classmate rating
        populateClassmates(feedback.classmateRating);

        // contactClient checkbox
        if (feedback.isContactClient) {
            // Only a true flag reaches this line, so the box is only ever shown checked; a false
            // flag hides the box instead.
            contactClientCheckBox.setChecked(feedback.isContactClient);
        } else {
            contactClientCheckBox.setVisibility(View.GONE);
        }

        // The content is revealed only after every section has been filled.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the rows in classmateInfoLayout with one inflated row per classmate. The list must
     * not be null, and videoInfo must be set whenever the list is empty.
     */
    private void populateClassmates(ArrayList<ClassmateRating> classmate){
        // Hide the classmate section when there are no ratings, except for session types 2, 3, 4 and 6
        if (classmate.size() == 0 && videoInfo.getSessionType() != 2
                && videoInfo.getSessionType() != 3
                && videoInfo.getSessionType() != 4
                && videoInfo.getSessionType() != 6
                ) {
            tabClassmateFeedback.setVisibility(View.GONE);
            classmateLayout.setVisibility(View.GONE);
        }
        // Earlier rows are removed first, so calling this a second time does not list every
        // classmate twice.
        classmateInfoLayout.removeAllViews();
        // One row is inflated per classmate. Inflating with a null parent drops the layout
        // parameters of the row's root, so addView gives the row the container's defaults.
        for (ClassmateRating student : classmate) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_read_feedback_classmate, null);
            TextView studentName = (TextView) view.findViewById(R.id.studentName);

            TextView optionOtherPC = (TextView) view.findViewById(R.id.optionOtherPC);
            TextView optionSituation = (TextView) view.findViewById(R.id.optionSituation);

            String optionOtherPCTxt = "";
            String optionSituationTxt = "";
            String optionOtherPCSubTxt = "";
            String optionSituationSubTxt = "";

            if (student.classmateCondition != null) {
                optionOtherPCTxt = student.classmateCondition.desc;

                if (student.classmateCondition.subQuestion != null) {
                    for (RatingQuestion subCond : student.classmateCondition.subQuestion) {
                        // Condition sub-answers are joined with 、 like the rating ones, and each
                        // may add its first nested answer in brackets. For example, subs "A" (with
                        // nested "x") and "B" give "A(x)、B".
                        optionOtherPCSubTxt = optionOtherPCSubTxt.equals("") ? optionOtherPCSubTxt + subCond.desc : optionOtherPCSubTxt + "、" + subCond.desc;
                        if (subCond.subQuestion != null && subCond.subQuestion.size() > 0) {
                            optionOtherPCSubTxt += "(" + subCond.subQuestion.get(0).desc + ")";
                        }
                    }
                    optionOtherPCTxt += "," + optionOtherPCSubTxt;
                }
            }

            if (student.classmatePerformance != null) {
                // Performance text uses the plain join, with no nested answers.
                optionSituationTxt = student.classmatePerformance.desc;
                if (student.classmatePerformance.subQuestion != null) {
                    for (RatingQuestion subPerfom : student.classmatePerformance.subQuestion) {
                        optionSituationSubTxt = optionSituationSubTxt.equals("") ? optionSituationSubTxt + subPerfom.desc : optionSituationSubTxt + "、" + subPerfom.desc;
                    }
                    optionSituationTxt += "," + optionSituationSubTxt;
                }
            }

            studentName.setText(student.classmateFullName);
            optionOtherPC.setText(optionOtherPCTxt);
            optionSituation.setText(optionSituationTxt);
            classmateInfoLayout.addView(view);
        }
    }

    /**
     * Only a back press on ACTION_DOWN is consumed. It closes the dialog and returns true, so the
     * default back handling does not also run. The matching ACTION_UP and all other keys return
     * false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        boolean result = false;

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    closeFragment();
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Pending API requests are cancelled only while the progress wheel is visible, which lasts
     * until onTaskSuccess hides it. The dialog is then dismissed.
     */
    final void closeFragment() {
        if (progressWheel.isShown()) {
            apiClient.cancelAll();
        }
        dismiss();
    }
}

/*
 * A full-screen dialog fragment that collects a post-session rating and sends it. It parses
 * question definitions from a JSON text into four question lists and builds a seek-bar row or a
 * segmented radio row for each question. It then fetches the session's rating record to build one
 * row per classmate. Click listeners report answers to onOptionSelected, which finds the row by
 * its view tag, stores the chosen option value in that question's result, and marks unanswered
 * rows. Child i of each section layout answers item i of its list, and submitFeedback relies on
 * that alignment when it validates and posts everything as one JSON string.
 */
package com.selmelia.tutormobile_android.feedback;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.base.FragmentCallback;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.FeedbackTextLoader;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ClassmateRating;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.SessionRating;
import com.vipabc.vipmobile.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for dialog keys, the send and back clicks, touches on the two
 * text inputs and the API task callbacks, so each callback dispatches on a view id or a request
 * code.
 */
public class FeedbackFragment extends BaseFragment implements DialogInterface.OnKeyListener,
        View.OnClickListener,
        View.OnTouchListener,
        TaskListener {

    /**
     * Holds the question definitions for each section, parsed from the feedback text. Each list's
     * order matches the order of the rows added to its layout, and each question's result field
     * holds the current answer string.
     */
    ArrayList<FeedbackQuestion> consultantItems;
    ArrayList<FeedbackQuestion> materialItems;
    ArrayList<FeedbackQuestion> connectionItems;
    ArrayList<FeedbackQuestion> classmateItems;
    /**
     * These are the section containers. Each child row is tagged with its question key, or with
     * "seekBar_" plus the key, and that tag is how clicks are routed back to a row.
     */
    LinearLayout consultantLayout;
    LinearLayout materialLayout;
    LinearLayout connectionLayout;
    LinearLayout classmateLayout;
    /**
     * Section tabs; the classmate tab is hidden when there is no classmate and the session type is
     * not one of the listed exceptions.
     */
    RadioButton consultantTab;
    RadioButton materialTab;
    RadioButton connectionTab;
    RadioButton classmateTab;
    RadioButton suggestionTab;
    /**
     * The scroll view is hidden on every resume until the rating fetch succeeds. During validation
     * it is scrolled to the first unanswered row.
     */
    ScrollView feedbackScrollView;
    TextView consultantTitleView;
    TextView materialTitleView;
    TextView connectionTitleView;
    TextView classmateTitleView;
    private EditText suggestionEdit;
    private EditText complimentEdit;
    private CheckBox contactClientCheck;
    private TextView resultText;
    ObleNo feedbackApi;
    /**
     * Holds the rating record returned by the fetch. It is null until onTaskSuccess receives
     * request code 14, and its classmateRating list fixes the order of the classmate rows.
     */
    SessionRating evaluation;
    ProgressWheel progressWheel;
    private ImageView backImage;
    private ImageView consultantImage;
    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;

    private ImageLoaderHelper imageLoader;

    /**
     * This value is used when the arguments carry an empty serial; onCreate replaces it with any
     * non-empty serial.
     */
    String sessionSn = "2015081909839";
    /**
     * Holds the answers being built for each classmate, index-aligned with
     * evaluation.classmateRating and with the classmate rows. initClassmateRatings fills it with
     * empty ratings.
     */
    ArrayList<ClassmateRating> classmateRatings = new ArrayList<>();
    /**
     * Records the Y position of the first unanswered row found in a pass. Zero means none has been
     * found yet, so only the first miss is kept.
     */
    private int scrollTargetTop = 0;
    /**
     * Top of the section being scanned, added to a row's own top to give a position inside the
     * scroll content.
     */
    private int groupTopOffset = 0;

    private ClassSessionInfo videoInfo;
    private ConsultantInfo consultantInfo;
    private AppSettings sessionTypeHelper;

    public static String logTag2 = "Feedback";

    /**
     * Packs the session serial and the two serializable info objects into the arguments bundle, so
     * they survive fragment recreation. onCreate reads them back with the same keys.
     */
    public static FeedbackFragment newInstance(String sessionSn, ClassSessionInfo videoInfo, ConsultantInfo consultantInfo) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("sessionSn",sessionSn);
        args.putSerializable("VIDEO_INFO", videoInfo);
        args.putSerializable("CONSULTANT_INFO", consultantInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 (no frame) and the full-screen theme make this dialog fill the screen.
        setStyle(2, R.style.FullScreenAppTheme);
        // Without arguments, sessionSn keeps its field value and both info objects stay null,
        // which skips the header fill in onCreateView.
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoInfo = (ClassSessionInfo) bundle.getSerializable("VIDEO_INFO");
            consultantInfo = (ConsultantInfo) bundle.getSerializable("CONSULTANT_INFO");
            // Only a non-empty serial from the arguments replaces the field value.
            if (!bundle.getString("sessionSn").isEmpty()) {
                sessionSn = bundle.getString("sessionSn");
            }
        }
        // All three helpers are obtained from the activity here, so onCreateView and the later
        // callbacks can use them.
        feedbackApi = ObleNo.getInstance(getActivity());
        imageLoader = ImageLoaderHelper.getInstance(getActivity());
        sessionTypeHelper = AppSettings.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        resultText = (TextView) root.findViewById(R.id.result);
        progressWheel = (ProgressWheel) root.findViewById(R.id.progressWheel);
        backImage = (ImageView) root.findViewById(R.id.backImage);
        dateText = (TextView) root.findViewById(R.id.dateText);
        sessionTypeText = (TextView) root.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) root.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) root.findViewById(R.id.sessionEnTitleText);
        consultantText = (TextView) root.findViewById(R.id.consultantText);
        consultantImage = (ImageView) root.findViewById(R.id.consultantImage);
        // Header texts are filled only when the matching argument was supplied; otherwise the
        // layout's own content stays.
        if (videoInfo != null) {
            fillSessionInfo();
        }
        if (consultantInfo != null) {
            fillConsultantInfo();
        }
        backImage.setOnClickListener(this);
        feedbackScrollView = (ScrollView) root.findViewById(R.id.scrollView);
        // Scroll changes go to a ScrollSectionListener built around this fragment.
        feedbackScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        consultantTab = (RadioButton) root.findViewById(R.id.tabConsultantFeedback);
        materialTab = (RadioButton) root.findViewById(R.id.tabMaterialFeedback);
        connectionTab = (RadioButton) root.findViewById(R.id.tabConnectionFeedback);
        classmateTab = (RadioButton) root.findViewById(R.id.tabClassmateFeedback);
        suggestionTab = (RadioButton) root.findViewById(R.id.tabSuggestionFeedback);
        consultantTitleView = (TextView) root.findViewById(R.id.consultantTitle);
        materialTitleView = (TextView) root.findViewById(R.id.materialTitle);
        connectionTitleView = (TextView) root.findViewById(R.id.connectionTitle);
        classmateTitleView = (TextView) root.findViewById(R.id.classmateTitle);
        consultantLayout  = (LinearLayout) root.findViewById(R.id.consultantLayout);
        materialLayout = (LinearLayout) root.findViewById(R.id.materialLayout);
        connectionLayout = (LinearLayout) root.findViewById(R.id.connectionLayout);
        classmateLayout = (LinearLayout) root.findViewById(R.id.classmateLayout);
        suggestionEdit = (EditText) root.findViewById(R.id.suggestion);
        complimentEdit = (EditText) root.findViewById(R.id.compliment);
        contactClientCheck = (CheckBox) root.findViewById(R.id.isContactClient);
        // The two multi-line inputs get touch handling so they can scroll their own text inside
        // the outer scroll view (see onTouch).
        suggestionEdit.setOnTouchListener(this);
        complimentEdit.setOnTouchListener(this);
        Button send = (Button) root.findViewById(R.id.send);
        send.setOnClickListener(this);
        // All parsing runs in one try block. A missing section key or invalid JSON stops at that
        // point, leaving the later lists null and their sections empty, and the exception is only
        // printed.
        try {
            String jsonString = FeedbackTextLoader.loadFeedbackText(getContext());
            JSONObject jsonObj = new JSONObject(jsonString);
            Gson gson = new Gson();
            // The type token gives the generic list type Gson needs to build FeedbackQuestion
            // objects rather than untyped maps.
            Type listType = new QuestionListTypeToken(this).getType();
            consultantItems = gson.fromJson(jsonObj.get("consultant").toString(), listType);
            materialItems = gson.fromJson(jsonObj.get("material").toString(), listType);
            connectionItems = gson.fromJson(jsonObj.get("connection").toString(), listType);
            // Classmate questions get no rows here. Their option lists are read later, once per
            // fetched classmate, when classmate rows are built.
            classmateItems = gson.fromJson(jsonObj.get("classmate").toString(), listType);
            addItemViews(consultantLayout, consultantItems);
            addItemViews(materialLayout, materialItems);
            addItemViews(connectionLayout, connectionItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dialog setup happens here because getDialog is used only after the view exists. The key
        // listener routes the back key to onKey.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating record is fetched on every resume. Its result arrives in onTaskSuccess with
        // request code 14, which makes the scroll view visible again.
        feedbackApi.fetchClassRating(this, sessionSn);
        feedbackScrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Classmate rows are dropped on pause and rebuilt from the next fetch result.
        if (classmateLayout != null) {
            classmateLayout.removeAllViews();
        }
    }

    private void showNotFinishedTip() {
        getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.not_finish_message), getString(R.string.iknown));
    }

    private void showSubmitSuccess() {
        // The dialog's button gets an UpdateStatusClickListener wrapping this fragment.
        getBaseActivity().showAlertDialogWithListener(R.drawable.learning_icon_tips, getString(R.string.thankYou), getString(R.string.send_success_message), getString(R.string.iknown), new UpdateStatusClickListener(this));
    }

    /**
     * These two listeners are passed to the exit confirmation, the first for the continue-writing
     * button and the second for the exit button; each wraps this fragment.
     */
    View.OnClickListener continueWritingListener = new CloseClickListener(this);

    View.OnClickListener exitClickListener = new ClearSelectionClickListener(this);

    private void showExitConfirm() {
        getBaseActivity().showDialogWithTwoButtons(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.back_message), getString(R.string.continueWrite), continueWritingListener, getString(R.string.exit), exitClickListener);
    }

    private void fillSessionInfo() {
        // The start date is multiplied by 1000L, so it is treated as seconds and converted to
        // milliseconds in long arithmetic. For example, 1,000,000,000 becomes 1,000,000,000,000
        // without int overflow. Day of week and time text are then joined with spaces.
        dateText.setText(DateUtils.formatYearMonthDay(getActivity(), videoInfo.getSessionStartDate() * 1000L) + " " +
                videoInfo.getDayOfWeek(getActivity()) + " " + videoInfo.getSessionTimeText());
        sessionTypeText.setText(sessionTypeHelper.getLocalizedText(videoInfo.getSessionType()));
        sessionTitleText.setText(videoInfo.getTitle());
        // The second title line uses getTitle when it is non-null and non-empty, and otherwise
        // falls back to getTitleLocal.
        if (videoInfo.getTitle() != null && videoInfo.getTitle().length() > 0) {
            sessionEnTitleText.setText(videoInfo.getTitle());
        } else {
            sessionEnTitleText.setText(videoInfo.getTitleLocal());
        }
    }

    private void fillConsultantInfo() {
        imageLoader.displayImage(consultantInfo.getConsultantImage(), consultantImage);
        consultantText.setText(consultantInfo.getFirstName() + " " + consultantInfo.getLastName());
    }

    /**
     * Shows or hides the description area under a radio group. A tag containing "performance"
     * selects the situation group and the second description view of a classmate row; any other
     * tag selects the primary radioGroup and descView. A non-null description activates every
     * button in the group and shows the area; null deactivates them and hides it.
     */
    private void updateSubDescription(String tag, View layout, String subDesc) {
        TextView subDescView;
        RelativeLayout subDescLayout;
        RadioGroup radioGroup;
        if (tag.contains("performance")) {
            subDescView = (TextView) layout.findViewById(R.id.subDesc2);
            subDescLayout = (RelativeLayout) layout.findViewById(R.id.descView2);
            radioGroup = (RadioGroup) layout.findViewById(R.id.situation);
        } else {
            subDescView = (TextView)layout.findViewById(R.id.subDesc);
            subDescLayout = (RelativeLayout)layout.findViewById(R.id.descView);
            radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup);
        }
        // The text is set before the null check, so a null description also replaces the previous
        // text.
        subDescView.setText(subDesc);
        if (subDesc != null) {
            int radioCount = radioGroup.getChildCount();
            for (int i = 0; i < radioCount; i++) {
                RadioButton button = (RadioButton)radioGroup.getChildAt(i);
                button.setActivated(true);
            }
            subDescLayout.setVisibility(View.VISIBLE);
        } else {
            int radioCount = radioGroup.getChildCount();
            for (int i = 0; i < radioCount; i++) {
                RadioButton button = (RadioButton)radioGroup.getChildAt(i);
                button.setActivated(false);
            }
            subDescLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are added in list order, which keeps child index i aligned with items.get(i) for
     * restoreSelections, onOptionSelected and submitFeedback. The type is compared
     * case-insensitively to "seekBar", and any other type becomes a radio row.
     */
    private void addItemViews(LinearLayout layout, ArrayList<FeedbackQuestion> items) {
        for (FeedbackQuestion item : items) {
            if (item.type.equalsIgnoreCase("seekBar")) {
                layout.addView(createSeekBarItem(item));
            } else {
                layout.addView(createRadioGroupItem(item));
            }
        }
    }

    private void addClassmateViews(ArrayList<ClassmateRating> items) {
        // Hide the classmate section when there are no classmates, except for these session types
        if (items.size() == 0 &&
                videoInfo.getSessionType() != 2 &&
                videoInfo.getSessionType() != 3 &&
                videoInfo.getSessionType() != 4 &&
                videoInfo.getSessionType() != 6) {
            classmateTab.setVisibility(View.GONE);
            classmateTitleView.setVisibility(View.GONE);
            classmateLayout.setVisibility(View.GONE);
        }
        // Clearing existing rows first keeps a second fetch result from adding a duplicate set.
        if (classmateLayout != null && classmateLayout.getChildCount() > 0) {
            classmateLayout.removeAllViews();
        }
        for (ClassmateRating item : items) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.item_feedback_classmate, null);
            // The row tag is the classmate serial; restoreSelections compares it with the serial
            // at the same index in evaluation.
            layout.setTag(item.classmateClientSn);
            TextView studentName = (TextView) layout.findViewById(R.id.studentName);
            RadioButton radioPcGood = (RadioButton)layout.findViewById(R.id.pcGood);
            RadioButton radioPcSoSo = (RadioButton) layout.findViewById(R.id.pcMiddle);
            RadioButton radioPcBad = (RadioButton) layout.findViewById(R.id.pcBad);
            RadioButton radioSituationGood = (RadioButton)layout.findViewById(R.id.situationGood);
            RadioButton radioSituationSoSo = (RadioButton) layout.findViewById(R.id.situationSoSo);
            RadioButton radioSituationBad = (RadioButton) layout.findViewById(R.id.situationBad);
            RelativeLayout desc1 = (RelativeLayout)layout.findViewById(R.id.descView);
            RelativeLayout desc2 = (RelativeLayout)layout.findViewById(R.id.descView2);
            studentName.setText(item.classmateFullName);
            // Each classmate has two answer tags, built from the serial plus a suffix.
            // onOptionSelected splits a tag on "_" and compares the first part with the
            // classmate's serial.
            final String tag1 = item.classmateClientSn + "_condition";
            final String tag2 = item.classmateClientSn + "_performance";
            String title1 = getResources().getString(R.string.student) + " " + item.classmateFullName + " " + getResources().getString(R.string.pcBad);
            radioPcGood.setOnClickListener(new RadioOptionClickListener(this, tag1, null, ""));
            radioPcSoSo.setOnClickListener(new RadioOptionClickListener(this, tag1, null, ""));
            // Only the third option of each classmate question, at index 2, passes a
            // sub-description and a title. The other options pass null and an empty title, which
            // hides the description area. classmateItems index 0 supplies the condition options
            // and index 1 the performance options.
            radioPcBad.setOnClickListener(new RadioOptionClickListener(this, tag1, classmateItems.get(0).items.get(2).subDescription, title1));
            String title2 = getResources().getString(R.string.student) + " " + item.classmateFullName + " " + getResources().getString(R.string.situationBad);
            radioSituationGood.setOnClickListener(new RadioOptionClickListener(this, tag2, null, ""));
            radioSituationSoSo.setOnClickListener(new RadioOptionClickListener(this, tag2, null, ""));
            radioSituationBad.setOnClickListener(new RadioOptionClickListener(this, tag2, classmateItems.get(1).items.get(2).subDescription, title2));
            // Tapping a description area routes back to this fragment with the same tag as its
            // radio group.
            desc1.setOnClickListener(new SubItemClickListener(this, tag1));
            desc2.setOnClickListener(new SubItemClickListener(this, tag2));
            classmateLayout.addView(layout);
        }
    }

    private View createSeekBarItem(FeedbackQuestion item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_seekbar, null);
        // The "seekBar_" prefix lets every later check tell seek-bar rows from radio rows by
        // testing whether the tag contains "seekBar".
        layout.setTag("seekBar_" + item.question);
        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        TextView titleView = (TextView) layout.findViewById(R.id.title);
        RadioGroup numberRadioGroup = (RadioGroup) layout.findViewById(R.id.seekBarNumberGroup);
        titleView.setText(item.title);
        TextView descView = (TextView) layout.findViewById(R.id.subDesc);
        // The number group and the seek bar each get a listener that also receives the other
        // control, the description view and the question.
        numberRadioGroup.setOnCheckedChangeListener(new OptionCheckedListener(this, numberRadioGroup, seekBar, descView, item));
        seekBar.setOnSeekBarChangeListener(new OptionSeekBarListener(this, item, numberRadioGroup, descView));
        return layout;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View createRadioGroupItem(FeedbackQuestion item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_radio_group, null);
        layout.setTag(item.question);
        RadioGroup group = (RadioGroup) layout.findViewById(R.id.radioGroup);
        List<FeedbackOption> options = item.items;
        int optionCount = options.size();
        for (int i = 0; i < optionCount; i++) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.item_radio_button, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.MATCH_PARENT, 1f);
            button.setLayoutParams(params);
            String text = options.get(i).description;
            // When line breaks are disabled in TutorMobileUtils2, newlines are removed from the
            // option text before it is displayed and before it goes into the title.
            if (!TutorMobileUtils2.isLineBreakEnabled(getActivity())) {
                text = text.replace("\n", "");
            }
            button.setText(text);
            // With a single option, i is 0, so the button gets the left background. The right
            // background goes only to the last of two or more buttons.
            if (i == 0) {
                button.setBackgroundResource(R.drawable.radio_button_background_left);
            } else if (i == optionCount - 1) {
                button.setBackgroundResource(R.drawable.radio_button_background_right);
            } else {
                button.setBackgroundResource(R.drawable.radio_button_background_middle);
            }
            button.setActivated(false);
            // Options without a sub-description pass null and an empty title, so clicking one
            // hides the description area and stores only the option value.
            FeedbackSubDesc subDesc = null;
            String title = "";
            if (options.get(i).subDescription != null) {
                subDesc = options.get(i).subDescription;
                // The title joins the question title and the option text with no separator; for
                // example, "Audio" and "Poor" give "AudioPoor".
                title = item.title + text;
            }
            button.setOnClickListener(new RadioOptionClickListener(this, item.question, subDesc, title));
            group.addView(button);
        }
        RelativeLayout subDescLayout = (RelativeLayout)layout.findViewById(R.id.descView);
        // The description area reports taps with the question key, the same tag the row carries.
        subDescLayout.setOnClickListener(new SubItemClickListener(this, item.question));
        TextView titleView = (TextView)layout.findViewById(R.id.title);
        titleView.setText(item.title);
        return layout;
    }

    /**
     * Re-checks the button matching a stored answer for the row whose tag equals the given tag,
     * searching each section in turn. Classmate rows are matched against the serials in
     * evaluation, so evaluation must already be loaded.
     */
    final void restoreSelections(String tag) {
        int childCount = consultantLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (consultantLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                restoreItemSelection(consultantLayout.getChildAt(index), consultantItems.get(index));
            }
        }
        childCount = materialLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (materialLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                restoreItemSelection(materialLayout.getChildAt(index), materialItems.get(index));
            }
        }
        childCount = connectionLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (connectionLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                restoreItemSelection(connectionLayout.getChildAt(index), connectionItems.get(index));
            }
        }
        childCount = classmateLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (classmateLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(evaluation.classmateRating.get(index).classmateClientSn)) {
                RadioGroup group;
                if (tag.contains("performance")) {
                    group = (RadioGroup) classmateLayout.getChildAt(index).findViewById(R.id.situation);
                    // A null or empty stored rating clears the group and returns from the whole
                    // method.
                    if (classmateRatings.get(index).classmatePerformanceRating == null ||
                            classmateRatings.get(index).classmatePerformanceRating.equalsIgnoreCase("")) {
                        group.clearCheck();
                        return;
                    }
                    int optionCount = classmateItems.get(1).items.size();
                    for (int i = 0; i < optionCount; i++) {
                        // Matching uses contains because a stored rating may be "value,title" when
                        // a sub-description title was appended.
                        if (classmateRatings.get(index).classmatePerformanceRating.contains(classmateItems.get(1).items.get(i).value)) {
                            ((RadioButton) group.getChildAt(i)).setChecked(true);
                        }
                    }
                } else {
                    group = (RadioGroup) classmateLayout.getChildAt(index).findViewById(R.id.radioGroup);
                    if (classmateRatings.get(index).classmateConditionRating == null ||
                            classmateRatings.get(index).classmateConditionRating.equalsIgnoreCase("")) {
                        group.clearCheck();
                        return;
                    }
                    int optionCount = classmateItems.get(0).items.size();
                    for (int i = 0; i < optionCount; i++) {
                        if (classmateRatings.get(index).classmateConditionRating.contains(classmateItems.get(0).items.get(i).value)) {
                            ((RadioButton) group.getChildAt(i)).setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the first option whose value occurs as a substring of the stored result. A null
     * result clears the group. A non-null result with no matching value leaves the group as it is.
     */
    private void restoreItemSelection(View layout, FeedbackQuestion item) {
        if (item.result != null) {
            int optionCount = item.items.size();
            for (int i = 0; i < optionCount; i++) {
                if (item.result.contains(item.items.get(i).value)) {
                    checkOption(layout, i);
                    return;
                }
            }
        } else {
            checkOption(layout, -1);
        }
    }


    /**
     * An index of -1 means clear the group; any other index must be a valid child position in the
     * row's radioGroup.
     */
    private void checkOption(View layout, int index) {
        RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup);
        if (index == -1) {
            radioGroup.clearCheck();
        } else {
            RadioButton button = (RadioButton) radioGroup.getChildAt(index);
            button.setChecked(true);
        }
    }

    // Stores the answer for the item with the given tag and marks unanswered items;
    // an empty tag only validates and scrolls to the first unanswered item.
    final void onOptionSelected(String tag, String desc, String title) {
        // groupTopOffset is set to each section's top before that section is scanned, so an
        // unanswered row's scroll target is the section top plus the row top.
        groupTopOffset = consultantLayout.getTop();
        int childCount = consultantLayout.getChildCount();
        // Rows before the matching one are marked if unanswered, and the scan stops at the match.
        // With a real tag, only rows above it are checked. With an empty tag nothing matches, so
        // every row of every section is checked.
        for (int index = 0; index < childCount; index++) {
            if (consultantLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                // Seek-bar rows only get their filled state refreshed here; submitFeedback reads
                // their value from the seek bar itself.
                if (!tag.contains("seekBar")) {
                    updateSubDescription(tag, consultantLayout.getChildAt(index), desc);
                    // getCheckedOptionIndex returns 0 when no button is checked, so in that case
                    // the first option's value is stored.
                    int checkedIndex = getCheckedOptionIndex(consultantLayout.getChildAt(index));
                    // The result is the option value, with ",title" appended when a title was
                    // passed; for example, value "3" with title "AudioPoor" gives "3,AudioPoor".
                    consultantItems.get(index).result = consultantItems.get(index).items.get(checkedIndex).value;
                    if (title != null && !title.equalsIgnoreCase("")) {
                        consultantItems.get(index).result += "," + title;
                    }
                    Log.d(logTag2, consultantItems.get(index).result);
                }
                setItemFilled(consultantLayout.getChildAt(index), true);
                return;
            } else {
                setItemFilled(consultantLayout.getChildAt(index), false);
            }
        }
        groupTopOffset = materialLayout.getTop();
        childCount = materialLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (materialLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                if (!tag.contains("seekBar")) {
                    updateSubDescription(tag, materialLayout.getChildAt(index), desc);
                    int checkedIndex = getCheckedOptionIndex(materialLayout.getChildAt(index));
                    materialItems.get(index).result = materialItems.get(index).items.get(checkedIndex).value;
                    if (title != null && !title.equalsIgnoreCase("")) {
                        materialItems.get(index).result += "," + title;
                    }
                    Log.d(logTag2, materialItems.get(index).result);
                }
                setItemFilled(materialLayout.getChildAt(index), true);
                return;
            } else {
                setItemFilled(materialLayout.getChildAt(index), false);
            }
        }

        groupTopOffset = connectionLayout.getTop();
        childCount = connectionLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (connectionLayout.getChildAt(index).getTag().toString().equalsIgnoreCase(tag)) {
                if (!tag.contains("seekBar")) {
                    updateSubDescription(tag, connectionLayout.getChildAt(index), desc);
                    int checkedIndex = getCheckedOptionIndex(connectionLayout.getChildAt(index));
                    connectionItems.get(index).result = connectionItems.get(index).items.get(checkedIndex).value;
                    if (title != null && !title.equalsIgnoreCase("")) {
                        connectionItems.get(index).result += "," + title;
                    }
                    Log.d(logTag2, connectionItems.get(index).result);
                }
                setItemFilled(connectionLayout.getChildAt(index), true);
                return;
            } else {
                setItemFilled(connectionLayout.getChildAt(index), false);
            }
        }

        groupTopOffset = classmateLayout.getTop();
        childCount = classmateLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            RadioGroup conditionGroup;
            RadioGroup performanceGroup;
            // radioGroupBG and radioGroupBG2 are the backgrounds that show the filled state for
            // the condition and the performance groups.
            FeedbackRelativeLayout conditionLayout = (FeedbackRelativeLayout) classmateLayout.getChildAt(index).findViewById(R.id.radioGroupBG);
            FeedbackRelativeLayout performanceLayout = (FeedbackRelativeLayout) classmateLayout.getChildAt(index).findViewById(R.id.radioGroupBG2);
            conditionGroup = (RadioGroup) classmateLayout.getChildAt(index).findViewById(R.id.radioGroup);
            performanceGroup = (RadioGroup) classmateLayout.getChildAt(index).findViewById(R.id.situation);
            // Classmate tags have the form "<clientSn>_condition" or "<clientSn>_performance"
            String[] ids = tag.split("_");
            // For classmates the offset also includes the row's own top, because each row holds
            // two question groups.
            groupTopOffset = classmateLayout.getTop() + classmateLayout.getChildAt(index).getTop();
            // A tag matches when its serial part equals this row's serial in evaluation. An empty
            // tag splits into a single element and never matches.
            if (ids.length >= 2 && ids[0].equalsIgnoreCase(evaluation.classmateRating.get(index).classmateClientSn)) {
                int checkedIndex = 0;
                updateSubDescription(tag, classmateLayout.getChildAt(index), desc);
                if (tag.contains("performance")) {
                    int radioCount = performanceGroup.getChildCount();
                    for (int i = 0; i < radioCount; i++) {
                        // The performance group has the id situation rather than radioGroup, so
                        // its checked index is found here; it stays 0 if nothing is checked.
                        if (performanceGroup.getCheckedRadioButtonId() == performanceGroup.getChildAt(i).getId()) {
                            checkedIndex = i;
                            break;
                        }
                    }
                    classmateRatings.get(index).classmatePerformanceRating = classmateItems.get(1).items.get(checkedIndex).value;
                    if (title != null && !title.equalsIgnoreCase("")) {
                        classmateRatings.get(index).classmatePerformanceRating += "," + title;
                    }
                    Log.d(logTag2, classmateRatings.get(index).classmatePerformanceRating);
                    // Answering performance also flags a still-empty condition group in the same
                    // row and records it as the scroll target.
                    if (conditionGroup.getCheckedRadioButtonId() == -1) {
                        if (scrollTargetTop == 0) {
                            scrollTargetTop = groupTopOffset + conditionLayout.getTop();
                        }
                        conditionLayout.setFilled(false);
                    } else {
                        conditionLayout.setFilled(true);
                    }
                    performanceLayout.setFilled(true);
                } else {
                    // Condition answers use the row's radioGroup, so the shared index helper works
                    // here.
                    checkedIndex = getCheckedOptionIndex(classmateLayout.getChildAt(index));
                    classmateRatings.get(index).classmateConditionRating = classmateItems.get(0).items.get(checkedIndex).value;
                    if (title != null && !title.equalsIgnoreCase("")) {
                        classmateRatings.get(index).classmateConditionRating += "," + title;
                    }
                    Log.d(logTag2, classmateRatings.get(index).classmateConditionRating);
                    conditionLayout.setFilled(true);
                }
                return;
            } else {
                // For a non-matching classmate row, the first empty group becomes the scroll
                // target, condition before performance.
                if (conditionGroup.getCheckedRadioButtonId() == -1) {
                    if (scrollTargetTop == 0) {
                        scrollTargetTop = groupTopOffset + conditionLayout.getTop();
                    }
                    conditionLayout.setFilled(false);
                }
                if (performanceGroup.getCheckedRadioButtonId() == -1) {
                    if (scrollTargetTop == 0) {
                        scrollTargetTop = groupTopOffset + performanceLayout.getTop();
                    }
                    performanceLayout.setFilled(false);
                }
            }
        }
        // Only a validation pass, which uses an empty tag, scrolls. Both offsets are then reset so
        // the next pass records a fresh first miss.
        if (tag.equalsIgnoreCase("") && scrollTargetTop != 0) {
            feedbackScrollView.smoothScrollTo(0, scrollTargetTop);
            groupTopOffset = 0;
            scrollTargetTop = 0;
        }
    }

    /**
     * Appends one answer entry per fetched classmate, copying the serial and name and starting
     * both ratings as empty strings, in evaluation.classmateRating order.
     */
    private void initClassmateRatings() {
        int classmateCount = evaluation.classmateRating.size();
        for (int i = 0; i < classmateCount; i++) {
            ClassmateRating item = new ClassmateRating();
            item.classmateClientSn = evaluation.classmateRating.get(i).classmateClientSn;
            item.classmateFullName = evaluation.classmateRating.get(i).classmateFullName;
            item.classmateConditionRating = "";
            item.classmatePerformanceRating = "";
            classmateRatings.add(item);
        }
    }

    /**
     * Sets a row's highlight. For seek bars, activation marks the bar unanswered and a reset
     * progress drawable marks it answered. For radio rows, the background view's filled flag is
     * set.
     */
    private void setItemFilled(View layout, boolean isSelected) {
        if (isSelected) {
            if (layout.getTag().toString().contains("seekBar")) {
                SeekBar seekBar = (SeekBar)layout.findViewById(R.id.seekBar);
                seekBar.setActivated(false);
                // The old drawable bounds are saved and reapplied so the new progress drawable
                // keeps the same size and position.
                Rect rect = seekBar.getProgressDrawable().getBounds();
                seekBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_background));
                seekBar.getProgressDrawable().setBounds(rect);
            } else {
                FeedbackRelativeLayout subDescLayout = (FeedbackRelativeLayout) layout.findViewById(R.id.radioGroupBG);
                subDescLayout.setFilled(true);
            }
        } else {
            if (layout.getTag().toString().contains("seekBar")) {
                SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
                // A progress of 0 counts as unanswered, so a seek bar needs a value of at least 1.
                if (seekBar.getProgress() == 0) {
                    seekBar.setActivated(true);
                    if (scrollTargetTop == 0) {
                        scrollTargetTop = groupTopOffset + layout.getTop();
                    }
                } else {
                    seekBar.setActivated(false);
                    Rect rect = seekBar.getProgressDrawable().getBounds();
                    seekBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_background));
                    seekBar.getProgressDrawable().setBounds(rect);
                }
            } else {
                RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
                FeedbackRelativeLayout subDescLayout = (FeedbackRelativeLayout) layout.findViewById(R.id.radioGroupBG);
                // A radio row counts as unanswered when no button is checked (id -1). An answered
                // row is left unchanged in this branch.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    if (scrollTargetTop == 0) {
                        scrollTargetTop = groupTopOffset + layout.getTop();
                    }
                    subDescLayout.setFilled(false);
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed, and it shows the exit confirmation. The up
        // event and all other keys return false and pass through.
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    showExitConfirm();
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Public so the listener instance created here can be registered on the scroll view's tree
     * observer in onCreateView.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ScrollSectionListener(this);

    /**
     * Returns the position of the checked button in the row's radioGroup, or 0 when none is
     * checked.
     */
    final int getCheckedOptionIndex(View layout) {
        RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup);
        int radioCount = radioGroup.getChildCount();
        for (int i = 0; i < radioCount; i++) {
            if (radioGroup.getCheckedRadioButtonId() == radioGroup.getChildAt(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the sub-item picker as a dialog added to the back stack, with the row tag. Its result
     * comes back through subItemsResultListener.
     */
    final void showSubItems(String categoryTitle, FeedbackSubDesc items, String subTitle, final String tag) {
        FeedbackSubItemsFragment fragment = FeedbackSubItemsFragment.newInstance(categoryTitle, items, subTitle, tag);
        fragment.setListener(subItemsResultListener);
        fragment.show(getFragmentManager().beginTransaction().addToBackStack((String)null), "FeedbackSubItemsFragment");
    }

    /**
     * The callback wraps this fragment so the picker's result reaches its methods.
     */
    final FragmentCallback subItemsResultListener = new SubItemsCallbackListener(this);

    @Override
    public void onClick(View view) {
        // Only the send button and the back image are registered for clicks here; other ids do
        // nothing.
        int viewId = view.getId();
        if (viewId == R.id.send) {
            submitFeedback();
        } else if (viewId == R.id.backImage) {
            showExitConfirm();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int viewId = view.getId();
        // Let the multi-line inputs scroll inside the outer ScrollView
        if (viewId == R.id.suggestion || viewId == R.id.compliment) {
            // While a finger is on the input, the parent is told not to intercept touch events, so
            // the input's own text can scroll. Interception is restored on ACTION_UP.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves normal touch handling, such as cursor placement, to the EditText.
        return false;
    }

    @Override
    public void onTaskSuccess(int requestCode, Object arg, ApiResult resultObj) {
        // Request code 14 carries the fetched SessionRating: the classmate rows are built, the
        // form is revealed and answer entries are created. Code 15 comes after a submit and closes
        // the progress shown there. Other codes are ignored.
        switch(requestCode) {
            case 14:
                evaluation = (SessionRating)arg;
                addClassmateViews(evaluation.classmateRating);
                feedbackScrollView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                // Answer entries are created after the rows; onOptionSelected and
                // restoreSelections rely on rows, entries and evaluation sharing the same
                // classmate order.
                initClassmateRatings();
                break;
            case 15:
                getBaseActivity().dismissProgress();
                showSubmitSuccess();
                break;
        }
    }

    @Override
    public void onTaskFailed(int requestCode, ApiResult resultObj) {
        // The error is shown only while the fragment is in a state where isAdded() is true.
        if (isAdded()) {
            // No view changes here, so after a failed fetch the form stays hidden.
            getBaseActivity().setEventTarget(resultObj);
        }
    }

    /**
     * Validates and sends the form. The empty-tag call marks every unanswered row and scrolls to
     * the first one. Each section is then read in row order, and the first unanswered question
     * stops submission with a tip. Answers go into one JSON object keyed by question, with the
     * classmate ratings as an array under "classmate".
     */
    private void submitFeedback() {
        onOptionSelected("", null, null);
        JSONObject object = new JSONObject();
        try {
            int questionCount = consultantLayout.getChildCount();
            for (int i = 0; i < questionCount; i++) {
                if (!consultantLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    // A radio answer is missing when its result is null or empty.
                    if (consultantItems.get(i).result == null || consultantItems.get(i).result.isEmpty()) {
                        showNotFinishedTip();
                        return;
                    }
                    object.put(consultantItems.get(i).question, consultantItems.get(i).result);

                } else {
                    Log.d(logTag2, "true");
                    SeekBar seekBar = (SeekBar) consultantLayout.getChildAt(i).findViewById(R.id.seekBar);
                    // For consultant seek bars, the progress is also written back into the
                    // question's result before the zero check.
                    consultantItems.get(i).result = Integer.toString(seekBar.getProgress());
                    // Returning here drops everything already put into the object; nothing is sent
                    // until all questions pass.
                    if (seekBar.getProgress() == 0) {
                        showNotFinishedTip();
                        return;
                    }
                    object.put(consultantItems.get(i).question, seekBar.getProgress());

                }
            }
            questionCount = materialLayout.getChildCount();
            for (int i = 0; i < questionCount; i++) {
                if (!materialLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    if (materialItems.get(i).result == null || materialItems.get(i).result.isEmpty()) {
                        showNotFinishedTip();
                        return;
                    }
                    object.put(materialItems.get(i).question, materialItems.get(i).result);

                } else {
                    Log.d(logTag2, "true");
                    SeekBar seekBar = (SeekBar) materialLayout.getChildAt(i).findViewById(R.id.seekBar);
                    // Here the value is put before the zero check; a zero still stops submission.
                    object.put(materialItems.get(i).question, seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        showNotFinishedTip();
                        return;
                    }
                }
            }
            questionCount = connectionLayout.getChildCount();
            for (int i = 0; i < questionCount; i++) {
                if (!connectionLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    if (connectionItems.get(i).result == null || connectionItems.get(i).result.isEmpty()) {
                        showNotFinishedTip();
                        return;
                    }
                    object.put(connectionItems.get(i).question, connectionItems.get(i).result);

                } else {
                    Log.d(logTag2, "true");
                    SeekBar seekBar = (SeekBar) connectionLayout.getChildAt(i).findViewById(R.id.seekBar);
                    object.put(connectionItems.get(i).question, seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        showNotFinishedTip();
                        return;
                    }
                }

            }
            // Classmate ratings are not checked; entries that were never answered are sent with
            // their empty strings.
            JSONArray array = new JSONArray();
            int classmateCount = classmateRatings.size();
            for (int i = 0; i < classmateCount; i++) {
                JSONObject classmateJSONObject = new JSONObject();
                classmateJSONObject.put("clientsn", classmateRatings.get(i).classmateClientSn);
                classmateJSONObject.put("condition", classmateRatings.get(i).classmateConditionRating);
                classmateJSONObject.put("performance", classmateRatings.get(i).classmatePerformanceRating);
                array.put(classmateJSONObject);
            }
            object.put("classmate", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress shown here is dismissed in onTaskSuccess for request code 15.
        getBaseActivity().showProgress();
        // The suggestion text, the compliment text and the contact flag are passed as separate
        // arguments alongside the JSON string.
        feedbackApi.setRating(this, sessionSn, object.toString(), suggestionEdit.getText().toString(),
                complimentEdit.getText().toString(), contactClientCheck.isChecked());
    }
}

/*
 * Shows one booked class session as a full-screen dialog. The session, consultant, material and
 * feedback objects arrive as serialized arguments and are bound to views in onCreateView, and a
 * time-dependent status is then added on top. onActivityCreated requests the server time. Its
 * result (operation 37) sets baseTime, the offset between the device clock and the server clock,
 * and refreshStatus uses that offset to pick the status text, start the countdown and mark which
 * action rows are selected. Click handlers read those selected flags and the same time checks to
 * decide between opening a page and showing an alert. reloadData chains operation 23, the class
 * list and operation 29, and each step that succeeds leads to a fresh server time and
 * refreshStatus.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.bluejamesbond.text.DocumentView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.bluejamesbond.text.style.JustifiedSpan;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.SessionInfoControl;
import com.selmelia.tutormobile_android.SessionRoomControl;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.reservation.SubscribeClassManager;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ApiResponse;
import com.obleno.common.data.ClassAttendance;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.SessionInfo;
import com.obleno.common.data.SessionSummary;
import com.view.RichTextBuilder;
import com.view.TopCropImageView;
import com.view.ViewUtil;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click, key, scroll and task listener, so every callback for the page comes
 * through the methods below, which branch on the clicked view or on the operation number.
 */
public class SessionInfoFragment extends BaseFragment implements DialogInterface.OnKeyListener, View.OnClickListener, ObservableScrollViewCallbacks, TaskListener
{

	/**
	 * Header image that onScrollChanged moves at half the scroll speed for a parallax effect.
	 */
	TopCropImageView materialImageView;
    private ObservableScrollView scrollView;
    private ImageView blurImage;
    private RelativeLayout toolbarLayout;
    private ImageView backImage;
    private ImageView consultantImage;
    private TextView dateText, timeText, sessionTypeText, sessionTitleText, sessionEnTitleText, suitableLevelText;
    private TextView vocabularyPreviewText, materialPreviewText, evaluationText, homeworkText, recordText;
    TextView enterSessionText;
    DocumentView descriptionText;
    private TextView statusText;
    TextView countDownText;
    private RelativeLayout vocabularyPreviewLayout, materialPreviewLayout, enterSessionLayout, sessionEvaluationLayout, homeworkLayout, recordLayout;
    private ImageView vocabularyIcon, materialIcon, evaluationIcon, homeworkIcon, recordIcon;
    ImageView sessionIcon;
    private LinearLayout evaluationLinear,performanceLinear;
    private TextView consultantNameText, consultantScoreText, participationText, pronunciationText, understandingText, creativityText, fluencyText, commentText;

    private CircleProgressView listeningCircle, grammarCircle, conversationCircle, readingCircle, vocabularyCircle, pronunciationCircle;
    private TextView listeningText, grammarText, conversationText, readingText, vocabularyText, pronunciationText2;
    private ImageLoaderHelper imageLoader;
    private AppConfig appConfig;
    private MainActivity mainActivity;
    private com.obleno.common.data.ConsultantInfo consultantInfo;
    SessionInfo sessionInfo;
    ClassSessionInfo videoInfo;
    private com.obleno.common.data.MaterialDetail materialInfo;
    private ArrayList<com.obleno.common.data.FeedbackInfo> feedbackList;

	private Button cancelButton;
    private Button favoriteButton;
    android.support.v7.app.AlertDialog reserveCancelDialog;
    /**
     * Created in onCreate, which runs on the main thread, so posted runnables run on the main
     * thread; countDownTask is posted here and removed in onDestroy.
     */
    Handler handler;
    private SessionStatusReceiver statusReceiver;
    private ReserveResultReceiver subscribeReceiver;
    private SessionRoomControl sessionLauncher;
    private SessionInfoControl evaluationLauncher;
    ObleNo favoriteApi;
    /**
     * Guards onResume so the progress indicator is requested at most once per fragment instance;
     * only onCreate resets it.
     */
    private boolean pollStarted;
    /**
     * Set when the user taps the enter-session row; while true, closing the page by the back key
     * or the back image broadcasts UPDATE_STATUS first.
     */
    boolean statusChanged;
    /**
     * Set once an UPDATE_SESSION_INFO broadcast has reloaded the data.
     */
    boolean sessionInfoUpdated;
    /**
     * Device clock minus server clock in milliseconds, set when operation 37 succeeds, so
     * System.currentTimeMillis() - baseTime estimates server time; for example a device at
     * 1,000,500 and a server at 1,000,000 give 500. Until then it is 0 and every time check uses
     * the device clock.
     */
    long baseTime;
    /**
     * Built around this fragment; refreshStatus posts it to run one second later.
     */
    Runnable countDownTask = new CountdownRunnable(this);
    private Toast toast;

    /**
     * containerHeight is the header height in pixels (289dp on tablets, 180dp otherwise).
     * screenHeight actually holds the action bar height, and onScrollChanged uses it to bound how
     * far the header image may move.
     */
    private int containerHeight, toolbarHeight, screenHeight;
    private AppSettings appSettings;
    /**
     * Last successful operation 37 result; onResume checks it for null to learn whether the server
     * time has already arrived.
     */
    ServerTimeInfo serverTime;

    /**
     * Stores the five objects under the fixed keys that onCreate reads back; the feedback list is
     * typed ArrayList because it travels through putSerializable.
     */
    public static SessionInfoFragment newInstance(ClassSessionInfo videoInfo, SessionInfo sessionInfo, com.obleno.common.data.ConsultantInfo consultantInfo, com.obleno.common.data.MaterialDetail materialInfo, ArrayList<com.obleno.common.data.FeedbackInfo> feedbackList) {
        SessionInfoFragment fragment = new SessionInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("VIDEO_INFO", videoInfo);
        args.putSerializable("SESSION_INFO", sessionInfo);
        args.putSerializable("CONSULTANT_INFO", consultantInfo);
        args.putSerializable("MATERIAL_INFO", materialInfo);
        args.putSerializable("CONSULTANT_FEEDBACK", feedbackList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless dialog with the full-screen theme lets the dialog cover the whole screen
        // like a page.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Bundle args = getArguments();
        if (args != null) {
            videoInfo = (ClassSessionInfo) args.getSerializable("VIDEO_INFO");
            sessionInfo = (SessionInfo) args.getSerializable("SESSION_INFO");
            consultantInfo = (com.obleno.common.data.ConsultantInfo) args.getSerializable("CONSULTANT_INFO");
            materialInfo = (com.obleno.common.data.MaterialDetail) args.getSerializable("MATERIAL_INFO");
            feedbackList = (ArrayList<com.obleno.common.data.FeedbackInfo>) args.getSerializable("CONSULTANT_FEEDBACK");
        }
        // Converts density-independent sizes to pixels once; for example 180dp at a density of 2
        // gives 360 pixels.
        containerHeight = (int)TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(getActivity()) ? 289 : 180, getActivity());
        toolbarHeight = (int)TutorMobileUtils2.dpToPx(120, getActivity());
        screenHeight = getBaseActivity().getActionBarHeight();

        handler = new Handler();
        imageLoader = ImageLoaderHelper.getInstance(getActivity());
        favoriteApi = ObleNo.getInstance(getActivity());
        appSettings = AppSettings.getInstance(getActivity());
        appConfig = AppConfig.getInstance(getActivity());
        sessionLauncher = new SessionRoomControl(getBaseActivity());
        evaluationLauncher = new SessionInfoControl(getBaseActivity());
        subscribeReceiver = new ReserveResultReceiver(this);
        pollStarted = false;
        statusChanged = false;
        baseTime = 0;
        statusReceiver = new SessionStatusReceiver(this);

        //Register Broadcast Receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_STATUS");
        intentFilter.addAction("UPDATE_SESSION_INFO");
        // statusReceiver listens for UPDATE_STATUS and UPDATE_SESSION_INFO on getActivity(), and
        // subscribeReceiver listens on the base activity; onDestroy unregisters each from the same
        // object. Registering in onCreate keeps both active while the page is paused.
        getActivity().registerReceiver(statusReceiver, intentFilter);
        getBaseActivity().registerReceiver(subscribeReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_session_info, container, false);
        materialImageView = (TopCropImageView)v.findViewById(R.id.materialImage);
        scrollView = (ObservableScrollView) v.findViewById(R.id.scrollView);
        blurImage = (ImageView)v.findViewById(R.id.blurImage);
        toolbarLayout = (RelativeLayout)v.findViewById(R.id.toolbarRelative);
        backImage = (ImageView)v.findViewById(R.id.backImage);
        consultantImage = (ImageView)v.findViewById(R.id.consultantImage);
        dateText = (TextView)v.findViewById(R.id.dateText);
        timeText = (TextView)v.findViewById(R.id.timeText);
        sessionTypeText = (TextView)v.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView)v.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView)v.findViewById(R.id.sessionEnTitleText);
        suitableLevelText = (TextView)v.findViewById(R.id.suitableLevelText);
        descriptionText = (DocumentView)v.findViewById(R.id.sessionDescriptionText);
        statusText = (TextView)v.findViewById(R.id.sessionStatusText);
        vocabularyPreviewText = (TextView) v.findViewById(R.id.vocabularyPreveiwText);
        materialPreviewText = (TextView) v.findViewById(R.id.materialPreveiwText);
        enterSessionText = (TextView) v.findViewById(R.id.enterSessionText);
        evaluationText = (TextView) v.findViewById(R.id.sessionEvaluationText);
        homeworkText = (TextView) v.findViewById(R.id.sessionHomeworkText);
        recordText = (TextView) v.findViewById(R.id.sessionRecordText);
        countDownText = (TextView) v.findViewById(R.id.countDownText);
        cancelButton = (Button)v.findViewById(R.id.cancelSessionButton);
        vocabularyPreviewLayout = (RelativeLayout) v.findViewById(R.id.vocabularyPreveiwrl);
        enterSessionLayout = (RelativeLayout) v.findViewById(R.id.enterSessionrl);
        sessionEvaluationLayout = (RelativeLayout) v.findViewById(R.id.sessionEvaluationrl);
        homeworkLayout = (RelativeLayout) v.findViewById(R.id.sessionHomeworkrl);
        recordLayout = (RelativeLayout) v.findViewById(R.id.sessionRecordrl);
        materialPreviewLayout = (RelativeLayout) v.findViewById(R.id.materialPreveiwrl);
        vocabularyIcon = (ImageView)v.findViewById(R.id.iv_vocab);
        materialIcon = (ImageView)v.findViewById(R.id.iv_material);
        sessionIcon = (ImageView)v.findViewById(R.id.iv_session);
        evaluationIcon = (ImageView)v.findViewById(R.id.iv_evaluation);
        homeworkIcon = (ImageView)v.findViewById(R.id.iv_homework);
        recordIcon = (ImageView)v.findViewById(R.id.iv_record);
        evaluationLinear = (LinearLayout) v.findViewById(R.id.conEvaluationLinear);
        performanceLinear = (LinearLayout)v.findViewById(R.id.conPerformanceLinear);
        participationText = (TextView)v.findViewById(R.id.conParticipationText);
        pronunciationText = (TextView)v.findViewById(R.id.conPronunciationText);
        understandingText = (TextView)v.findViewById(R.id.conUnderstandingText);
        creativityText = (TextView)v.findViewById(R.id.conCreativityText);
        fluencyText = (TextView)v.findViewById(R.id.conFluencyText);
        commentText = (TextView)v.findViewById(R.id.conCommentText);
        consultantNameText = (TextView) v.findViewById(R.id.consultantNameText);
        consultantScoreText = (TextView) v.findViewById(R.id.consultantScoreText);
        favoriteButton = (Button) v.findViewById(R.id.favoriteConsultantButton);

        listeningCircle = (CircleProgressView) v.findViewById(R.id.listeningCircleView);
        listeningText = (TextView)v.findViewById(R.id.listeningText);
        grammarCircle = (CircleProgressView) v.findViewById(R.id.grammarCircleView);
        grammarText = (TextView)v.findViewById(R.id.grammarText);
        conversationCircle = (CircleProgressView) v.findViewById(R.id.conversationCircleView);
        conversationText = (TextView)v.findViewById(R.id.conversationText);
        readingCircle = (CircleProgressView) v.findViewById(R.id.readingCircleView);
        readingText = (TextView)v.findViewById(R.id.readingText);
        vocabularyCircle = (CircleProgressView) v.findViewById(R.id.vocabularyCircleView);
        vocabularyText = (TextView)v.findViewById(R.id.vocabularyText);
        pronunciationCircle = (CircleProgressView) v.findViewById(R.id.pronunciationCircleView);
        pronunciationText2 = (TextView)v.findViewById(R.id.pronunciationText);

        // Tints the scroll view's over-scroll glow with the theme color.
        ViewUtil.setOverScrollColor(scrollView, getResources().getColor(R.color.theme_color));

        //level view style
        listeningCircle.setValue(0);
        listeningCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        grammarCircle.setValue(0);
        grammarCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        conversationCircle.setValue(0);
        conversationCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        readingCircle.setValue(0);
        readingCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        vocabularyCircle.setValue(0);
        vocabularyCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        pronunciationCircle.setValue(0);
        pronunciationCircle.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        // The teacher evaluation block is shown only when feedback is enabled in the config and
        // the list has at least one entry, and only the first entry is read; every other path
        // hides the block.
        if(appConfig.isFeedbackEnabled())
		{
        	if(feedbackList != null)
        	{
        		if(!feedbackList.isEmpty())
        		{
            		String participation = feedbackList.get(0).getFeedbackScore().getParticipation().getDescript();
                	String pronunciation = feedbackList.get(0).getFeedbackScore().getPronunciation().getDescript();
                	String undrsnding = feedbackList.get(0).getFeedbackScore().getComprehension().getDescript();
                	String creativity = feedbackList.get(0).getFeedbackScore().getCreativity().getDescript();
                	String fluency = feedbackList.get(0).getFeedbackScore().getFacility().getDescript();
                	String commentT = feedbackList.get(0).getFeedbackMsg();
                	// Because of operator precedence, the block is hidden when pronunciation,
                	// understanding, creativity and fluency are all blank and either the comment
                	// is an empty non-null string or participation is blank. For example, an entry
                	// with only a participation score and a null comment is still shown.
                	if(((commentT != null && commentT.length() == 0) || participation == null || participation.length() == 0) && (pronunciation == null || pronunciation.length() == 0)
                			&& (undrsnding == null || undrsnding.length() == 0) && (creativity == null || creativity.length() == 0) && (fluency == null || fluency.length() == 0))
                	{
                    	evaluationLinear.setVisibility(View.GONE);
                    	
                	}else
            		{
                    		// A score is written only when it is non-blank, so a blank score keeps
                    		// whatever text the layout already holds.
                    		commentText.setText(commentT);
                			if(participation != null && participation.length() > 0)
                				participationText.setText(participation);
                			if(pronunciation != null && pronunciation.length() > 0)
                				pronunciationText.setText(pronunciation);
                			if(undrsnding != null && undrsnding.length() > 0)
                				understandingText.setText(undrsnding);
                			if(creativity != null && creativity.length() > 0)
                				creativityText.setText(creativity);
                			if(fluency != null && fluency.length() > 0)
                				fluencyText.setText(fluency);
                    	evaluationLinear.setVisibility(View.VISIBLE);
                	}
        		}else
        			evaluationLinear.setVisibility(View.GONE);
				
        	}else
				evaluationLinear.setVisibility(View.GONE);
		}else
			evaluationLinear.setVisibility(View.GONE);
        // These three bind steps read only the argument objects and do not depend on the server
        // time; status-dependent views are filled later by refreshStatus.
        bindSessionDetails();
        bindConsultant();
        bindLevelScores();
        backImage.setOnClickListener(this);
        vocabularyPreviewText.setOnClickListener(this);
        materialPreviewText.setOnClickListener(this);
        enterSessionText.setOnClickListener(this);
        evaluationText.setOnClickListener(this);
        recordText.setOnClickListener(this);
        vocabularyPreviewLayout.setOnClickListener(this);
        materialPreviewLayout.setOnClickListener(this);
        enterSessionLayout.setOnClickListener(this);
        sessionEvaluationLayout.setOnClickListener(this);
        homeworkLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        scrollView.setScrollViewCallbacks(this);
        favoriteButton.setOnClickListener(this);
        TutorMobileUtils2.adjustTextSizes(getContext(), true, vocabularyPreviewText, materialPreviewText, enterSessionText, evaluationText, homeworkText, recordText);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress indicator is shown only on the first resume; operation 37 dismisses it, so
        // it is not shown when 37 came before, as for a page added while the app was left.
        if (!pollStarted && serverTime == null) {
            pollStarted = true;
            if (getBaseActivity() != null) {
                getBaseActivity().showProgress();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            final int orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Only a change to landscape posts the update, 100 ms later on a new main-thread
                // handler; a change to portrait posts nothing.
                new Handler().postDelayed(new ContentTextUpdater(this), 100);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending countdown stops it from touching views after the fragment is
        // destroyed. An exception from the second unregister is printed instead of being thrown.
        handler.removeCallbacks(countDownTask);
        getBaseActivity().unregisterReceiver(subscribeReceiver);
        try {
            getActivity().unregisterReceiver(statusReceiver);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) 
	{
        // Computes two offsets from the scroll position. The header image moves up at half speed,
        // and the toolbar stays in place until scrollY passes limit1, then slides up by at most
        // the back-image height plus 34dp (plus 30dp on tablets).
        int containerHeight = this.containerHeight;
        float n1 = backImage.getHeight()+TutorMobileUtils2.dpToPx(17, getActivity())*2;
        int limit1 = containerHeight-(int)(n1+(TutorMobileUtils2.isTablet(getActivity()) ?TutorMobileUtils2.dpToPx(30, getActivity()) : 0));
        int limit3 = screenHeight-materialImageView.getHeight();
        // -scrollY/2 uses integer division and is then clamped between limit3 and 0; for example
        // scrollY 101 gives -50, so the image never moves down and never moves past the action bar
        // bound.
        ViewHelper.setTranslationY(materialImageView, ScrollUtils.getFloat(-scrollY/2, limit3, 0));
        float n2 = backImage.getHeight()+TutorMobileUtils2.dpToPx(17, getActivity())*2;
        int limit4 = -(int)(n2+(TutorMobileUtils2.isTablet(getActivity()) ? TutorMobileUtils2.dpToPx(30, getActivity()) : 0));
        // Example on a phone at density 1: containerHeight 180 and a back image 24 high give n1 =
        // 58 and limit1 = 122; scrollY 150 gives -(150 - 122) = -28, which lies inside [-58, 0],
        // so the toolbar moves up 28 pixels.
        float finalValue = ScrollUtils.getFloat(-(scrollY-limit1), limit4, 0);
        // Any running toolbar animation is cancelled first so it cannot overwrite the translation
        // set next.
        ViewPropertyAnimator.animate(toolbarLayout).cancel();
        ViewHelper.setTranslationY(toolbarLayout, finalValue);
	}

	/**
	 * Left empty because only the scroll position drives the header.
	 */
	@Override
	public void onDownMotionEvent() 
	{
	}

	/**
	 * Left empty for the same reason; scroll state changes need no response here.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) 
	{
		
	}

    /**
     * Loads the session again (23), then its rating flags (29) and the server time (37), which
     * refreshes the status.
     */
    final void reloadData() {
        favoriteApi.fetchSessionInfo(this, videoInfo.getSessionSn(), false);
    }

    /**
     * diff is the time in milliseconds from the estimated server time to the session start. For
     * example, 125,000 gives minute 2 and second 5, shown as "02:05". Minutes are not wrapped at
     * 59, so a start two hours away shows "120:00".
     */
    final void updateCountDown() {
        long diff = sessionInfo.getSessionBeginDateTS() - (System.currentTimeMillis() - baseTime);
        int minute = (int)(diff / (60 * 1000));
        int second = (int)((diff - (minute * 60 * 1000L)) / 1000);
        countDownText.setText(String.format("%02d:%02d", minute, second));
        countDownText.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a time in seconds and returns true while the estimated server time is still before it.
     * A time of 0 always counts as not expired. For example, with a server time of 9,000 s, 9,500
     * gives true and 8,000 gives false.
     */
    private boolean isNotExpired(long time) {
        return time == 0 || (new Date().getTime() - baseTime) / 1000 < time;
    }

    /**
     * Before the start, true only in the last 180 seconds before it; from the start, true until
     * the end; a start of 0 always gives true. For example, with a start of 10,000 s, server time
     * 9,850 gives true (above 9,820), while 9,800 gives false.
     */
    final boolean isInSessionWindow(long startTime, long endTime) {
        if (startTime != 0) {
            Date now = new Date();
            if ((now.getTime() - baseTime) / 1000 < startTime) {
                return (now.getTime() - baseTime) / 1000 > startTime - 3 * 60;
            } else {
                return (now.getTime() - baseTime) / 1000 < endTime;
            }
        } else {
            return true;
        }
    }

    /**
     * Same rule as isInSessionWindow, but the window before the start is 3,600 seconds, so it
     * opens one hour ahead.
     */
    private boolean isInExtendedWindow(long startTime, long endTime) {
        if (startTime != 0) {
            Date now = new Date();
            if ((now.getTime() - baseTime) / 1000 < startTime) {
                return (now.getTime() - baseTime) / 1000 > startTime - 60 * 60;
            } else {
                return (now.getTime() - baseTime) / 1000 < endTime;
            }
        } else {
            return true;
        }
    }

	/**
	 * Needs sessionInfo, videoInfo and the bound views. Operation 37 calls it only while the
	 * fragment is added.
	 */
	final void refreshStatus() 
	{
        // Before the start, the attendance value is set locally to 2, whatever the server sent, so
        // the status below reads as waiting to enter.
        if (isNotExpired(sessionInfo.getSessionBeginDateTS() / 1000)) {
            Log.i("SessionInfoFragment", "Time: " + sessionInfo.getSessionBeginDateTS() + "; " + System.currentTimeMillis());
            videoInfo.setAttend(2);
        }

        // The callback is removed before it is posted so that repeated refreshes leave only one
        // pending countdown run.
        if (isNotExpired(sessionInfo.getSessionBeginDateTS() / 1000)) {
            updateCountDown();
            handler.removeCallbacks(countDownTask);
            handler.postDelayed(countDownTask, 1000);
        } else {
            countDownText.setVisibility(View.INVISIBLE);
        }
        // Attendance 1 shows entered and 2 shows waiting; 0 and any unknown value both show absent
        // in grey.
        switch (videoInfo.getAttend()) {
            case 0:
                statusText.setText(getString(R.string.absent));
                statusText.setTextColor(Color.parseColor("#CCCCCF"));
                break;

            case 1:
                statusText.setText(getString(R.string.enteredSession));
                statusText.setTextColor(Color.parseColor("#5C5C5C"));
                break;

            case 2:
                statusText.setText(getString(R.string.waitForEnterSession));
                statusText.setTextColor(Color.parseColor("#ff5555"));
                break;

            default:
                statusText.setText(getString(R.string.absent));
                statusText.setTextColor(Color.parseColor("#CCCCCF"));
                break;
        }
        // Vocabulary preview is always available; the other rows depend on the time windows and
        // attendance below.
        setSelectedPair(vocabularyIcon, vocabularyPreviewText, true);
        if (isInExtendedWindow(sessionInfo.getSessionBeginDateTS() / 1000, sessionInfo.getSessionEndDateTS() / 1000)) {
            setSelectedPair(materialIcon, materialPreviewText, true);
        } else {
            setSelectedPair(materialIcon, materialPreviewText, false);
        }
        if (isInSessionWindow(sessionInfo.getSessionBeginDateTS() / 1000, sessionInfo.getSessionEndDateTS() / 1000)) {
            setSelectedPair(sessionIcon, enterSessionText, true);
        } else {
            setSelectedPair(sessionIcon, enterSessionText, false);
        }
        // Record and homework become selected only once the session end has passed.
        setSelectedPair(recordIcon, recordText, !isNotExpired(sessionInfo.getSessionEndDateTS() / 1000));
        setSelectedPair(homeworkIcon, homeworkText, !isNotExpired(sessionInfo.getSessionEndDateTS() / 1000));
        // Evaluation stays unselected before the start. After the start it is selected only for
        // attendance 1, and then when the session is complete (nonzero) or, if incomplete, when
        // rating is allowed.
        if (isNotExpired(sessionInfo.getSessionBeginDateTS() / 1000)) {
            setSelectedPair(evaluationIcon, evaluationText, false);
        }
        else if(videoInfo.getAttend() == 1)
        {
         if(videoInfo.getCompleteStatus()== 0)
         {
        	if(!videoInfo.isCanSetRating())
        	{
        		setSelectedPair(evaluationIcon, evaluationText, false);
        	}else
        	{
        		setSelectedPair(evaluationIcon, evaluationText, true);
        	}
         }else
         {
        	 setSelectedPair(evaluationIcon, evaluationText, true);
         }
        }else {
            setSelectedPair(evaluationIcon, evaluationText, false);
        }
	}

    /**
     * Selected state drives the icon and text drawable states, and onClick reads it back from
     * materialIcon, recordText and homeworkIcon, so these flags also decide what a tap does.
     */
    public void setSelectedPair(ImageView iv, TextView tv, boolean b) {
        iv.setSelected(b);
        tv.setSelected(b);
    }

	private void bindSessionDetails() 
	{
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and the textbook drawable
        // is shown until the material image loads.
        DisplayImageOptions advanceOptions1 = new DisplayImageOptions.Builder()
                                                    .cacheInMemory(true)
                                                    .cacheOnDisk(true)
                                                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                                                    .showImageOnLoading(getResources().getDrawable(R.drawable.textbook_default)).build();
		
		imageLoader.displayImage(sessionInfo.getMaterialImg(), materialImageView, advanceOptions1, new AvatarLoadListener(this));
		dateText.setText(DateUtils.formatWeekdayDate(getActivity(), sessionInfo.getSessionBeginDateTS()));
		timeText.setText(sessionInfo.getBeginTimeText());
        TutorMobileUtils2.adjustTextSizes(getContext(), false, sessionTypeText);
		sessionTypeText.setText(appSettings.getLocalizedText(sessionInfo.getSessionTypeSn()));
		// With no introduction, the title comes from videoInfo when it has a non-empty title and
		// otherwise keeps the layout text; with an introduction, the local session title is used.
		if(sessionInfo.getSessionIntroduction() == null || sessionInfo.getSessionIntroduction().length() == 0)
		{
			if(videoInfo != null && videoInfo.getTitle() != null && videoInfo.getTitle().length() > 0)
				sessionTitleText.setText(videoInfo.getTitle());
		}else
			sessionTitleText.setText(sessionInfo.getSessionTitleLocal());
		sessionEnTitleText.setText(sessionInfo.getSessionTitleEN());
        // When the session has no level text, the signed-in user's level is shown instead,
        // prefixed with "Lv ".
        if (sessionInfo.getLevelText() == null) {
            suitableLevelText.setText("Lv " + appConfig.getUserInfo().getLevel());
        } else {
            suitableLevelText.setText(sessionInfo.getLevelText());
        }
        // The introduction is set at 80% size and justified; when it is empty the description view
        // keeps its layout content.
        if (sessionInfo.getSessionIntroduction() != null && sessionInfo.getSessionIntroduction().length() > 0) {
            RichTextBuilder richText = new RichTextBuilder();
            richText.append(sessionInfo.getSessionIntroduction(), true, new RelativeSizeSpan(0.8f), new JustifiedSpan());
            descriptionText.setText(richText);
        }
        // A followConsultant value of 0 means not followed and gives the empty icon with the add
        // label; any other value gives the filled icon with the remove label. onClick repeats this
        // after each toggle.
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(sessionInfo.getFollowConsultant() == 0 ? R.drawable.sessioninfo_icon_favorite_not : R.drawable.sessioninfo_icon_favorite),
            null, null, null);
        favoriteButton.setText(getString(sessionInfo.getFollowConsultant() == 0 ? R.string.favoriteConsultant : R.string.cancelFavoriteConsultant));
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        cancelButton.setVisibility(sessionInfo.isCanCancel() ? View.VISIBLE : View.INVISIBLE);
        
	}

    /**
     * Shows the name as first and last name with a space between. The score string goes through
     * Double.valueOf, so it must be numeric, and it is formatted to two decimals; a null score
     * leaves the layout text.
     */
    private void bindConsultant() {
        imageLoader.displayCircleImage(consultantInfo.getConsultantImage(), consultantImage);
        consultantNameText.setText(consultantInfo.getFirstName()+" "+consultantInfo.getLastName());
        if (consultantInfo.getScore() != null) {
            consultantScoreText.setText(TutorMobileUtils2.formatTwoDecimals(Double.valueOf(consultantInfo.getScore())));
        }
    }

	/**
	 * Each of the six material scores drives one circle and its label. The circles were set to 0
	 * in onCreateView, so each animation starts from zero.
	 */
	private void bindLevelScores() 
	{
		listeningCircle.setValueAnimated(materialInfo.getListening());
		listeningText.setText(Integer.toString(materialInfo.getListening()));
		grammarCircle.setValueAnimated(materialInfo.getGrammar());
		grammarText.setText(Integer.toString(materialInfo.getGrammar()));
		conversationCircle.setValueAnimated(materialInfo.getSentence());
		conversationText.setText(Integer.toString(materialInfo.getSentence()));
		readingCircle.setValueAnimated(materialInfo.getReading());
		readingText.setText(Integer.toString(materialInfo.getReading()));
		vocabularyCircle.setValueAnimated(materialInfo.getVocabulary());
		vocabularyText.setText(Integer.toString(materialInfo.getVocabulary()));
		pronunciationCircle.setValueAnimated(materialInfo.getPronunciation());
		pronunciationText2.setText(Integer.toString(materialInfo.getPronunciation()));
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point, so the window animation and key listener are attached
        // here. The server time request then starts the chain that ends in refreshStatus.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
        favoriteApi.fetchServerTime(this);
    }

    @Override
    public void onTaskSuccess(int operation, Object result, ApiResult rawData) {
        switch (operation) {
            case 29:
                // Copies the rating flags from the first attendance entry whose session number
                // matches; if none matches, the flags stay unchanged. The loop stops at the match.
                com.obleno.common.data.PagedResult attList = (com.obleno.common.data.PagedResult) result;
                for (int i = 0; i < attList.getRtnData().size(); i++) {
                    ClassAttendance att = (ClassAttendance) attList.getRtnData().get(i);
                    if (videoInfo.getSessionSn().equals(att.getSessionSn())) {
                        videoInfo.setCanSetRating(att.isCanSetRating());
                        videoInfo.setCompleteStatus(att.getCompleteStatus());
                        Log.i("SessionInfoFragment", "Session: "+videoInfo.getLocalizedTitle()+"; sn: "+videoInfo.getSessionSn()+"; canSetRating: "+(att.isCanSetRating()?"true":"false")+"; complete: "+att.getCompleteStatus()+"; status: "+videoInfo.getAttend()+"; fileGenerated: "+videoInfo.isFileGenerated());
                        break;
                    }
                }
                // Asks for the server time again, and that result updates the time basis before the
                // next status refresh.
                favoriteApi.fetchServerTime(this);
                break;
            case 37:
                // getNow() is taken as the server clock in milliseconds; the offset it gives
                // corrects every later time check for device clock drift.
                serverTime = (ServerTimeInfo) result;
                baseTime = System.currentTimeMillis() - serverTime.getNow();
                // Views are refreshed only while the fragment is attached, since refreshStatus
                // writes to views and calls getString.
                if(isAdded())
                {
                    refreshStatus();
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissProgress();
                    }
                }
                break;
            case 23:
                // Replaces the session with the fresh result and copies the consultant that
                // videoInfo also holds, then requests slots for the new start and end times.
                sessionInfo = (SessionInfo) result;
                videoInfo.setConsultantSn(sessionInfo.getConsultantSn());
                long start = sessionInfo.getSessionBeginDateTS();
                long end = sessionInfo.getSessionEndDateTS();
                if (getBaseActivity() != null && !getBaseActivity().isProgressShowing()) {
                    getBaseActivity().showProgress();
                }
                favoriteApi.fetchClassList(this, start, end, false);
                break;
            // Only logs the result; the follow flag and button were already switched in onClick
            // before the request returned.
            case 26:
                Log.i("SessionInfoFragment", "Set favorite consultant: "+ ((ApiResponse) result).isSuccess());
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFailed(int operation, ApiResult rawData) {
        // The failure data is passed to the base activity only while the fragment is attached.
        if (isAdded()) {
            getBaseActivity().setEventTarget(rawData);
        }
    }

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		// Only the key-down of back is handled: cancel any toast, broadcast UPDATE_STATUS if the
		// room was entered, dismiss, and consume the key. Every other key and action returns false
		// so the dialog's default handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (toast != null) {
                    toast.cancel();
                }
                if(statusChanged)
                {
                	Intent intent = new Intent("UPDATE_STATUS");
            		getActivity().sendBroadcast(intent);
                }
                dismiss();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
	}
	
	@Override
    public void onClick(View v)
    {

		// Closing by the back image follows the same steps as the back key in onKey.
		if(v == backImage)
		{
            if (toast != null) {
                toast.cancel();
            }
        	if(statusChanged)
            {
            	Intent intent = new Intent("UPDATE_STATUS");
        		getActivity().sendBroadcast(intent);
            }
            dismiss();
		}else if(v == vocabularyPreviewLayout)
		{
			getBaseActivity().showDialogFragment("VocabularyFragment", VocabularyFragment.newInstance(sessionInfo, consultantInfo));
		}else if(v == materialPreviewLayout)
		{
			// materialIcon is selected only inside the one-hour extended window. Outside it,
			// attendance 2 (set locally before the start) gives the not-started reminder and any
			// other value gives the cannot-preview alert.
			if(materialIcon.isSelected())
			{
				getBaseActivity().showDialogFragment("MaterialPreviewFragment", MaterialPreviewFragment.newInstance(sessionInfo, consultantInfo, materialInfo));
			}else
			{

				if (videoInfo.getAttend() == 2) {
                    getBaseActivity().showAlertDialog(
                            R.drawable.learning_icon_tips,
                            getString(R.string.reminder),
                            getString(R.string.sessionNotStartMessage),
                            getString(R.string.iknown));
                } else {
                    getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.cannotPreviewMessage), getString(R.string.iknown));
                }
			}

		}else if(v == enterSessionLayout)
		{
        	// Marks the page so that closing it broadcasts UPDATE_STATUS.
        	statusChanged = true;
        	AppConfig.getInstance(getBaseActivity()).getUserInfo();
        	getBaseActivity().showProgress();
        	// The last argument is true while the session start is still in the future by server
        	// time.
        	sessionLauncher.enterRoom(videoInfo.getSessionSn(), videoInfo.getSessionType(), isNotExpired(sessionInfo.getSessionBeginDateTS() / 1000));

		}else if(v == sessionEvaluationLayout)
		{
             // Before the start nothing happens here, which matches refreshStatus keeping
             // evaluation unselected.
             if(!isNotExpired(sessionInfo.getSessionBeginDateTS()/1000))
             {
            	 if(videoInfo.getAttend() == 1)
            	 {
            		 if(videoInfo.getCompleteStatus() == 0)
                     {
                    	if(!videoInfo.isCanSetRating())
                    	{
                    		if(isNotExpired(sessionInfo.getSessionEndDateTS() / 1000))
                            {
                                getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationNotYet), getString(R.string.iknown));
                            }else
                            {
                                // recordText is selected by refreshStatus once the end has passed,
                                // so this chooses between the expired and not-yet messages based
                                // on the last refresh.
                                if(recordText.isSelected())
                                {
                                    getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationExpired), getString(R.string.iknown));
                                }else
                                {
                                    getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationNotYet), getString(R.string.iknown));
                                }
                            }
                    	}else
                    	{
                    		// An incomplete session that allows rating opens the feedback page
                    		// with mode 1; a complete one uses mode 2.
                    		evaluationLauncher.showFeedbackPage(videoInfo, sessionInfo, consultantInfo, 1);
                    	}
                 }else
                 {
                    	 evaluationLauncher.showFeedbackPage(videoInfo, sessionInfo, consultantInfo, 2);
                	 }
             	}else
             	{
                 getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationAbsent), getString(R.string.iknown));
             	}
            }

		}else if(v == homeworkLayout)
		{
			// Taps do nothing unless refreshStatus selected the homework icon.
			if(homeworkIcon.isSelected())
			{
                if (isNotExpired(sessionInfo.getSessionBeginDateTS() / 1000)) {
                    getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionHomeworkNotYet), getString(R.string.iknown));
                } else {
                    getBaseActivity().showDialogFragment("HomeworkFragment", HomeworkFragment.newInstance(videoInfo, sessionInfo, consultantInfo));
                }
			}
		}else if(v == recordLayout)
		{
            // The flag tells the launcher whether the session end is still in the future.
            sessionLauncher.openSessionRecord(videoInfo, isNotExpired(sessionInfo.getSessionEndDateTS() / 1000));

		}else if(v == favoriteButton)
		{
            // Toggles the follow flag locally and sends the matching value (1 or 0). The button is
            // updated immediately and does not wait for operation 26.
            if (sessionInfo.getFollowConsultant() == 0) {
                sessionInfo.setFollowConsultant(1);
            	favoriteApi.setFavoriteConsultant(this, sessionInfo.getConsultantSn(), 1);
                if (toast != null) {
                    toast.cancel();
                }
                // Any earlier toast is cancelled first so rapid taps do not queue several
                // messages.
                toast = Toast.makeText(getActivity(), getString(R.string.addedFavorite), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                sessionInfo.setFollowConsultant(0);
            	favoriteApi.setFavoriteConsultant(this, sessionInfo.getConsultantSn(), 0);
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getActivity(), getString(R.string.canceledFavorite), Toast.LENGTH_SHORT);
                toast.show();
            }
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(sessionInfo.getFollowConsultant() == 0 ? R.drawable.sessioninfo_icon_favorite_not : R.drawable.sessioninfo_icon_favorite),
                null, null, null);
            favoriteButton.setText(getString(sessionInfo.getFollowConsultant() == 0 ? R.string.favoriteConsultant : R.string.cancelFavoriteConsultant));
		}else if(v == cancelButton)
        {
            // Shows only one confirmation at a time; a tap while the dialog is showing is ignored.
            if(reserveCancelDialog == null || !reserveCancelDialog.isShowing())
            {
                SubscribeClassManager cachedClass = SubscribeClassManager.getInstance(getActivity());
                // The cached class is looked up by the session start timestamp, which serves as
                // its key in the subscription cache.
                SessionSummary classInfo = cachedClass.getClassById(sessionInfo.getSessionBeginDateTS());
                String information = TutorMobileUtils2.getCancelWording(getBaseActivity(), classInfo);
                reserveCancelDialog = TutorMobileUtils2.showConfirmDialog(getActivity(),
                    R.drawable.learning_icon_tips, getString(R.string.reminder), information,
                    getString(R.string.reserve_cancel), new CancelClickListener(this), getString(R.string.reserve_no_cancel), null);
                reserveCancelDialog.show();
            }
        }
    }
}

/*
 * Hosts the signed-in home screen: a toolbar with a calendar header and action buttons sits above
 * a content frame, and the frame's fragment changes with the tab chosen through
 * onSelectionChanged. Button taps start calls on the ObleNo helper with this activity as listener,
 * and onTaskSuccess branches on the task id, so each action is a request followed by a result
 * handled there. enterSessionPending, checkInMode and suppressDialog carry the choice made at tap
 * time into that handler. The saved NextSessionData decides which of the session-now, check-in or
 * waiting-list buttons shows, and this is checked again after every progress dismissal and
 * fragment change. On resume the activity checks for a next session and registers a receiver for
 * two app actions; on pause it unregisters the receiver and stops the check-in countdown.
 */
package com.selmelia.tutormobile_android;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j.b.Logger;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.obleno.ObleNo;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.pushserverlibrary.wakeup.OnBootReceiver;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.base.OnSelectionListener;
import com.selmelia.tutormobile_android.base.TabFragment;
import com.selmelia.tutormobile_android.freesession.FreeSessionFragment;
import com.selmelia.tutormobile_android.reservation.ReservationFragment;
import com.selmelia.tutormobile_android.reservation.TGFullCalendarFragment;
import com.selmelia.tutormobile_android.schedule.ScheduleFragment;
import com.selmelia.tutormobile_android.sessioninfo.MaterialPreviewFragment;
import com.selmelia.tutormobile_android.sessionroom.TutorSessionRoomActivity;
import com.selmelia.tutormobile_android.setting.SettingFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.ClassTimeRange;
import com.obleno.common.data.NextSessionData;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.SessionSummary;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

public class MainActivity extends BaseAppCompatActivity implements OnClickListener, TaskListener, OnSelectionListener {
	final String TAG = "MainActivity";
	private AppConfig commonDataHelper;
	private AppSettings appPreferences;
	private Toolbar toolbar;
	private View viewSeparator;
	private RelativeLayout relativeToolbar;
	private RelativeLayout loadingRelative;
	private FrameLayout contentFragment;
	private View tabFragment;

	private LinearLayout calendarHeaderLayout;
	private TextView dateTextView;

	private ImageView preMonthImageView;
	private ImageView nextMonthImageView;
	private Button todayButton;

	private Button subscribeClassButton;
	private Button enterSessionButton;
	private Button sessionNowButton;
    private Button checkinButton;
    private Button waitingListButton;

	private SettingFragment settingFragment;
	private ReservationFragment reservationFragment;

	/**
	 * Created on the first resume and reused after that; it is registered in onResume and
	 * unregistered in onPause, so it is live only between those two calls.
	 */
	private MainActionReceiver updateReceiver;
	/**
	 * Holds the device time when the session-now countdown dialog opens; handleClassResult turns
	 * it into the milliseconds elapsed since then and uses that to shorten the next countdown.
	 */
	private long sessionStartTime;

	/**
	 * Shared ObleNo instance; every API call here passes this activity as the TaskListener, so
	 * results come back to onTaskSuccess or onTaskFailed.
	 */
	ObleNo mobileApiHelper;
	/**
	 * True when the enter-session button started the server-time fetch, false for the session-now
	 * button. The server-time result (task 37) branches on it, so it must be set before fetchServerTime
	 * is called.
	 */
	boolean enterSessionPending;
	/**
	 * Server-time result kept from the session-now path; handleClassResult reads its now value, so
	 * that path must run before a class result is handled.
	 */
	ServerTimeInfo nextSession;

    /**
     * When set, the next server-time or plan result only dismisses progress and shows
     * nothing; it is reset there and on any task failure.
     */
    boolean suppressDialog = false;

    /**
     * Built last in onCreate; checkNextSession, autoCheckIn, onPause and the device-test hooks all
     * work through it.
     */
    CheckinStateControl checkInHelper;

	/**
	 * Chooses how a successful check-in is shown: true for the check-in button (plain
	 * confirmation), false for the waiting-list button (countdown to the session start).
	 */
	boolean checkInMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MainActivity onCreate");
		mobileApiHelper = ObleNo.getInstance(this);
		setContentView(R.layout.activity_main);

		commonDataHelper = AppConfig.getInstance(this);
		appPreferences = AppSettings.getInstance(this);

		enterSessionPending = false;
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		viewSeparator = findViewById(R.id.viewSeparator);
		setSupportActionBar(toolbar);

		relativeToolbar = (RelativeLayout) findViewById(R.id.relativeToolbar);
		loadingRelative = (RelativeLayout) findViewById(R.id.loadingRelative);
		contentFragment = (FrameLayout) findViewById(R.id.contentFragment);
		tabFragment = findViewById(R.id.tabFragment);

		calendarHeaderLayout = (LinearLayout) findViewById(R.id.calendarHeaderLayout);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		preMonthImageView = (ImageView) findViewById(R.id.preMonthImageView);
		nextMonthImageView = (ImageView) findViewById(R.id.nextMonthImageView);
		todayButton = (Button) findViewById(R.id.todayButton);

		subscribeClassButton = (Button) findViewById(R.id.subscribeClassButton);
		enterSessionButton = (Button) findViewById(R.id.enterSessionButton);
		sessionNowButton = (Button) findViewById(R.id.sessionNowButton);
        checkinButton = (Button) findViewById(R.id.checkinButton);
        waitingListButton = (Button) findViewById(R.id.waitingListButton);

		setMaterialRippleLayout(preMonthImageView);
		setMaterialRippleLayout(nextMonthImageView);

		setMaterialRippleLayout(subscribeClassButton);
		setMaterialRippleLayout(enterSessionButton);
		setMaterialRippleLayout(sessionNowButton);
        setMaterialRippleLayout(checkinButton);
        setMaterialRippleLayout(waitingListButton);

		TutorMobileUtils2.adjustTextSizesForTablet(this, new TextView[] { subscribeClassButton, enterSessionButton, sessionNowButton, checkinButton, waitingListButton });

		// Must run after the views above are found, because it binds listeners to them and shows
		// the current month.
		initCalendar();

		// Not logged in: the toolbar is hidden and push is not set up. Logged in: the toolbar is
		// hidden only when the contract is not in service, and push is set up either way.
		if (!ObleNo.getInstance(this).isLoggedIn()) {
			setToolbarVisible(false);
		} else {
			if (!appPreferences.isContractInService())
				setToolbarVisible(false);

			// The library's own instance: its receivers register the second SDK's token with the
			// client number and channels set here.
			PushServerTool pushServerTool = PushServerTool.getInstance(this);
            pushServerTool.setBrandId(Integer.toString(2));
            pushServerTool.setStage(false);
            pushServerTool.setDeviceId(commonDataHelper.getDeviceId());
            pushServerTool.setAppVersion("1.1.0");

            pushServerTool.setClientSn(commonDataHelper.getUserInfo().getClientSn());

            // A newly registered token is subscribed to the class reminders switched on.
            ArrayList<String> channels = new ArrayList<>();
            if (appPreferences.isNotifyFiveHour()) channels.add(appPreferences.getStringSettingOne());
            if (appPreferences.isNotifyOneHour()) channels.add(appPreferences.getStringSettingTwo());
            if (appPreferences.isNotifyFifteenMin()) channels.add(appPreferences.getStringSettingThree());
            if (appPreferences.isNotifySixtyFiveMin()) channels.add(appPreferences.getStringSettingFour());
            pushServerTool.setChannels(channels);

            // Called only after every setter above, so registration uses the brand, device, client
            // number and channels just set.
            pushServerTool.initPush();
		}

		// Only these four buttons go to this activity's onClick; initCalendar binds the calendar
		// controls and the subscribe button to MainCalendarClickListener.
		enterSessionButton.setOnClickListener(this);
		sessionNowButton.setOnClickListener(this);

        checkinButton.setOnClickListener(this);
        waitingListButton.setOnClickListener(this);

        checkInHelper = new CheckinStateControl(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "MainActivity onResume");
		// The offline alert is only a notice; the steps below still run.
		if (!TutorMobileUtils2.isNetworkAvailable(this)) {
			showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.checkInternet), getString(R.string.iknown));
		}
		
		// The static flag on TutorSessionRoomActivity is consumed here: it is reset first so a
		// later resume does not sign out again, then the session is cleared and the activity gives
		// way to sign-in.
		if (TutorSessionRoomActivity.finishedByLogin) {
			TutorSessionRoomActivity.finishedByLogin = false;
			mobileApiHelper.clearSession();
			goToHomeSignin();
		} else {
			if (ObleNo.getInstance(this).isLoggedIn()) {
                checkNextSession();
            }
        }
		// Registered on every resume, also after goToHomeSignin, so the unregister in onPause has
		// a matching register.
		registerUpdateReceiver();
	}

    /**
     * Requests the next session through CheckinStateControl only when the AppConfig flag is set;
     * with the flag off nothing is fetched and the buttons stay as they are.
     */
    public void checkNextSession(){
        if(commonDataHelper.isFlag()){
            checkInHelper.requestNextSession();
        }
    }

    /**
     * Uses the same flag gate as checkNextSession and starts check-in through the helper, not
     * through startCheckIn, so checkInMode is left unchanged.
     */
    public void autoCheckIn(){
        if(commonDataHelper.isFlag() ){
            Logger.debug(TAG, "autoCheckIn");
            checkInHelper.startCheckIn();
        }
    }


	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "MainActivity onPause");
		unregisterUpdateReceiver();

        if(checkInHelper != null){
            // Paired with checkNextSession in onResume, which asks for the session state again
            // when the activity returns.
            checkInHelper.cancelCountDown();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sends an explicit broadcast to the push library's OnBootReceiver each time the activity
		// stops.
		Intent intent = new Intent(this, OnBootReceiver.class);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void dismissProgress() {
		// Each progress dismissal also re-evaluates the session buttons, so the end of a request
		// leaves them matching the saved next session.
		super.dismissProgress();
		refreshButtonState();
	}


	@Override
	public void replaceFragment(int containerViewId, Fragment fragment) {
		// A fragment swap re-evaluates the session buttons in the same way as dismissProgress.
		super.replaceFragment(containerViewId, fragment);
        refreshButtonState();
	}

    /**
     * Shows at most one of the session-now, check-in and waiting-list buttons, chosen by
     * NextSessionData.resolveState; any other state hides all three.
     */
    public void refreshButtonState(){
        Logger.debug(TAG, "checkButtonState");

        if(this == null || this.isFinishing()){
            return;
        }

        commonDataHelper = AppConfig.getInstance(this);
        NextSessionData nextSession = null;
        // Returns early and leaves the buttons untouched when there is no user info, when the flag
        // is off, or before sessionNowButton is bound.
        if(commonDataHelper.getUserInfo() == null){
            return;
        }
        //沒有帳密 或是flag = false
        if(!commonDataHelper.isFlag() || sessionNowButton == null){
            return;
        }

        // The state comes from a new NextSessionData resolved against this context, not from the
        // nextSession field.
        nextSession = new NextSessionData();
        int sessionState = nextSession.resolveState(this);

        Logger.debug(TAG, "state=" + sessionState);

        sessionNowButton.setVisibility(View.VISIBLE);
        checkinButton.setVisibility(View.GONE);
        waitingListButton.setVisibility(View.GONE);
        if(sessionState == NextSessionData.STATE_SESSION_NOW) {
            sessionNowButton.setVisibility(View.VISIBLE);
            checkinButton.setVisibility(View.GONE);
            waitingListButton.setVisibility(View.GONE);
        }else if(sessionState == NextSessionData.STATE_CHECK_IN){
            sessionNowButton.setVisibility(View.GONE);
            checkinButton.setVisibility(View.VISIBLE);
            waitingListButton.setVisibility(View.GONE);
        }else if(sessionState == NextSessionData.STATE_WAITTING_LIST){
            sessionNowButton.setVisibility(View.GONE);
            checkinButton.setVisibility(View.GONE);
            waitingListButton.setVisibility(View.VISIBLE);
        }else{
            sessionNowButton.setVisibility(View.GONE);
            checkinButton.setVisibility(View.GONE);
            waitingListButton.setVisibility(View.GONE);
        }
    }


	@Override
	public void onBackPressed() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		// At the root (one or no back-stack entries), a main tab fragment asks before leaving and
		// confirmListener finishes the activity; any other fragment, or none, gets the default
		// back action.
		if (fragmentManager.getBackStackEntryCount() <= 1) {
			Fragment fragment = getContentFragment();
			if (fragment != null) {
				if (fragment instanceof ReservationFragment || fragment instanceof TGFullCalendarFragment || fragment instanceof ScheduleFragment || fragment instanceof FreeSessionFragment
				    || fragment instanceof SettingFragment) {
					showDialogWithOneButton(R.drawable.learning_icon_tips, getString(R.string.reminder),getString(R.string.sureLeave), getString(R.string.confirm), confirmListener, getString(R.string.cancel));
				} else
					super.onBackPressed();
			} else
				super.onBackPressed();
		} else {
			// With a deeper back stack, a material preview in full screen (toolbar or tab bar
			// hidden) first leaves full screen, and only a second back press pops it.
			Fragment fragment = getContentFragment();
			if (fragment instanceof MaterialPreviewFragment) {
				if (relativeToolbar.isShown() && tabFragment.isShown())
					fragmentManager.popBackStack();
				else
					((MaterialPreviewFragment) fragment).setFullScreen(false);
			} else
				fragmentManager.popBackStack();
		}
	}

	/**
	 * Confirm action of the leave dialog; it finishes only this activity.
	 */
	OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void showMustApproveNotice() {
		showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.A00Msg01), getString(R.string.iknown));
	}

	private void showLikeUsDialog() {
		showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.likeUs), getString(R.string.A00Msg03), getString(R.string.iknown));
	}

	/**
	 * Demo needs an approved user; reservation and schedule need an approved user and a contract
	 * in service; free session and settings open with no checks. Reservation shows the calendar
	 * header, schedule and free session hide it, and settings leaves it as it is.
	 */
	@Override
	public void onSelectionChanged(int resourceId, boolean selected) {
		Logger.info(TAG, "onTabSelected id=" + resourceId);
		appPreferences = AppSettings.getInstance(this);
		switch (resourceId) {
		case R.id.tabDemoText: {
			if (mobileApiHelper.getUserInfo() != null && mobileApiHelper.getUserInfo().approve) {
				new SessionRoomControl(this).enterDemoRoom();
			} else
				showMustApproveNotice();
		}
			break;
		case R.id.tabReservationText: {
			if (mobileApiHelper.getUserInfo() != null && mobileApiHelper.getUserInfo().approve) {
				if (appPreferences.isContractInService()) {
					showProgress();
					
					setLoadingVisible(true);
					showCalendarHeader();
					// selected becomes the reservation fragment's refresh-pending flag.
					showReservationFragment(selected);
				} else
					showLikeUsDialog();
			} else
				showMustApproveNotice();
		}
			break;
		case R.id.tabScheduleText: {
			if (mobileApiHelper.getUserInfo() != null && mobileApiHelper.getUserInfo().approve) {
				if (appPreferences.isContractInService()) {
					showProgress();
					setLoadingVisible(true);
					hideCalendarHeader();
					showScheduleFragment();
				} else
					showLikeUsDialog();
			} else
				showMustApproveNotice();
		}
			break;
		case R.id.tabFreeSessionText: {
			showProgress();
			hideCalendarHeader();
			showFreeSessionFragment();
		}
			break;
		case R.id.tabSettingText:
			showSettingFragment();
			break;

		}
	}

	@Override
	public void refresh() {
	    setReservationDateFromToday();
	}
	
	/**
	 * Keeps one ReservationFragment instance across tab switches; its refresh flag and selection
	 * listener are set again on each show.
	 */
	public void showReservationFragment(boolean isRefreshPending) {
		if (reservationFragment == null) {
			reservationFragment = new ReservationFragment();
		}
		reservationFragment.setRefreshPending(isRefreshPending);
		reservationFragment.setSelectionListener(new MainReservationCallback(this));
		showFragment(reservationFragment);
	}

	/**
	 * Schedule and free-session fragments are created new on each show, unlike the reservation
	 * one.
	 */
	public void showScheduleFragment() {
		showFragment(ScheduleFragment.newInstance());
	}

	public void showFreeSessionFragment() {
		showFragment(new FreeSessionFragment());
	}

	public void showSettingFragment() {
		// A new setting dialog is created and shown only when none exists or the current one is
		// not visible, so repeated taps do not stack dialogs.
		if (settingFragment == null || (settingFragment != null && !settingFragment.isVisible())) {
			settingFragment = SettingFragment.newInstance();
			showDialogFragment("SettingFragment", settingFragment);
		}
	}

	/**
	 * Forwarded only when the tab container holds a TabFragment; otherwise nothing happens.
	 */
	public void selectTab(int resourceId, boolean selected) {
		Fragment tabFragment = getTabFragment();
		if (tabFragment instanceof TabFragment)
			((TabFragment) tabFragment).selectTab(resourceId, selected);
	}

	public void refreshTabFragment() {
		Fragment tabFragment = getTabFragment();
		if (tabFragment instanceof TabFragment)
			((TabFragment) tabFragment).refreshSelectedTab();
	}

	public void setToolbarVisible(boolean isVisible) {
		if (relativeToolbar != null)
			relativeToolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void showFragment(Fragment fragment) {
		replaceFragment(R.id.contentFragment, fragment);
	}

	public Fragment getContentFragment() {
		return findFragment(R.id.contentFragment);
	}

	public Fragment getTabFragment() {
		return findFragment(R.id.tabFragment);
	}

	/**
	 * Finishes this activity so it is not left beneath the sign-in screen.
	 */
	public void goToHomeSignin() {
		finish();
		startActivity(new Intent(this, HomeSigninActivity.class));
	}

	/**
	 * The device test needs the microphone to itself: the next-session countdown pauses until
	 * onEnvTestEnd.
	 */
	public void onEnvTestStart() {
		checkInHelper.cancelCountDown();
	}

	public void onEnvTestEnd() {
		checkNextSession();
	}

	/**
	 * Asks for the microphone before the device test records.
	 */
	public void prepareRecording() {
		// Asks only when the permission is not yet granted; if it is already granted, the method
		// returns with no prompt.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 0);
		}
	}

	/**
	 * The session is already cleared; back to sign-in.
	 */
	public void onLogout() {
		goToHomeSignin();
	}

	/**
	 * Hidden as INVISIBLE, not GONE, so the loading area keeps its place in the layout.
	 */
	public void setLoadingVisible(boolean visible) {
		if (loadingRelative != null)
			loadingRelative.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
        // Enter-session and session-now both fetch the server time first; enterSessionPending tells the
        // result handler which path to follow.
        if(v == enterSessionButton){
            // Only the enter-session path offers cancel while waiting, through MainCancelListener.
            showProgressWithCancel(new MainCancelListener(this));
            enterSessionPending = true;
            mobileApiHelper.fetchServerTime(this);
        }else if(v == sessionNowButton){
            showProgress();
            enterSessionPending = false;
            mobileApiHelper.fetchServerTime(this);
        }else if(v == checkinButton){
			checkInMode = true;
            showProgress();
            startCheckIn();
        }else if (v == waitingListButton) {
			checkInMode = false;
			showProgress();
			startCheckIn();
        }
	}

    /**
     * Checks in to the session saved by the next-session result; the caller sets checkInMode
     * beforehand, and that decides how the result is shown.
     */
    private void startCheckIn(){
        NextSessionData nextSession = new NextSessionData();
        nextSession.load(this);
        mobileApiHelper.checkin(this, nextSession.getSessionSn());
    }


    @Override
	public void onTaskSuccess(int subTaskId, Object result, ApiResult apiResult) {
		switch (subTaskId) {
        case 38 : {
            Logger.debug(TAG, "MainActivity TASK_GET_NEXT_SESSION");
            ArrayList<NextSessionData> nextSessionDatas = (ArrayList<NextSessionData>)result;
            // Only the first entry is saved; an empty list leaves the session saved earlier in
            // place.
            if(nextSessionDatas.size() > 0){
                NextSessionData nextSessionData = nextSessionDatas.get(0);
                nextSessionData.save(this);
            }

            refreshButtonState();
            dismissProgress();
        }
        break;
        case 40 : {
            Logger.debug(TAG, "MainActivity TASK_CHECK_IN");
            ClassTimeRange checkInInfo = (ClassTimeRange)result;

            // A checkInStatus of 1 is success; any other value shows the failure dialog with a
            // shortcut to booking.
            if(checkInInfo.checkInStatus == 1){
				if (checkInMode) {
					showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.checkinSusses), getString(R.string.checkinSussesText), getString(R.string.iknown));
				} else {

					NextSessionData nextSessionData = new NextSessionData();
					nextSessionData.load(this);

					String timeString = String.format(getString(R.string.sessionNowTime, DateUtils.formatMonthDayTime(this, nextSessionData.getSessionBeginTime())));

					// The countdown is the saved begin time minus device time: a begin time of
					// 5,000,000 and a now of 4,400,000 give 600,000 ms.
					showCountDownDialog(R.drawable.learning_icon_tips, getString(R.string.subscribe_class_result_reserve_success), timeString, getString(R.string.waitingListSussesText),
							nextSessionData.getSessionBeginTime() - System.currentTimeMillis(), getString(R.string.reserve_can_preview),
							new MainSyncClickListener(this), getString(R.string.iknown));
				}
            }else{
                showDialogWithOneButton(R.drawable.learning_icon_tips, getString(R.string.sorry), getString(R.string.waitingListFailedText), getString(R.string.bookSession),
                        new MainReservationTabClickListener(this), getString(R.string.close));
            }

            dismissProgress();
            // Fetches the next session again so the buttons follow the new check-in state.
            checkNextSession();

        }
        break;
		case 37:
			// Enter-session path: looks up the plan in the hour starting at server time. For
			// example, now = 1,000,000 gives a range up to 4,600,000 ms.
			if (enterSessionPending) {
				ServerTimeInfo serverTimeInfo = (ServerTimeInfo) result;
				if (suppressDialog) {
					dismissProgress();
					suppressDialog = false;
				} else {
					long startTime = serverTimeInfo.getNow();
					mobileApiHelper.fetchPlan(this, startTime, startTime + 1 * 60 * 60 * 1000);
				}
			} else {
				// Session-now path: the countdown uses server time, so an instant session at
				// 7,200,000 with a server now of 6,900,000 gives 300,000 ms; sessionStartTime
				// marks when the dialog opened.
				dismissProgress();
				nextSession = (ServerTimeInfo) result;

				sessionStartTime = System.currentTimeMillis();
				String timeString = String.format(getString(R.string.sessionNowTime, DateUtils.formatMonthDayTime(this, nextSession.getInstantSessionTime())));

				showCountDownDialog(R.drawable.learning_icon_tips, getString(R.string.sessionNowInfo), timeString, getString(R.string.sureBook),
						nextSession.getInstantSessionTime() - nextSession.getNow(), getString(R.string.confirm), new MainBookingClickListener(this),
						getString(R.string.cancel));
			}
			break;
		case 21: {
			// Plan result requested by the enter-session path.
			ArrayList<SessionSummary> results = (ArrayList<SessionSummary>) result;
			if (suppressDialog) {
				dismissProgress();
				suppressDialog = false;
			} else {
				// An empty plan, or a first entry with no session number, ends in the
				// no-next-session alert; otherwise SessionInfoControl enters by that number, and
				// progress is not dismissed here.
				if (results.size() == 0) {
					dismissProgress();
					showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.noNextSession), getString(R.string.iknown));
				} else {
					SessionSummary sessionSummary = results.get(0);
					if (sessionSummary.getSessionSn() == null) {
						dismissProgress();
						showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.noNextSession), getString(R.string.iknown));
					} else {
						SessionInfoControl sessionInfoControl = new SessionInfoControl(this);
						sessionInfoControl.enterBySessionSn(sessionSummary.getSessionSn());
					}
				}
			}
		}
			break;
		}
	}

	@Override
	public void onTaskFailed(int resultCode, ApiResult commonResult) {
		// A failure clears suppressDialog so the next result shows normally, then passes the error
		// to setEventTarget.
		suppressDialog = false;
		setEventTarget(commonResult);
	}

	private void initCalendar() {
		// The month arrows, today and subscribe share one listener; the header starts visible with
		// the current month.
		MainCalendarClickListener listener = new MainCalendarClickListener(this);

		preMonthImageView.setOnClickListener(listener);
		nextMonthImageView.setOnClickListener(listener);
		todayButton.setOnClickListener(listener);

		subscribeClassButton.setOnClickListener(listener);

		showDate(DateUtils.today().getTime());
		showCalendarHeader();
	}

	final void showDate(long date) {
		dateTextView.setText(DateUtils.formatYearMonth(this, date));
	}

	private void showCalendarHeader() {
		if (calendarHeaderLayout != null)
			calendarHeaderLayout.setVisibility(View.VISIBLE);

		if (subscribeClassButton != null)
			subscribeClassButton.setVisibility(View.VISIBLE);

		if (viewSeparator != null)
			viewSeparator.setVisibility(View.GONE);
		
		// The calendar header uses a 70 dp gray toolbar. New layout params replace any from the
		// layout file, and requestLayout lets the content frame measure again.
		if (toolbar != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TutorMobileUtils2.dpToPx(70, this));
			toolbar.setLayoutParams(layoutParams);
			toolbar.setBackgroundColor(getResources().getColor(R.color.gray_fa));
			contentFragment.requestLayout();
		}
	}

	private void hideCalendarHeader() {
		if (calendarHeaderLayout != null)
			calendarHeaderLayout.setVisibility(View.GONE);

		if (subscribeClassButton != null)
			subscribeClassButton.setVisibility(View.GONE);

		if (viewSeparator != null)
			viewSeparator.setVisibility(View.VISIBLE);
		
		// Puts the toolbar back to 50 dp white for screens without the calendar header.
		if (toolbar != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TutorMobileUtils2.dpToPx(50, this));
			toolbar.setLayoutParams(layoutParams);
			toolbar.setBackgroundColor(Color.WHITE);
			contentFragment.requestLayout();
		}
	}

	/**
	 * The month and today controls call the stored fragment directly, so showReservationFragment
	 * must have run first.
	 */
	final void previousMonth() {
		reservationFragment.showPreviousMonth();
	}

	final void nextMonth() {
		reservationFragment.showNextMonth();
	}

	final void setReservationDateToday() {
		reservationFragment.selectCalendarDate(DateUtils.today());
	}

	final void setReservationDateFromToday() {
		reservationFragment.requestSubscribe(DateUtils.roundedHourNow().getTime());
	}

	/**
	 * The receiver object is reused across resumes; the filter holds the env-test and
	 * subscribe-update actions.
	 */
	private void registerUpdateReceiver() {
		if (updateReceiver == null)
			updateReceiver = new MainActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ENV_TEST");
		filter.addAction("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
		registerReceiver(updateReceiver, filter);
	}

	private void unregisterUpdateReceiver() {
		unregisterReceiver(updateReceiver);
	}

	final void showTestReminder() {
		// Progress is shown before the two-button dialog; test-now goes to
		// MainEnvTestClickListener and next-time to MainDismissClickListener.
		showProgress();
		showDialogWithTwoButtons(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.subscribe_class_reserve_done_remind_testing), getString(R.string.test_right_now),
				new MainEnvTestClickListener(this), getString(R.string.test_next_time), new MainDismissClickListener(this));
	}

	/**
	 * Reads only the first result, so the list must not be empty, and it needs nextSession and
	 * sessionStartTime from the session-now path. Success counts down from server time less the
	 * booking delay: a start of 10,000,000, a server now of 9,400,000 and 4,000 ms elapsed give
	 * 596,000 ms. One error code shows the already-have-session message; any other offers a
	 * booking shortcut.
	 */
	final void handleClassResult(ArrayList<ClassResultData> results) {
		ClassResultData resultData = results.get(0);
		if (resultData.isSuccess())
		{
			// sessionStartTime changes meaning here, from the time the dialog opened to the
			// milliseconds elapsed since then.
			sessionStartTime = System.currentTimeMillis() - sessionStartTime;

			String timeString = String.format(getString(R.string.sessionNowTime, DateUtils.formatMonthDayTime(this, resultData.getStartTime())));
			showCountDownAlertDialog(R.drawable.learning_icon_tips, getString(R.string.sessionNowInfo), timeString, resultData.getStartTime() - nextSession.getNow() - sessionStartTime, getString(R.string.confirm));
		} else if (resultData.getErrorCode().equals("12.13.14.16.22.02")) {
			showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.subscribe_class_result_reserve_failed), getString(R.string.alreadyHaveSession), getString(R.string.iknown));
		} else {
			showDialogWithOneButton(R.drawable.learning_icon_tips, getString(R.string.subscribe_class_result_reserve_failed), getString(R.string.waitingListFailedText), getString(R.string.bookSession),
					new MainReservationTextClickListener(this), getString(R.string.cancel));
		}
	}

}

/*
 * Settings screen with lesson push-reminder switches, environment-test status, language choice,
 * app version, account info and logout. Toggling a reminder switch shows a progress dialog and
 * sends that one channel change once for each push token present. onChannelResult or onResult then
 * commits or reverts the stored flag, re-syncs the switch and dismisses the progress. While the
 * progress is showing or the sender is busy, further toggles are undone at once. The language page
 * is a ViewSwitcher child holding a ChangeLanguageFragment that reports picks through onSelected;
 * Complete applies the pick and restarts the app.
 */
package com.selmelia.tutormobile_android.setting;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.j.b.a.LanguageSettings;
import com.k.a.ApiResult;
import com.kyleduo.switchbutton.SwitchButton;
import com.selmelia.pushserverlibrary.PushCallback;
import com.selmelia.pushserverlibrary.PushDispatcher;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.pushserverlibrary.setting.PushSettings;
import com.selmelia.pushserverlibrary.http.TaskListener;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.setting.listener.OnSettingSelectedListener;
import com.selmelia.tutormobile_android.util.ClickGuard;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 設定 頁面
 */
public class SettingFragment extends BaseFullScreenFragment
        implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener
        , TaskListener
        , PushCallback
        , OnSettingSelectedListener {
    /**
     * Set in onAttach only when the host is a MainActivity; onClick uses it to close the screen
     * and to start the device test.
     */
    MainActivity mainActivity;
    /**
     * Created and registered once in onStart, unregistered in onDestroy.
     */
    private SettingStatusReceiver testStatusReceiver;// 環境測試狀態廣播

    private ImageView closeImage;// 關閉按鈕
    private AudioManager audioManager;// 音量管理者
    private LinearLayout notificationLayout;// 全部的push提醒設定
    private TextView fiveHourText;// 5小時前提醒
    private TextView oneHourText;// 1小時前提醒
    private TextView fifteenMinText;// 15分鐘前提醒
    private TextView sixtyFiveMinText;// 65分鐘前提醒

    private SwitchButton fiveHourSwitch;// 5小時前提醒 開關
    private SwitchButton oneHourSwitch;// 1小時前提醒 開關
    private SwitchButton fifteenMinSwitch;// 15分鐘前提醒 開關
    private RelativeLayout sixtyFiveMinLayout;// 65分鐘前提醒區塊
    private SwitchButton sixtyFiveMinSwitch;// 65分鐘前提醒 開關
    private View sixtyFiveMinDivider;// 65分鐘前提醒 分隔線

    private LinearLayout deviceLayout;// 裝置區塊
    private View deviceTestDivider;// 環境測試上分隔線
    private RelativeLayout deviceTestLayout;// 環境測試按鈕
    private ImageView testStatusImage;// 測試狀態圖示
    private TextView testStatusText;// 環境測試顯示文字

    private RelativeLayout aboutLayout;// 關於按鈕
    private RelativeLayout languageSettingLayout;//語言設定按鈕
    private RelativeLayout languageLayout;//設定的語言按鈕
    private TextView aboutText;// 關於 文字
    private TextView appVersionText;// 版本資訊
    private LinearLayout accountLayout;// 帳號資訊區塊
    private TextView accountInfoText;// 帳號資訊顯示位置
    private RelativeLayout logoutLayout;// 登出按鈕
    private ScrollView contentScroll;// 主內容
    private ImageView backImage;
    private TextView completeText;//完成
    private TextView titleText;

    private ViewSwitcher viewSwitcher;
    /**
     * Last language reported through onSelected; it stays null until a pick arrives, and Complete
     * does nothing while it is empty.
     */
    private String selectedLanguage;
    /**
     * A new instance is made each time the language page opens.
     */
    private ChangeLanguageFragment languageFragment;

    ObleNo sessionManager;
    PushDispatcher pushManager;

    /**
     * Holds the four reminder flags, their channel names and the device test status that this
     * screen reads and commits.
     */
    AppSettings settingsManager;
    /**
     * Holds the push tokens; a reminder change is sent only for tokens that are not null.
     */
    PushSettings notifyConfig;
    /**
     * Sends the channel changes; its results come back to this fragment's callbacks.
     */
    PushServerTool notifyManager;
    private AppConfig userManager;

    /**
     * Starts with an empty argument Bundle, so the fragment has arguments to read even though none
     * are set here.
     */
    public static SettingFragment newInstance() {
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.setArguments(new Bundle());
        return settingFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every helper is obtained from the host activity, so the fragment must be attached before
        // this runs.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        sessionManager = ObleNo.getInstance(getActivity());
        pushManager = PushDispatcher.getInstance(getActivity());
        settingsManager = AppSettings.getInstance(getActivity());
        notifyConfig = PushSettings.getInstance(getActivity());
        userManager = AppConfig.getInstance(getActivity());
        notifyManager = new PushServerTool(getActivity());
        // Registers this fragment so upload results reach onChannelResult and onResult.
        notifyManager.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_main, container, false);
        closeImage = (ImageView) v.findViewById(R.id.closeImage);
        notificationLayout = (LinearLayout) v.findViewById(R.id.linearNotification);
        fiveHourText = (TextView) v.findViewById(R.id.textFiveHourNotify);
        oneHourText = (TextView) v.findViewById(R.id.textOneHourNotify);
        fifteenMinText = (TextView) v.findViewById(R.id.textFifteenMinNotify);
        sixtyFiveMinText = (TextView) v.findViewById(R.id.textSixtyFiveMinNotify);

        fiveHourSwitch = (SwitchButton) v.findViewById(R.id.switchFiveHourNotify);
        oneHourSwitch = (SwitchButton) v.findViewById(R.id.switchOneHourNotify);
        fifteenMinSwitch = (SwitchButton) v.findViewById(R.id.switchFifteenMinNotify);
        sixtyFiveMinLayout = (RelativeLayout) v.findViewById(R.id.relativeSixtyFiveMinNotify);
        sixtyFiveMinSwitch = (SwitchButton) v.findViewById(R.id.switchSixtyFiveMinNotify);
        sixtyFiveMinDivider = v.findViewById(R.id.viewSixtyFiveMinNotify);

        deviceLayout = (LinearLayout) v.findViewById(R.id.linearDevice);
        deviceTestDivider = v.findViewById(R.id.viewDeviceTest);
        deviceTestLayout = (RelativeLayout) v.findViewById(R.id.relativeDeviceTest);
        testStatusImage = (ImageView) v.findViewById(R.id.imageTestStatus);
        testStatusText = (TextView) v.findViewById(R.id.textTestStatus);

        aboutLayout = (RelativeLayout) v.findViewById(R.id.relativeSelmeLia);
        languageSettingLayout= (RelativeLayout)v.findViewById(R.id.relativeLanguageSetting);
        // languageSettingLayout is wired here; the other click targets are wired below, all to the
        // shared onClick.
        languageSettingLayout.setOnClickListener(this);
        languageLayout= (RelativeLayout) v.findViewById(R.id.rl_language);
        completeText= (TextView) v.findViewById(R.id.tv_complete);
        titleText= (TextView) v.findViewById(R.id.titleText);
        contentScroll = (ScrollView) v.findViewById(R.id.contentScroll);
        backImage= (ImageView) v.findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        completeText.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        aboutLayout.setOnClickListener(this);
        deviceTestLayout.setOnClickListener(this);
        viewSwitcher= (ViewSwitcher) v.findViewById(R.id.viewSwitch);
        appVersionText = (TextView) v.findViewById(R.id.textAppVersion);
        accountInfoText = (TextView) v.findViewById(R.id.textAccountInfo);
        accountLayout = (LinearLayout) v.findViewById(R.id.linearAccount);
        logoutLayout = (RelativeLayout) v.findViewById(R.id.relativeLogout);
        // The Complete button starts disabled when the device language already equals the stored
        // SETTING_LANGUAGE; a missing setting reads as "".
        if (Locale.getDefault().getLanguage().equals(LanguageSettings.getSetting(getContext(), "SETTING_LANGUAGE", ""))) {
            setCompleteEnabled(false);
        }
        // Logged out: reminders, account and device test are hidden. Logged in without a valid
        // point: reminders and device test are hidden and the account stays. Logged in with
        // points: everything shows, except the 65-minute row when it is unsupported.
        if (!sessionManager.isLoggedIn()) {
            notificationLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            deviceTestDivider.setVisibility(View.GONE);
            deviceTestLayout.setVisibility(View.GONE);
        } else {
            if (!PointsManager.getInstance().hasValidPoint()) {
                notificationLayout.setVisibility(View.GONE);
                deviceTestDivider.setVisibility(View.GONE);
                deviceTestLayout.setVisibility(View.GONE);
            } else {
                // 不支援時隱藏65分鐘前提醒
                if (!userManager.isSixtyFiveMinNotifySupported()) {
                    sixtyFiveMinLayout.setVisibility(View.GONE);
                    sixtyFiveMinDivider.setVisibility(View.GONE);
                }

                // The ripple effect is added to the device test row only when that row is visible.
                getBaseActivity().setMaterialRippleLayout(deviceTestLayout);
            }
            // The account text is filled only when user info exists; otherwise it keeps its layout
            // text.
            if(userManager.getUserInfo() != null) {
                accountInfoText.setText(userManager.getUserInfo().account);
            }
        }
        // The switches are set from stored flags before their listeners are attached, so these
        // setChecked calls do not reach onCheckedChanged or start channel uploads.
        fiveHourSwitch.setChecked(settingsManager.isNotifyFiveHour());
        oneHourSwitch.setChecked(settingsManager.isNotifyOneHour());
        fifteenMinSwitch.setChecked(settingsManager.isNotifyFifteenMin());
        sixtyFiveMinSwitch.setChecked(settingsManager.isNotifySixtyFiveMin());
        // Also sets each label's color from its flag: "#4a4a4a" when on, "#C7C7CB" when off.
        refreshNotifySettings();

        fiveHourSwitch.setOnCheckedChangeListener(this);
        oneHourSwitch.setOnCheckedChangeListener(this);
        fifteenMinSwitch.setOnCheckedChangeListener(this);
        sixtyFiveMinSwitch.setOnCheckedChangeListener(this);

        appVersionText.setText(TutorMobileUtils2.getAppVersionName((Context) getActivity()));

        aboutText = (TextView) v.findViewById(R.id.aboutTextView);
        // Needs testStatusImage and testStatusText, which are bound above, before it runs.
        refreshTestStatus();
        getBaseActivity().setMaterialRippleLayout(aboutLayout);
        getBaseActivity().setMaterialRippleLayout(logoutLayout);
        getBaseActivity().setMaterialRippleLayout(languageSettingLayout);
        logoutLayout.setOnClickListener(this);

        showContent(v.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, false);
        setBackgroundView(v.findViewById(R.id.rootRelative));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check means a second onStart does not register the receiver again; it stays
        // registered until onDestroy.
        if (this.testStatusReceiver == null) {
            this.testStatusReceiver = new SettingStatusReceiver(this);
            // Listens only for the "TEST_STATUS_ACTION" broadcast.
            IntentFilter intentFilter = new IntentFilter("TEST_STATUS_ACTION");
            getActivity().registerReceiver(this.testStatusReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the activity that registered it in onStart.
        getActivity().unregisterReceiver(this.testStatusReceiver);
    }

    /**
     * 顯示環境測試狀況
     */
    final void refreshTestStatus() {
        // Status 0 shows the status icon and the not-tested text in "#ff5555". Statuses 1 and 2
        // hide the icon and show success or failure text in "#4a4a4a". Any other value leaves the
        // icon and text as they were.
        switch (settingsManager.getDeviceTestStatus()) {
            case 0:
                this.testStatusImage.setVisibility(View.VISIBLE);
                testStatusText.setText(getString(R.string.nonTest));
                testStatusText.setTextColor(Color.parseColor("#ff5555"));
                break;
            case 1:
                this.testStatusImage.setVisibility(View.INVISIBLE);
                testStatusText.setText(getString(R.string.testSucceed));
                testStatusText.setTextColor(Color.parseColor("#4a4a4a"));
                break;
            case 2:
                this.testStatusImage.setVisibility(View.INVISIBLE);
                testStatusText.setText(getString(R.string.testFailed));
                testStatusText.setTextColor(Color.parseColor("#4a4a4a"));
                break;
        }
    }

    @Override
    public void onSelected(String selectedlanguage) {
        this.selectedLanguage=selectedlanguage;

        if (Locale.getDefault().getLanguage().equals(LanguageSettings.getSetting(getContext(), "SETTING_LANGUAGE", ""))) {
            setCompleteEnabled(false);
        }
        if (this.selectedLanguage.equals(LanguageSettings.getSetting(getContext(), "SETTING_LANGUAGE", ""))) {
            setCompleteEnabled(false);
        } else {
            setCompleteEnabled(true);
        }

    }

    /**
     * The selected state gives the button its enabled look, and clickable decides whether taps
     * reach onClick at all.
     */
    private void setCompleteEnabled(boolean enabled){
        completeText.setSelected(enabled);
        completeText.setClickable(enabled);
    }

    /**
     * Empty: task results are not handled here.
     */
    @Override
    public void onTaskSuccess(int taskId, Object entity, ApiResult ar) {

    }

    @Override
    public void onTaskFailed(int taskId, ApiResult ar) {

    }

    @Override
    public void onChannelResult(String reason, boolean isSuccess) {// 處理 channel 的上傳結果
        // Results are used only while the fragment is attached and the progress dialog from
        // onCheckedChanged is still showing; any other result is dropped.
        if (isAdded() && getBaseActivity().isProgressShowing()) {
            // The reason is matched against the four channel names, so a result for a reason that
            // matches none of them only dismisses the progress.
            if (reason.equals(settingsManager.getStringSettingOne())) {// 5小時前
                if (isSuccess) {
                    // The stored flag is flipped, not assigned, because it still holds the value
                    // from before the toggle; only this callback commits it. Example: stored true,
                    // the user turns the switch off, the upload succeeds, and the flag becomes
                    // false and is committed.
                    settingsManager.setNotifyFiveHour(settingsManager.isNotifyFiveHour() ? false : true);
                    settingsManager.commit();
                }
                // Runs after success and failure alike. In the example above, a failed upload
                // leaves the flag true, so the switch turns back on and the label goes back to
                // black.
                fiveHourSwitch.setChecked(settingsManager.isNotifyFiveHour());
                fiveHourText.setTextColor(settingsManager.isNotifyFiveHour()? Color.BLACK : Color.parseColor("#C7C7CB"));
            } else if (reason.equals(settingsManager.getStringSettingTwo())) {// 1小時前
                if (isSuccess) {
                    settingsManager.setNotifyOneHour(settingsManager.isNotifyOneHour() ? false : true);
                    settingsManager.commit();
                }
                oneHourSwitch.setChecked(settingsManager.isNotifyOneHour());
                oneHourText.setTextColor(settingsManager.isNotifyOneHour()? Color.BLACK : Color.parseColor("#C7C7CB"));
            } else if (reason.equals(settingsManager.getStringSettingThree())) {// 15分鐘前
                if (isSuccess) {
                    settingsManager.setNotifyFifteenMin(settingsManager.isNotifyFifteenMin() ? false : true);
                    settingsManager.commit();
                }
                fifteenMinSwitch.setChecked(settingsManager.isNotifyFifteenMin());
                fifteenMinText.setTextColor(settingsManager.isNotifyFifteenMin()? Color.BLACK : Color.parseColor("#C7C7CB"));
            } else if (reason.equals(settingsManager.getStringSettingFour())) {// 65分鐘前
                if (isSuccess) {
                    settingsManager.setNotifySixtyFiveMin(settingsManager.isNotifySixtyFiveMin() ? false : true);
                    settingsManager.commit();
                }
                sixtyFiveMinSwitch.setChecked(settingsManager.isNotifySixtyFiveMin());
                sixtyFiveMinText.setTextColor(settingsManager.isNotifySixtyFiveMin()? Color.BLACK : Color.parseColor("#C7C7CB"));
            }
            // Dismissing the progress ends the block on further toggles in onCheckedChanged.
            getBaseActivity().dismissProgress();
        }
    }

    @Override
    public void onResult(ApiResult result) {// 處理 channel 的上傳結果
        if (isAdded() && getBaseActivity().isProgressShowing()) {
            // Copies taskId, code and msg into a new ApiResult bound to the activity, and the base
            // activity receives it as its event target.
            ApiResult resultEvent = new ApiResult(getActivity());
            resultEvent.taskId = result.taskId;
            resultEvent.code = result.code;
            resultEvent.msg = result.msg;
            getBaseActivity().setEventTarget(resultEvent);
            // Re-reads every stored flag, so a toggle that was never committed snaps back on its
            // switch.
            refreshNotifySettings();
            getBaseActivity().dismissProgress();
        }
    }

    /**
     * 刷新全部的push提醒資料
     */
    private void refreshNotifySettings() {
        // Labels are "#4a4a4a" when their reminder is on and "#C7C7CB" when it is off; the
        // switches follow the same stored flags.
        fiveHourText.setTextColor(settingsManager.isNotifyFiveHour()? Color.parseColor("#4a4a4a"):Color.parseColor("#C7C7CB"));
        oneHourText.setTextColor(settingsManager.isNotifyOneHour()? Color.parseColor("#4a4a4a"):Color.parseColor("#C7C7CB"));
        fifteenMinText.setTextColor(settingsManager.isNotifyFifteenMin()? Color.parseColor("#4a4a4a"):Color.parseColor("#C7C7CB"));
        sixtyFiveMinText.setTextColor(settingsManager.isNotifySixtyFiveMin()? Color.parseColor("#4a4a4a"):Color.parseColor("#C7C7CB"));
        fiveHourSwitch.setChecked(settingsManager.isNotifyFiveHour());
        oneHourSwitch.setChecked(settingsManager.isNotifyOneHour());
        fifteenMinSwitch.setChecked(settingsManager.isNotifyFifteenMin());
        sixtyFiveMinSwitch.setChecked(settingsManager.isNotifySixtyFiveMin());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {// push 開關的選取狀態
        // With neither push token there is nothing to send to, so every switch is put back to its
        // stored value.
        if (notifyConfig.getGcmToken() == null && notifyConfig.getGetuiToken() == null) {
            refreshNotifySettings();
            return;
        }
        // The four branches have the same shape and differ only in the switch, its stored flag and
        // its channel name.
        if (buttonView == fiveHourSwitch) {
            // A toggle made while a previous upload is still pending, shown by the progress or by
            // a busy sender, is undone at once. This keeps only one change in flight.
            if (getBaseActivity().isProgressShowing()) {
                fiveHourSwitch.setChecked(settingsManager.isNotifyFiveHour());
            } else if (notifyManager.isBusy()) {
                fiveHourSwitch.setChecked(settingsManager.isNotifyFiveHour());
            } else {
                // Progress is shown before sending; the channel callback checks it.
                getBaseActivity().showProgress();
                // Each token present gets its own upload carrying a one-channel list and the new
                // checked state. With both tokens, one toggle sends two uploads.
                if (notifyConfig.getGcmToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingOne());
                    notifyManager.sendToChannels(notifyConfig.getGcmToken(), stringList, isChecked);
                }
                if (notifyConfig.getGetuiToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingOne());
                    notifyManager.sendToChannels(notifyConfig.getGetuiToken(), stringList, isChecked);
                }
            }
        } else if (buttonView == oneHourSwitch) {
            if (getBaseActivity().isProgressShowing()) {
                oneHourSwitch.setChecked(settingsManager.isNotifyOneHour());
            } else if (notifyManager.isBusy()) {
                oneHourSwitch.setChecked(settingsManager.isNotifyOneHour());
            } else {
                getBaseActivity().showProgress();
                if (notifyConfig.getGcmToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingTwo());
                    notifyManager.sendToChannels(notifyConfig.getGcmToken(), stringList, isChecked);
                }
                if (notifyConfig.getGetuiToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingTwo());
                    notifyManager.sendToChannels(notifyConfig.getGetuiToken(), stringList, isChecked);
                }
            }
        } else if (buttonView == fifteenMinSwitch) {
            if (getBaseActivity().isProgressShowing()) {
                fifteenMinSwitch.setChecked(settingsManager.isNotifyFifteenMin());
            } else if (notifyManager.isBusy()) {
                fifteenMinSwitch.setChecked(settingsManager.isNotifyFifteenMin());
            } else {
                getBaseActivity().showProgress();
                if (notifyConfig.getGcmToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingThree());
                    notifyManager.sendToChannels(notifyConfig.getGcmToken(), stringList, isChecked);
                }
                if (notifyConfig.getGetuiToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingThree());
                    notifyManager.sendToChannels(notifyConfig.getGetuiToken(), stringList, isChecked);
                }
            }
        } else if (buttonView == sixtyFiveMinSwitch) {
            if (getBaseActivity().isProgressShowing()) {
                sixtyFiveMinSwitch.setChecked(settingsManager.isNotifySixtyFiveMin());
            } else if (notifyManager.isBusy()) {
                sixtyFiveMinSwitch.setChecked(settingsManager.isNotifySixtyFiveMin());
            } else {
                getBaseActivity().showProgress();
                if (notifyConfig.getGcmToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingFour());
                    notifyManager.sendToChannels(notifyConfig.getGcmToken(), stringList, isChecked);
                }
                if (notifyConfig.getGetuiToken() != null) {
                    ArrayList<String> stringList = new ArrayList<>();
                    stringList.add(settingsManager.getStringSettingFour());
                    notifyManager.sendToChannels(notifyConfig.getGetuiToken(), stringList, isChecked);
                }
            }
        }
    }

    /**
     * The confirm action of the logout dialog; it is built when the fragment is constructed and
     * holds this fragment.
     */
    View.OnClickListener logoutClickListener = new SettingLogoutClickListener(this);

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            // Resets the result before MainActivity refreshes its tab fragment.
            resetResult();
            mainActivity.refreshTabFragment();
        } else if (v == deviceTestLayout) {
            // A tap that ClickGuard reports as a rapid repeat is ignored, so the test does not
            // start twice.
            if (!ClickGuard.isRapidRepeat()) {
                mainActivity.onEnvTestStart();
                // The Handler is created on the click thread, and ShowEnvTestRunnable runs 15 ms
                // after onEnvTestStart.
                new Handler().postDelayed(new ShowEnvTestRunnable(this), 15);
            }
        } else if (v == logoutLayout) {
            // Logout happens only when the dialog's confirm button runs logoutClickListener;
            // cancel does nothing here.
            getBaseActivity().showDialogWithOneButton(R.drawable.learning_icon_tips, getString(R.string.sureLogout), "", getString(R.string.confirm), logoutClickListener, getString(R.string.cancel));
        } else if (v == aboutLayout) {
            TutorMobileUtils2.openAboutPage(getContext());
        } else if (v == languageSettingLayout) {
            if (!ClickGuard.isRapidRepeat()) {
                toggleLanguagePage(false);
            }
        } else if (v ==backImage) {
            toggleLanguagePage(true);
        } else if (v ==completeText) {
            // TextUtils.isEmpty is true for both null and "", so Complete does nothing until
            // onSelected has stored a pick.
            if (!TextUtils.isEmpty(selectedLanguage)){
                if (selectedLanguage.equals("SYSTEM")){
                    TutorMobileUtils2.setAppLanguage(getContext(), "SYSTEM");
                }
                else{
                    TutorMobileUtils2.setAppLanguage(getContext(),selectedLanguage);
                }
                // Restarts the app so that the new language takes effect.
                TutorMobileUtils2.restartApplication(getActivity());
            }
        }
    }

    private void toggleLanguagePage(boolean backToSetting){
        // When going to the language page, the reminder and account blocks are hidden. When coming
        // back, they show only for a logged-in user.
        notificationLayout.setVisibility(backToSetting?
                sessionManager.isLoggedIn()? View.VISIBLE:View.GONE:View.GONE);
        accountLayout.setVisibility(backToSetting?
                sessionManager.isLoggedIn()? View.VISIBLE:View.GONE:View.GONE);
        titleText.setVisibility(backToSetting?View.VISIBLE:View.GONE);
        languageLayout.setVisibility(backToSetting?View.GONE:View.VISIBLE);
        // The settings list enters from the left when returning, and the language page enters from
        // the right when opening.
        viewSwitcher.setInAnimation(getContext(),backToSetting?
                android.R.anim.slide_in_left:R.anim.slide_in_right);
        if (backToSetting){
            // showPrevious and showNext expect the settings list as the ViewSwitcher's first child
            // and the language page as its second.
            viewSwitcher.showPrevious();
        }else {
            languageFragment=new ChangeLanguageFragment();
            // Registers this fragment as presenter, so picks on the new page reach onSelected.
            languageFragment.setPresenter(this);
            replaceFragment(R.id.fl_ChangeLanguage,languageFragment);
            viewSwitcher.showNext();
        }
    }

}

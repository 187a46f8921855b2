/*
 * Runs a full-screen class-booking dialog that stacks a calendar, a class list and a points panel
 * in one content layout and feeds them shared state: session type, time status and the selected
 * day. Creation fills that state, builds the three child fragments and the receiver, and only
 * after the slide-in ends does it ask for a newbie gift and select the first calendar slot. Fetch
 * results come back through the TaskListener callbacks, which update the list and calendar, while
 * failures route through onEventAction. The receiver is registered between onStart and onStop, and
 * dismissal clears the shared selections.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.NewbieGiftData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.vipabc.vipmobile.R;

import java.util.List;

public class SubscribeClassDialogFragment extends BaseFullScreenFragment implements TaskListener {
    private SubscribeCalendarFragment calendarFragment;
    SubscribeClassInfoListFragment infoListFragment;
    SubscribeClassPointsFragment pointsFragment;
    private int sessionType;
    private long selectedTime;
    private int timeStatus;
    private String sessionTypeText;
    private SubscribePresenter reservationManager;
    private SubscribeClassReceiver actionReceiver;
    private List<SubscribeClassInfoData> classInfoList;
    android.support.v7.app.AlertDialog confirmDialog;
    /**
     * Compared against zero in postDismiss: a value above zero makes closing ask for confirmation,
     * zero or below closes at once.
     */
    int pendingCount;
    /**
     * Built at field initialisation with a reference to this dialog, and attached to the calendar
     * in initView once the calendar exists.
     */
    private ClassSlotListener calendarListener = new SubscribeClassSlotListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is used here, after onCreateView, so key presses reach
        // SubscribeClassKeyListener from this point on.
        getDialog().setOnKeyListener(new SubscribeClassKeyListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_subscribe_class, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        this.slideInView(view.findViewById(R.id.contentLayout));
        // A tap on the background around contentLayout goes to the close listener.
        view.findViewById(R.id.background).setOnClickListener(new SubscribeClassCloseListener(this));
        initSelection();

        // The calendar is built from sessionType, timeStatus and selectedTime, so initSelection
        // must run first to fill them.
        calendarFragment = SubscribeCalendarFragment.newInstance(sessionType, timeStatus, selectedTime);
        calendarFragment.setListener(calendarListener);

        infoListFragment = new SubscribeClassInfoListFragment();
        // Gives the list fragment its header values and an empty list before any fetch;
        // infoListFragment must already be assigned because setClassInfos dereferences it.
        setClassInfos(null);
        pointsFragment = new SubscribeClassPointsFragment();
        // The receiver is only created here, while registration happens in onStart(), so the view
        // must be built before onStart() runs.
        actionReceiver = new SubscribeClassReceiver(this);
        this.replaceFragment(R.id.contentLayout, calendarFragment);
        this.replaceFragment(R.id.contentLayout, infoListFragment);
        this.replaceFragment(R.id.contentLayout, pointsFragment);
    }

    private void initSelection() {
        setSessionType( TutorMobileUtils2.getDefaultSessionType(getActivity()) );
        setTimeStatus(AppSettings.getInstance(this.getBaseActivity()).getSubscribeTimeStatus());
        // On first creation selectedTime is 0, so the default is DateUtils.startOfNextDay(now)
        // minus 1000 ms; for example at 10:15 that is 23:59:59 of the same day, which
        // setSelectedTime sees as today and replaces with the current time.
        setSelectedTime(selectedTime == 0 ? DateUtils.startOfNextDay(DateUtils.currentMillis()) - 1000 : selectedTime);
    }

    final void setSessionType(int sessionType) {
        this.sessionType = sessionType;
        // Text is recomputed with the type so the list header shows the matching label.
        this.sessionTypeText = TutorMobileUtils2.getLocalizedText(this.getBaseActivity(), this.sessionType);
    }

    final void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
        // The saved status is read once into timeStatus and then reset to 0 and committed, so it
        // applies to one opening only.
        AppSettings.getInstance(this.getBaseActivity()).setSubscribeTimeStatus(0);
        AppSettings.getInstance(this.getBaseActivity()).commit();
    }

    public void setSelectedTime(long time) {
        if (DateUtils.isToday(time)) {
            // For today the current moment replaces the given time, so the fetch in loadClasses
            // starts from now instead of from an earlier hour.
            selectedTime = DateUtils.currentMillis();
        } else {
            selectedTime = time;
        }
    }

    @Override
    protected void onEnterCompleted() {
        super.onEnterCompleted();
        // Both calls wait until the enter animation completes.
        requestNewbieGift();
        calendarFragment.selectFirstSlot();
    }

    final void loadSelectedClasses() {
        loadClasses(true);
    }

    final void loadClasses(boolean autoSelectFirst) {
        // The window runs from selectedTime to the start of the following day, so only that one
        // day is fetched.
        requestClasses(sessionType, selectedTime, DateUtils.startOfNextDay(selectedTime), autoSelectFirst);
    }

    private void requestClasses(int sessionType, long fromTime, long nextTime, boolean autoSelectFirst) {
        // Only the autoSelectFirst path shows the blocking progress, while the list's own refresh
        // spinner always shows; both callbacks dismiss the progress.
        if (autoSelectFirst) {
            this.getBaseActivity().showProgress();
        }
        infoListFragment.showRefresh();
        ObleNo.getInstance(this.getBaseActivity()).fetchTimeTable(this, sessionType, fromTime, nextTime);
    }

    private void setClassInfos(List<SubscribeClassInfoData> list) {
        classInfoList = list;
        // setData receives sessionType as its first argument and timeStatus as the slice index it
        // later uses for scrolling.
        infoListFragment.setData(sessionType, sessionTypeText, timeStatus, selectedTime, classInfoList);
        infoListFragment.refresh();
    }

    private void requestNewbieGift() {
        if (AppSettings.getInstance(this.getBaseActivity()).isCallNewbieApi()) {
            // The device argument is 0 on a tablet and 1 otherwise.
            ObleNo.getInstance(this.getBaseActivity()).checkNewbie(this, TutorMobileUtils2.isTablet(this.getBaseActivity()) ? 0 : 1);
        }
    }

    private void onNewbieGift(NewbieGiftData data) {
        // Null data leaves the stored flag unchanged, so the next opening asks again.
        if (data != null) {
            // Stores the newbie flag, so the gift is asked for again only while the user is a
            // newbie.
            AppSettings.getInstance(this.getBaseActivity()).setCallNewbieApi(data.isNewbie());
            AppSettings.getInstance(this.getBaseActivity()).commit();
            calendarFragment.setNewbieGift(data);
        }
    }

    @Override
    public void onTaskSuccess(int requestId, Object data, ApiResult result) {
        try {
            // Progress is dismissed before dispatch for every request id, including the newbie
            // request that never showed it.
            this.getBaseActivity().dismissProgress();
            // 22: class list of the selected day, 39: newbie gift
            switch (requestId) {
                case 22:
                    // If data is not a list, the ClassCastException is caught below and printed,
                    // leaving the shown list and calendar unchanged.
                    setClassInfos((List<SubscribeClassInfoData>) data);
                    calendarFragment.refreshCalendar();
                    break;
                case 39:
                    onNewbieGift((NewbieGiftData) data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskFailed(int requestId, ApiResult result) {
        this.getBaseActivity().dismissProgress();
        // onEventAction empties the list for request 22, and reloads the points panel for any
        // failed request.
        onEventAction(requestId);
        this.getBaseActivity().setEventTarget(result);
    }

    @Override
    public void onStart() {
        super.onStart();
        showGuideIfNeeded();
        // Registered in onStart() and unregistered in onStop(), so every registration has a
        // matching unregistration.
        this.getBaseActivity().registerReceiver(actionReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getBaseActivity().unregisterReceiver(actionReceiver);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the selections held by the SubscribeClassManager singleton, so the next opening
        // starts with none picked.
        SubscribeClassManager.getInstance(this.getBaseActivity()).clearSelections();
    }

    final void handleCancelAction(int status) {
        // Status 1 (the cancel button) asks first when slots are pending; any other status (the
        // result dialog's done) closes at once.
        if (1 == status) {
            postDismiss();
        } else {
            resetResult();
        }
    }

    final void postDismiss() {
        // With nothing pending, there is nothing to lose, so it closes without asking.
        if (pendingCount <= 0) {
            resetResult();
            return;
        }

        // The guard keeps a second confirmation from opening while one is still showing.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = TutorMobileUtils2.showConfirmDialog(
                    getActivity(),
                    R.drawable.learning_icon_tips,
                    "",
                    getString(R.string.confirm_cancel_subscribe_action),
                    getString(R.string.subscribe_class_isok_continue),
                    new SubscribeClassDismissListener(this),
                    getString(R.string.reserve_isok_cancel),
                    new SubscribeClassSaveListener(this));
            confirmDialog.show();
        }
    }

    final void subscribeSelectedClasses() {
        this.getBaseActivity().showProgress();
        // Sends the selections stored in the shared SubscribeClassManager, the same store the list
        // fragment writes to on each tap.
        getReservationManager().subscribeClasses(SubscribeClassManager.getInstance(this.getBaseActivity()).getSubscribed());
    }

    final void cancelByIds(long[] selection) {
        this.getBaseActivity().showProgress();
        getReservationManager().unsubscribeClasses(selection);
    }

    private SubscribePresenter getReservationManager() {
        return reservationManager == null ? new SubscribePresenter(this.getBaseActivity()) : reservationManager;
    }

    final void onEventAction(int requestCode) {
        switch (requestCode) {
            case 22:
                setClassInfos(null);
                calendarFragment.refreshCalendar();
                break;
            default:
                break;
        }
        // Runs for every request code, not only 22.
        pointsFragment.reloadClasses();
    }

    private void showGuideIfNeeded() {
        if (AppSettings.getInstance(this.getBaseActivity()).isFirstTimeSubscribeDialog()) {
            GuideSubscribeDialogFragment dialog = new GuideSubscribeDialogFragment();

            this.getBaseActivity().showDialogFragment(GuideSubscribeDialogFragment.class.getSimpleName(), dialog);
            // The flag is cleared and committed right after showing, so the guide appears on the
            // first start only.
            AppSettings.getInstance(this.getBaseActivity()).setFirstTimeSubscribeDialog(false);
            AppSettings.getInstance(this.getBaseActivity()).commit();
        }
    }
}

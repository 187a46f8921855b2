/*
 * Hosts the reservation calendar and drives the flow from picking a day to either listing that
 * day's reserved classes or opening the subscribe dialog. Calendar events arrive through a
 * separate listener object that calls the package-private methods here. Results from the child
 * dialogs come back through resultListener into onResultCode and refreshAfterChange. While
 * resumed, the fragment reloads the class list and listens for the update broadcast. The callbacks
 * share selectedMillis, loadPending and refreshPending.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidListener;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.base.FragmentCallback;
import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SessionSummary;
import com.vipabc.vipmobile.R;

import java.util.Date;
import java.util.List;

public class ReservationFragment extends BaseFragment {


    TGFullCalendarFragment calendarFragment;
    SubscribeClassDialogFragment subscribeDialogFragment;
    ReservedClassListFragment reservedListFragment;

    /**
     * One listener instance is given to both child dialogs, so results from either route back to
     * this fragment.
     */
    final FragmentCallback resultListener = new ReservationFragmentListener(this);

     int selectedWeek;
    /**
     * Set when a date is chosen and cleared by the first loadReservedClasses or onResultCode that
     * sees it.
     */
    private boolean loadPending;
    private long selectedMillis;
    private OnTimeSelectedListener selectionListener;
    private ReservationReceiver reservationReceiver;
    private SubscribePresenter reservationLoader;

    /**日曆的點擊*/
    final CaldroidListener calendarListener = new ReservationCalendarListener(this);

    public void setSelectionListener(OnTimeSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reservation_main, container, false);

        calendarFragment = new TGFullCalendarFragment();
        replaceFragment(R.id.contentFragment, calendarFragment);
        calendarFragment.setCaldroidListener(calendarListener);

        // The receiver and loader are created here, and onResume and onPause rely on them
        // existing. resetLoadState starts with no pending load and the current time selected.
        this.reservationReceiver = new ReservationReceiver(this);
        this.reservationLoader = new SubscribePresenter(getBaseActivity());
        resetLoadState();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        getBaseActivity().unregisterReceiver(reservationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().showProgress();
        // Each resume reloads the class list, so changes made while the screen was paused show up.
        reloadReservations();

        IntentFilter intentFilter = new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        getBaseActivity().registerReceiver(reservationReceiver, intentFilter);
    }

    private void resetLoadState() {
        loadPending = false;
        selectedMillis = DateUtils.currentMillis();
    }

    final void reloadReservations() {
        reservationLoader.startClassList();
    }

    private void onDateClicked(Date date) {
        selectCalendarDate(date);
    }

    public void showPreviousMonth() {
        calendarFragment.prevMonth();
    }

    public void showNextMonth() {
        calendarFragment.nextMonth();
    }

    final void notifyDateSelected(Date date) {
        if (selectionListener != null) {
            selectionListener.onTimeSelected(date.getTime());
        }
    }

    /**
     * Records the chosen day, marks a load as pending and consumes it at once. By the time this
     * returns, loadPending is false again.
     */
    final void onResultCodeDateChosen(long date) {
        selectedMillis = date;
        this.selectedWeek=DateUtils.getMonth(date);
        getBaseActivity().showProgress();
        loadPending = true;

        loadReservedClasses();
    }

    /**
     * Runs only when a load is pending and clears the flag first. Calling it again, as
     * refreshAfterChange does, does nothing until another date is chosen. A day with at least one
     * class opens the reserved list. A null or empty list goes straight to the subscribe dialog.
     */
    private void loadReservedClasses() {
        if (loadPending) {
            getBaseActivity().dismissProgress();
            loadPending = false;

            List<SessionSummary> list = SubscribeClassManager.getInstance(getActivity()).getClassesOnDay(selectedMillis);
            if (list != null && list.size() > 0) {
                showReservedClasses(selectedMillis, list);
            } else {
                requestSubscribe(selectedMillis);
            }
        }
    }

    final void showReservedClasses(long date, List<SessionSummary> sessionSummaryList) {
        selectedMillis = date;

        reservedListFragment = new ReservedClassListFragment();
        reservedListFragment.setReservedData(selectedMillis, sessionSummaryList);
        reservedListFragment.setListener(resultListener);
        // Added to the back stack, so popping it removes the dialog.
        reservedListFragment.show(getFragmentManager().beginTransaction().addToBackStack(null), "dialogReserved");
    }

    public void requestSubscribe(long millis) {
        selectedMillis = millis;
        showSubscribeDialog();
    }

    final void showSubscribeDialog() {
        // The checks run in order: no valid point first, then a user level of zero or less. Each
        // failure shows an alert instead of the dialog.
        if (!PointsManager.getInstance().hasValidPoint()) {
            getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.error_user_contract), getString(R.string.iknown));
        } else if (AppConfig.getInstance(getBaseActivity()).getUserInfo().getLevel() <= 0) {
            getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.error_user_level), getString(R.string.iknown));
        } else {
            // Skips the dialog if one is already shown or on its way (a fragment has its manager
            // from the show until it is removed; a jump to today reports two month changes) or
            // this fragment is detached, so repeated triggers never stack dialogs. One on its way
            // opens on the latest selected time.
            if (subscribeDialogFragment != null && subscribeDialogFragment.getFragmentManager() != null || !isAdded()) {
                if (subscribeDialogFragment != null && !subscribeDialogFragment.isAdded())
                    subscribeDialogFragment.setSelectedTime(selectedMillis);
                return;
            }

            subscribeDialogFragment = new SubscribeClassDialogFragment();
            subscribeDialogFragment.setSelectedTime(selectedMillis);
            subscribeDialogFragment.setListener(resultListener);
            subscribeDialogFragment.show(getFragmentManager().beginTransaction().addToBackStack(null), "SubscribeClassDialogFragment");
        }
    }

    /**
     * Called after reservation data changes. It redraws the calendar and reloads an open reserved
     * list with the current day's classes. If refreshPending was set, it clears the flag and
     * reopens the subscribe dialog for the same time.
     */
    final void refreshAfterChange() {
        calendarFragment.refreshView();
        loadReservedClasses();

        if (reservedListFragment != null && reservedListFragment.isVisible()) {
            reservedListFragment.setReservedData(selectedMillis, SubscribeClassManager.getInstance(getActivity()).getClassesOnDay(selectedMillis));
            reservedListFragment.refreshList();
        }

        if (refreshPending) {
            refreshPending = false;
            requestSubscribe(selectedMillis);
        }
    }

    /**
     * Only code 21 is handled. It drops any pending load and, as refreshAfterChange does, consumes
     * refreshPending by reopening the subscribe dialog. Other codes are ignored.
     */
    final void onResultCode(int result) {
        switch (result) {
            case 21:
                if (loadPending) {
                    loadPending = false;
                }

                if (refreshPending) {
                    refreshPending = false;
                    requestSubscribe(selectedMillis);
                }
                break;

            default:
                break;
        }
    }

    public void selectCalendarDate(Date date) {
        calendarFragment.moveToDate(date);
    }

    /**
     * Set from outside through setRefreshPending. Whichever of refreshAfterChange and onResultCode
     * runs first reads and clears it, so each setting reopens the dialog at most once.
     */
    private boolean refreshPending = false;

    public void setRefreshPending(boolean pending) {
        this.refreshPending = pending;
    }
}

/*
 * Hosts the main screen's tab row and passes every tab choice to the activity through
 * OnSelectionListener. The activity must implement that interface, since it is cast without a
 * check. selectedTabId keeps the last content tab, so refreshSelectedTab() can move the highlight
 * back after the demo or settings tab was picked. While the fragment is started, a receiver for
 * "TEST_STATUS_ACTION" broadcasts is registered, and the mark on the settings tab is redrawn from
 * AppSettings on each start.
 */
package com.selmelia.tutormobile_android.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obleno.common.AppConfig;
import com.vipabc.vipmobile.R;

/**
 * The main screen's tab bar. A tap selects a tab and tells the host activity (an
 * OnSelectionListener); a second tap on the reservation tab asks it to refresh. The content tabs
 * stay highlighted while the demo room or the settings dialog is open, and the settings tab is
 * marked while the device test has not passed. A tab that the host refuses (its notice shows
 * instead) leaves the mark where it was. It opens the reservation tab at start for users who may
 * book, otherwise the free sessions.
 */
public class TabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Gives the tabs that onCreateView and highlight() walk. Each id must exist in fragment_tab,
     * since the findViewById results are used without a null check.
     */
    private static final int[] TAB_IDS = {R.id.tabDemoText, R.id.tabReservationText, R.id.tabScheduleText,
            R.id.tabFreeSessionText, R.id.tabSettingText};

    private View rootView;
    private View testStatusImage;
    /**
     * Only the reservation, schedule and free-session ids are stored here. It is 0 until the first
     * selection.
     */
    private int selectedTabId;
    private TabRefreshReceiver refreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        for (int id : TAB_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        testStatusImage = rootView.findViewById(R.id.imageTabTestStatus);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A default is picked only on first creation. Example: a user who is not approved starts
        // on the free-session tab, because opens() refuses the reservation tab.
        if (savedInstanceState == null) {
            selectTab(opens(R.id.tabReservationText) ? R.id.tabReservationText : R.id.tabFreeSessionText, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshReceiver = new TabRefreshReceiver(this);
        // The receiver is registered here and unregistered in onStop, so it listens only between
        // start and stop. A new receiver is made on each start.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("TEST_STATUS_ACTION"));
        // The mark is redrawn on every start, so a status change made while the fragment was
        // stopped still shows.
        updateTestStatusImage();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        // Tapping the current tab again triggers a refresh only for the reservation tab. Any other
        // tap, repeated or not, goes through selectTab.
        if (v.getId() == selectedTabId && selectedTabId == R.id.tabReservationText) {
            ((OnSelectionListener) getActivity()).refresh();
        } else {
            selectTab(v.getId(), false);
        }
    }

    /**
     * With selected true the reservation tab also opens the subscribe dialog once it has loaded.
     */
    public void selectTab(int resId, boolean selected) {
        // Example: an unapproved user who taps schedule fails opens(), so neither selectedTabId
        // nor the highlight changes, yet the host is still called with onSelectionChanged.
        if (opens(resId)) {
            // Demo and settings are highlighted but not stored, so refreshSelectedTab() can
            // restore the content tab afterwards.
            if (resId != R.id.tabDemoText && resId != R.id.tabSettingText) {
                selectedTabId = resId;
            }
            highlight(resId);
        }
        ((OnSelectionListener) getActivity()).onSelectionChanged(resId, selected);
    }

    /**
     * The host's access rules: the demo tab needs an approved user, reservation and schedule also a
     * contract in service.
     */
    private boolean opens(int resId) {
        // Read on every call, so a change in approval or contract takes effect on the next tap.
        boolean approved = AppConfig.getInstance(getActivity()).isUserApproved();
        if (resId == R.id.tabDemoText) {
            return approved;
        }
        if (resId == R.id.tabReservationText || resId == R.id.tabScheduleText) {
            return approved && AppSettings.getInstance(getActivity()).isContractInService();
        }
        // Free sessions, settings and any id not listed above are always open.
        return true;
    }

    public void refreshSelectedTab() {
        // Before the first selection the id is 0, which matches no tab, so every tab ends up
        // unmarked.
        highlight(selectedTabId);
    }

    public void updateTestStatusImage() {
        // Null until onCreateView has run, in which case nothing happens.
        if (testStatusImage != null) {
            // Only status 1 hides the mark; every other value shows it.
            testStatusImage.setVisibility(AppSettings.getInstance(getActivity()).getDeviceTestStatus() == 1
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void highlight(int resId) {
        for (int id : TAB_IDS) {
            // Marks exactly the tab whose id is resId and clears the rest. An id outside TAB_IDS
            // clears all of them.
            rootView.findViewById(id).setSelected(id == resId);
        }
    }
}

/*
 * Shows one day's classes, tracks which of them the user has picked, and mirrors each pick into
 * the shared SubscribeClassManager. setData turns server data into list items, restores earlier
 * picks from the manager, and computes the list index where morning, afternoon and evening begin
 * so scrollToPosition can jump to a time slice. A tap selects or deselects a class, or, for an
 * already subscribed class, opens a cancel confirmation built from the overlapping classes.
 * Changes go out as ACTION_UPDATE_SUBSCRIBE_FRAGMENT broadcasts with an action code, and an open
 * lobby dialog is kept in step with the list on each refresh.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.reservation.adapter.OnSubscribeItemClickListener;
import com.selmelia.tutormobile_android.reservation.adapter.SubscribeClassAdapter;
import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeClassInfoListFragment extends BaseFragment {
    private ListView listView;
    private SubscribeClassAdapter adapter;
    private List<BaseListItem> items; // from server
    private List<BaseListItem> selectedItems;
    private SubscribeLobbyDialogFragment lobbyDialog;
    private SwipeRefreshLayout refreshLayout;
    private String sessionType;
    private int selectedIndex;
    /**
     * Four list indexes: slot 0 is always 0 (top of list), and slots 1 to 3 mark the first class
     * at or after 06:30, 13:30 and 18:30.
     */
    private int[] scrollPositions;
    private SubscribeClassItem pendingItem;
    private long baseTime;
    private TextView timeText;
    private TextView sessionTypeText;
    private ViewGroup emptyLayout;
    private AdapterView.OnItemClickListener itemClickListener = new SubscribeClassInfoItemClickListener(this);
    private OnSubscribeItemClickListener adapterListener = new SubscribeClassInfoListener(this);
    /**
     * Kept so showCancelDialog does not open a second confirmation while one is showing.
     */
    android.support.v7.app.AlertDialog cancelDialog;

    /**
     * Replaces the shown classes and restores the pending selections.
     */
    public void setData(int scrollIndex, String sessionTypeString, int sliceIndex, long selectedTime, List<SubscribeClassInfoData> data) {
        // The first parameter is used as the status key for getSelectedByStatus; the dialog passes
        // its session type here, and sliceIndex later picks the scrollPositions slot.
        sessionType = sessionTypeString;
        selectedIndex = sliceIndex;
        baseTime = selectedTime;

        // The previous list object is emptied before the field points to the new one;
        // refreshAdapter later hands the new list to the adapter.
        if (items != null) {
            items.clear();
        }
        items = BaseListItem.toSubscribeItems(data);
        // restoreSelection clears the old picks and rebuilds them from the manager against the new
        // items.
        restoreSelection(scrollIndex, items);
        computeScrollPositions(data);
    }

    private void computeScrollPositions(List<SubscribeClassInfoData> data) {
        // With null data, as on the first call and after a failed fetch, scrollPositions keeps its
        // earlier contents or stays null, and then scrollToPosition does nothing.
        if (data != null) {
            if (scrollPositions == null) {
                scrollPositions = new int[4];
            }
            scrollPositions[0] = 0;
            scrollPositions[1] = 0;
            scrollPositions[2] = 0;
            scrollPositions[3] = 0;
            long morningTime = DateUtils.combineDateAndTime(baseTime, "06:30");
            long afternoonTime = DateUtils.combineDateAndTime(baseTime, "13:30");
            long eveningTime = DateUtils.combineDateAndTime(baseTime, "18:30");
            int afternoonIndex = -1;
            int morningIndex = -1;
            int eveningIndex = -1;

            // Each slice takes the first class at or after its start, and a later class also fills
            // earlier slices still unset. With starts [14:00, 19:00], morning and afternoon get 0
            // and evening gets 1, so an empty morning points at the first afternoon class. Classes
            // before 06:30 set nothing.
            for (int i = 0; i < data.size(); ++i) {
                SubscribeClassInfoData temp = data.get(i);
                if (temp.getStartTime() >= eveningTime) {
                    if (eveningIndex == -1) {
                        eveningIndex = i;
                    }
                    if (afternoonIndex == -1) {
                        afternoonIndex = i;
                    }
                    if (morningIndex == -1) {
                        morningIndex = i;
                    }
                } else if (temp.getStartTime() >= afternoonTime) {
                    if (afternoonIndex == -1) {
                        afternoonIndex = i;
                    }
                    if (morningIndex == -1) {
                        morningIndex = i;
                    }
                } else if (temp.getStartTime() >= morningTime) {
                    if (morningIndex == -1) {
                        morningIndex = i;
                    }
                }
            }

            // A slice with no class at or after its start points at the last item; for example,
            // with 5 classes all before 18:30, scrollPositions[3] becomes 4.
            scrollPositions[3] = eveningIndex == -1 ? data.size() - 1 : eveningIndex;
            scrollPositions[2] = afternoonIndex == -1 ? data.size() - 1 : afternoonIndex;
            scrollPositions[1] = morningIndex == -1 ? data.size() - 1 : morningIndex;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_class_info_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        timeText = (TextView) view.findViewById(R.id.timeTextView);
        sessionTypeText = (TextView) view.findViewById(R.id.sessionTypeTextView);
        emptyLayout = (ViewGroup) view.findViewById(R.id.emptyLayout);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new SubscribeClassAdapter(getActivity());
        adapter.setItems(items);
        adapter.setListener(adapterListener);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is disabled, so the spinner appears only through showRefresh and
        // hideRefresh.
        refreshLayout.setEnabled(false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        updateHeader();
        refresh();
    }

    final void showLobbyDialog(SubscribeClassItem e) {
        // A new lobby opens only when none is visible, and it is told whether this class is
        // already picked.
        if ((lobbyDialog == null || !lobbyDialog.isVisible())) {
            lobbyDialog = new SubscribeLobbyDialogFragment();
            lobbyDialog.setData(e, selectedItems.contains(e), new SubscribeClassInfoSelectListener(this));
            lobbyDialog.show(getChildFragmentManager().beginTransaction().addToBackStack((String) null), lobbyDialog.getClass().getSimpleName());
        }
    }

    public void dismissLobby() {
        if (lobbyDialog != null && lobbyDialog.isVisible()) {
            lobbyDialog.dismissAllowingStateLoss();
        }
    }

    private void syncLobbySelection() {
        if (lobbyDialog != null && lobbyDialog.isVisible()) {
            SubscribeClassItem lobbyItem = lobbyDialog.getClassInfo();

            // After setData the list holds new item objects, so the lobby's class is matched by
            // isSameClass and swapped for the fresh item and its selection state.
            for (BaseListItem item : items) {
                if (item instanceof SubscribeClassItem &&
                        SubscribeClassInfoData.isSameClass(((SubscribeClassItem) item).getSubscribeInfo(), lobbyItem.getSubscribeInfo())) {
                    lobbyDialog.setClassInfo((SubscribeClassItem) item, selectedItems.contains(item));
                    lobbyDialog.updateViews();
                    break;
                }
            }
        }
    }

    final void onItemClick(SubscribeClassItem item) {
        // A class whose remind option is 0 ignores taps entirely.
        if (item.getRemindOption() != 0) {
            if (item.isSubscribedState()) {
                showCancelDialog(item);
            } else {
                // selectedItems holds objects taken from items (see restoreSelection), so contains
                // finds the tapped item.
                if (selectedItems.contains(item)) {
                    deselectItem(item);
                } else {
                    selectItem(item);
                    if (lobbyDialog != null && lobbyDialog.isVisible()) {
                        lobbyDialog.setRemindState(true);
                    }
                }
                refreshAdapter();
                // Sends action code 11, so the dialog side can react to the changed picks.
                broadcastUpdate();
            }
        }
    }

    private void selectItem(SubscribeClassItem temp) {
        selectedItems.add(temp);
        // The local list and the manager are updated together, so restoreSelection can rebuild the
        // picks after the next setData.
        getReservationManager().addSelected(temp.getSubscribeInfo());
        pendingItem = null;
    }

    private void deselectItem(SubscribeClassItem temp) {
        selectedItems.remove(temp);
        getReservationManager().removeSelected(temp.getSubscribeInfo());
    }

    public void refresh() {
        // While the fragment is not visible nothing happens, not even hiding the spinner.
        if (this.isVisible()) {
            syncLobbySelection();
            hideRefresh();
            updateHeader();
            refreshAdapter();
            // selectedIndex comes from setData and indexes one of the four scrollPositions slots.
            scrollToPosition(selectedIndex);
        }
    }

    private void updateHeader() {
        timeText.setText(DateUtils.formatWeekdayDate(getActivity(), baseTime));
        sessionTypeText.setText(sessionType);
    }

    public void scrollToPosition(int index) {
        if (scrollPositions != null && this.isVisible()) {
            listView.setSelection(scrollPositions[index]);
        }
    }

    public void onClassCancelled(SubscribeClassInfoData data) {
        if (data == null || selectedItems == null) {
            return;
        }

        // The break right after remove stops iteration before the modified list is read again, so
        // only the first matching class is removed.
        for (BaseListItem item : selectedItems) {
            if (item instanceof SubscribeClassItem &&
                    SubscribeClassManager.isSameClass(data, ((SubscribeClassItem) item).getSubscribeInfo())) {
                selectedItems.remove(item);
                refreshAdapter();
                break;
            }
        }
    }

    private void restoreSelection(int scrollIndex, List<BaseListItem> items) {
        clearSelection();
        List<SubscribeClassInfoData> pendings = getReservationManager().getSelectedByStatus(scrollIndex);

        // Each list item is checked against every pending entry, so an item matching two entries
        // is added twice.
        for (BaseListItem item : items) {
            if (item instanceof SubscribeClassItem) {
                SubscribeClassItem temp = (SubscribeClassItem) item;

                for (SubscribeClassInfoData info : pendings) {
                    if (SubscribeClassInfoData.isSameClass(temp.getSubscribeInfo(), info)) {
                        selectedItems.add(temp);
                    }
                }
            }
        }
    }

    private void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        getReservationManager().clearSelectedLists();
    }

    private void refreshAdapter() {
        if (this.isVisible()) {
            // The empty view shows for both a null and an empty list.
            if (items == null || items.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.setItems(items);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void broadcastUpdate() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 11);
        // The size extra is added only when there are items, so receivers find it absent for an
        // empty day.
        if (items != null && items.size() > 0) {
            intent.putExtra("KEY_OF_ACTION_SIZE", items.size());
        }
        getActivity().sendBroadcast(intent);
    }

    private SubscribeClassManager getReservationManager() {
        return SubscribeClassManager.getInstance(getActivity());
    }

    public void showRefresh() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void hideRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    final void showCancelDialog(SubscribeClassItem e) {
        if (cancelDialog == null || !cancelDialog.isShowing()) {

            // collectOverlapping must run first: it gathers the matched classes that
            // buildCancelWording reads here and broadcastDatalist reads later. When it returns
            // false, no dialog opens.
            if (getReservationManager().collectOverlapping(e.getSubscribeInfo())) {
                String messageString = TutorMobileUtils2.buildCancelWording(
                        this.getBaseActivity(),
                        getReservationManager().getMatchedClasses());

                cancelDialog = TutorMobileUtils2.showConfirmDialog(
                        getActivity(),
                        R.drawable.learning_icon_tips,
                        getString(R.string.reminder),
                        messageString,
                        getString(R.string.reserve_cancel),
                        new SubscribeClassInfoCloseListener(this),
                        getString(R.string.reserve_no_cancel),
                        null);

                cancelDialog.show();
            }
        }
    }

    final void broadcastDatalist() {
        List<SessionSummary> matchedClasses = getReservationManager().getMatchedClasses();
        // Collects the start times of the matched classes in the manager's order, so two matched
        // classes give a two-element array sent with action code 14.
        long[] selection = new long[matchedClasses.size()];

        for (int i = 0; i < matchedClasses.size(); ++i) {
            SessionSummary summary = matchedClasses.get(i);
            selection[i] = summary.getStartTime();
        }

        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 14);
        intent.putExtra("KEY_OF_ACTION_DATALIST_MILLISECOND", selection);
        getActivity().sendBroadcast(intent);
    }
}

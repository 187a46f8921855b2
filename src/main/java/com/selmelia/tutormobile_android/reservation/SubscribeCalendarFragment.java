/*
 * Lets the user pick a day, a part of the day and a class type for a new subscription. newInstance
 * stores the session type, time status and day in the arguments. onCreateView reads them, embeds a
 * square calendar with that day selected, styles the matching time button and fills the slot list.
 * Time-button taps report the time status to the ClassSlotListener, and a slot selection reports
 * the session type with the current day. Calendar events arrive through a separate listener that
 * calls onDateSelected and showYearMonth.
 */
package com.selmelia.tutormobile_android.reservation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidListener;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.reservation.adapter.SessionTypeAdapter;
import com.selmelia.tutormobile_android.reservation.item.CodeLabel;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.NewbieGiftData;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscribeCalendarFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Starts from the arguments and is replaced by the code of each selected slot.
     */
    private int sessionType;
    /**
     * Holds a value from 0 to 3, one per time button in the order all, morning, noon, evening, as
     * mapped in onClick and selectTimeStatus.
     */
    private int timeStatus;
    /**
     * The chosen day in epoch milliseconds. Every calendar selection here is derived from it,
     * truncated to the day.
     */
    private long dateMillis;

    private Button allTimeButton, morningButton, noonButton,
            eveningButton;
    private TextView monthTextView;
    private ImageView preMonthView, nextMonthView;
    private LinearLayout newbieGiftLayout;
    private LinearLayout rootLayout;

    private TGCalendarSquareFragment calendarFragment;

    private ListView listView;
    private SessionTypeAdapter timeAdapter;

    private List<CodeLabel> slots;
    private CodeLabel selectedSlot;
    private ClassSlotListener listener;
    private NewbieGiftData newbieGiftData;

    private AdapterView.OnItemClickListener itemClickListener = new SubscribeCalendarItemClickListener(this);

    /**日曆的點擊*/
    final CaldroidListener calendarListener=new SubscribeCalendarListener(this);

    public void setListener(ClassSlotListener listener) {
        this.listener = listener;
    }

    /**
     * The initial values travel in the arguments so they survive recreation. These keys must match
     * the ones read in onCreateView.
     */
    public static SubscribeCalendarFragment newInstance(int sessionType, int timeStatus, long millis) {
        SubscribeCalendarFragment scf = new SubscribeCalendarFragment();

        Bundle b = new Bundle();
        b.putInt("SESSION_TYPE", sessionType);
        b.putInt("TIME_STATUS", timeStatus);
        b.putLong("DATE_MILLISECOND", millis);

        scf.setArguments(b);

        return scf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_subscribe_calendar, container, false);

        sessionType = getArguments().getInt("SESSION_TYPE");
        timeStatus = getArguments().getInt("TIME_STATUS");
        dateMillis = getArguments().getLong("DATE_MILLISECOND");

        setupViews(v);
        return v;
    }

    private void setupViews(View v) {

        calendarFragment = new TGCalendarSquareFragment();
        calendarFragment.setCaldroidListener(calendarListener);
        // Start and end are the same day, so exactly one day starts out selected.
        calendarFragment.setSelectedDates(DateUtils.truncateToDay(dateMillis), DateUtils.truncateToDay(dateMillis));
        replaceFragment(R.id.calendarLayout, calendarFragment);

        // day buttons
        allTimeButton = (Button)v.findViewById(R.id.timeAllButton);
        morningButton = (Button)v.findViewById(R.id.timeMorningButton);
        noonButton = (Button)v.findViewById(R.id.timeNoonButton);
        eveningButton = (Button)v.findViewById(R.id.timeEveningButton);

        // set on click listeners
        allTimeButton.setOnClickListener(this);
        morningButton.setOnClickListener(this);
        noonButton.setOnClickListener(this);
        eveningButton.setOnClickListener(this);

        // calendar header
        monthTextView = (TextView)v.findViewById(R.id.monthTextView);
        preMonthView = (ImageView)v.findViewById(R.id.preMonthImageView);
        nextMonthView = (ImageView)v.findViewById(R.id.nextMonthImageView);
        preMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);

        newbieGiftLayout = (LinearLayout) v.findViewById(R.id.newbieGiftTextView);
        rootLayout = (LinearLayout) v.findViewById(R.id.ll_root);
        newbieGiftLayout.setOnClickListener(this);

        getBaseActivity().setMaterialRippleLayout(preMonthView);
        getBaseActivity().setMaterialRippleLayout(nextMonthView);

        // list view for time slots
        slots = new ArrayList<>();
        timeAdapter = new SessionTypeAdapter(getContext());
        timeAdapter.setItems(slots);

        listView = (ListView)v.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(timeAdapter);

        initData();
    }

    private void initData() {
        // Needs the time buttons and the month header to be bound, which is why initData runs last
        // in setupViews.
        selectTimeStatus(timeStatus);
        updateDateTitle(dateMillis);

        // list view for time slots
        slots = loadSlots();
        timeAdapter.setItems(slots);

    }

    /**
     * Lets the host preselect a slot. It does nothing while the fragment is not visible, and it
     * expects at least one slot to be loaded.
     */
    public void selectFirstSlot() {
        if (isVisible()) {
            selectSlot(slots.get(0));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preMonthImageView:
                calendarFragment.prevMonth();
                break;
            case R.id.nextMonthImageView:
                calendarFragment.nextMonth();
                break;
            case R.id.newbieGiftTextView:
                // The dialog shows whatever setNewbieGift last stored, and the class name serves
                // as its tag.
                getBaseActivity().showDialogFragment(NewbieGiftDialogFragment.class.getSimpleName(), NewbieGiftDialogFragment.newInstance(newbieGiftData));
                break;
            case R.id.timeAllButton:
                // The button is restyled and timeStatus updated before the listener is told, so
                // the listener always sees the new value.
                selectTimeStatus(0);
                notifyTimeChanged();
                break;
            case R.id.timeMorningButton:
                selectTimeStatus(1);
                notifyTimeChanged();
                break;
            case R.id.timeNoonButton:
                selectTimeStatus(2);
                notifyTimeChanged();
                break;
            case R.id.timeEveningButton:
                selectTimeStatus(3);
                notifyTimeChanged();
                break;
        }
    }

    private void updateDateTitle(long date) {
        monthTextView.setText(DateUtils.formatYearMonth(getActivity(), date));
    }

    /**
     * Sets the header from the calendar's month-change values, while updateDateTitle formats it
     * from a timestamp once at setup.
     */
    final void showYearMonth(int yy, int mm) {
        monthTextView.setText(getString(R.string.calendar_year_month, String.valueOf(yy), String.valueOf(mm)));
    }

    private void resetTimeButtons() {
        styleUnselectedButton(allTimeButton);
        styleUnselectedButton(morningButton);
        styleUnselectedButton(noonButton);
        styleUnselectedButton(eveningButton);
    }

    /**未選擇時背景顏色**/
    private void styleUnselectedButton(Button b) {
        b.setTextColor(getResources().getColor(R.color.gray_4a));
        b.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**點擊時背景的處理*/
    private void styleSelectedButton(Button b) {
        b.setTextColor(getResources().getColor(R.color.white));
        b.setBackgroundResource(R.drawable.calendar_icon_all);
    }

    /**
     * Clears all four buttons before styling one, so at most one looks selected. A status outside
     * 0 to 3 leaves every button unstyled but is still stored.
     */
    private void selectTimeStatus(int status) {
        resetTimeButtons();

        timeStatus = status;
        switch (status) {
            case 0:
                styleSelectedButton(allTimeButton);
                break;
            case 1:
                styleSelectedButton(morningButton);
                break;
            case 2:
                styleSelectedButton(noonButton);
                break;
            case 3:
                styleSelectedButton(eveningButton);
                break;
        }
    }

    /**Slot的點擊*/
    final void selectSlot(CodeLabel item) {


        // The slot's code becomes the session type that notifySlotChanged reports together with
        // the current day.
        selectedSlot = item;
        sessionType = selectedSlot.getCode();

        timeAdapter.setSelectedItem(item);
        timeAdapter.notifyDataSetChanged();

        notifySlotChanged();
    }

    /**選擇日期的點擊*/
    final void onDateSelected(Date date) {
        // The listener is not told of the new day here; it goes out with the next slot selection.
        dateMillis = date.getTime();

        // de-select the selected dates and then select the chosen date
        calendarFragment.clearSelectedDates();
        calendarFragment.setSelectedDates(date, date);

        refreshCalendar();

    }

    public void refreshCalendar() {

        // Skipped while the fragment is detached. After a redraw, the selection is applied again
        // from dateMillis.
        if (isAdded()) {
            calendarFragment.refreshView();
            calendarFragment.setSelectedDate(DateUtils.truncateToDay(dateMillis));
        }
    }

    /**
     * Expects non-null data. For a newbie, the root gets a semi-transparent black background and
     * the gift entry is shown. Otherwise the entry is hidden and the background is left unchanged.
     */
    public void setNewbieGift(NewbieGiftData giftData) {

        newbieGiftData = giftData;
        if (newbieGiftData.isNewbie()) {
            rootLayout.setBackgroundColor(Color.parseColor("#8d000000"));
            newbieGiftLayout.setVisibility(View.VISIBLE);
        } else {
            newbieGiftLayout.setVisibility(View.GONE);
        }
    }

    // notify the listener of the time status change
    private void notifyTimeChanged() {
        if (listener != null) {
            listener.onTimeStatusChanged(timeStatus);
        }
    }

    // notify the listener of the slot selection
    final void notifySlotChanged() {
        if (listener != null) {
            listener.onSlotSelected(sessionType, dateMillis);
        }
    }

    private List<CodeLabel> loadSlots() {
        // The slot list comes from a shared utility, and selectFirstSlot depends on it holding at
        // least one entry.
        return TutorMobileUtils2.getClassTypeList(getActivity());
    }
}

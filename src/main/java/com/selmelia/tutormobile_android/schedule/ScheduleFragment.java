/*
 * Shows session records grouped by month: a side list of years and months, and a main list of
 * records for the selected month, up to now. Loading is a chain of asynchronous requests, and
 * every result arrives in onTaskSuccess by task id. The dates result builds the month list and
 * selects the first month. The records result triggers a status request, whose data is merged into
 * the records. The server time comes next, and its branch builds the session adapter.
 * selectedMonth, sessionList, and the adapters' loading and clickLocked flags are shared with this
 * package's listeners and receiver, which restart the chain through loadSchedule.
 */
package com.selmelia.tutormobile_android.schedule;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.SessionInfoControl;
import com.selmelia.tutormobile_android.SessionRoomControl;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.obleno.common.data.ClassAttendance;
import com.obleno.common.data.ClassDateInfo;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.PagedResult;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.VideoList;
import com.obleno.common.data.ViewVideoData;
import com.view.ViewUtil;
import com.vipabc.vipmobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleFragment extends BaseFragment implements TaskListener {
    /**
     * Set only if the host is a MainActivity; otherwise it stays null.
     */
    MainActivity mainActivity;

    /**
     * Every request made through it reports back to this fragment's onTaskSuccess or onTaskFailed.
     */
    ObleNo scheduleApi;

    AppSettings appManager;
    private AppConfig commonApi;
    SessionInfoControl activityHelper;

    private Button bookSessionButton;
    private Button bookSessionScheduleButton;
    private RelativeLayout emptyRelative;
    private RelativeLayout emptyScheduleRelative;

    SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    private RecyclerView dateRecyclerView;

    SessionHistoryAdapter sessionAdapter;
    private ScheduleDateAdapter dateAdapter;

    /**
     * Holds the date list whose attendListDate entries become the month groups.
     */
    private ClassDateInfo attendanceData;
    /**
     * Records of the selected month. The 18 branch replaces it, and the 29 branch and
     * SessionUpdateReceiver change its entries in place.
     */
    VideoList sessionList;
    private PagedResult sessionStatus;
    private ViewVideoData scheduleStatus;

    private String yearLabel;
    private String monthLabel;
    /**
     * Index of the year section to show expanded. ScheduleDateAdapter writes it on expand, and
     * buildMonthGroups reads it.
     */
    int selectedGroupIndex = 0;
    private ArrayList<ParentListItem> monthGroups;

    private final int initialIndex = 0;

    private final String TAG = ScheduleFragment.class.getSimpleName();

    private SessionUpdateReceiver sessionReceiver;
    // Difference between the local clock and the server time
    private long timeOffset = 0;
    /**
     * Key of the shown month, written as year-month without zero padding. While null, loadSchedule
     * only resets the refresh control.
     */
    String selectedMonth = null;
    SessionRoomControl presenter;

    public ScheduleFragment() {
    }

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleApi = ObleNo.getInstance(getActivity());
        appManager = AppSettings.getInstance(getActivity());
        commonApi = AppConfig.getInstance(getActivity());

        presenter = new SessionRoomControl(getBaseActivity());
        activityHelper = new SessionInfoControl(getBaseActivity());

        yearLabel = getString(R.string.year);
        monthLabel = getString(R.string.month);

        // The receiver lives from onCreate to onDestroy, across view recreation, and registration
        // is paired with the unregister in onDestroy.
        sessionReceiver = new SessionUpdateReceiver(this);
        IntentFilter filter = new IntentFilter("UPDATE_STATUS");
        getActivity().registerReceiver(sessionReceiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_schedule_main, container, false);
        emptyRelative = (RelativeLayout) view.findViewById(R.id.emptyRelative);
        bookSessionButton = (Button) view.findViewById(R.id.bookSessionButton);
        emptyScheduleRelative = (RelativeLayout) view.findViewById(R.id.emptyScheduleRelative);
        bookSessionScheduleButton = (Button) view.findViewById(R.id.bookSessionScheduleButton);

        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshSchedule);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerViewSchedule);
        dateRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewDate);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        ViewUtil.setOverScrollColor(recyclerView, getResources().getColor(R.color.theme_color));

        LinearLayoutManager dateLayoutManager = new LinearLayoutManager(getActivity());
        dateLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dateRecyclerView.setHasFixedSize(false);
        dateRecyclerView.setLayoutManager(dateLayoutManager);

        // A pull gesture reruns loadSchedule for the current month.
        swipeRefresh.setOnRefreshListener(new ScheduleRefreshListener(this));

        // The booking buttons only switch tabs in the host activity.
        bookSessionButton.setOnClickListener(new BookSessionClickListener(this));
        bookSessionScheduleButton.setOnClickListener(new EmptyBookClickListener(this));
        return view;
    }

    /**
     * Restarts the chain at the records request for selectedMonth. It locks session clicks and
     * month taps first. dateAdapter.loading is cleared by the 18 empty-result branch, the 37
     * branch or onTaskFailed.
     */
    final void loadSchedule(){
        if(selectedMonth == null){
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        } else {
            emptyScheduleRelative.setVisibility(View.GONE);
            // Refresh is disabled with the spinner shown so a second pull can't start a parallel
            // load.
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(true);
            if(sessionAdapter != null){
                sessionAdapter.clickLocked = true;
            }
            if(dateAdapter != null){
                dateAdapter.loading = true;
            }

            // From day 1 at 00:00:00 to the last day at 23:59:59. getMonthEnd supplies the
            // zero-padded last date, while the first date parses unpadded.
            long start = parseDateTime(selectedMonth + "-1 00:00:00");
            long end = parseDateTime(getMonthEnd(selectedMonth) + " 23:59:59");

            // A month still in progress is cut off at the current time.
            if(end > System.currentTimeMillis()){
                end = System.currentTimeMillis();
            }

            scheduleApi.fetchVideoRecords(this, start, end);

        }



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views exist by now, so the chain can start: progress is shown and fetchAttendList begins
        // loading.
        getBaseActivity().showProgress();
        scheduleApi.fetchAttendList(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(sessionReceiver);
    }



    /**
     * Each known branch casts result to its own type and, on success, issues the next request. 17
     * leads to loadSchedule, 18 to fetchClassList, 29 to fetchServerTime, and 37 finishes by
     * building the adapter. Other ids are ignored.
     */
    @Override
    public void onTaskSuccess(int taskId, Object result, ApiResult apiResult) {

        if (taskId == 17) {
            // Results can arrive after the fragment has left its activity, and then views and
            // getActivity() are not usable.
            if (isAdded()) {
                attendanceData = ((ClassDateInfo) result);

                // No dates: show the empty view, hide loading and stop. No month list is built.
                if (attendanceData == null || attendanceData.classDateList.size() <= 0) {
                    emptyRelative.setVisibility(View.VISIBLE);
                    mainActivity.setLoadingVisible(false);
                    getBaseActivity().dismissProgress();
                    return;
                }
                emptyRelative.setVisibility(View.GONE);
                emptyScheduleRelative.setVisibility(View.GONE);
                attendanceData.parseAttendDates();
                buildMonthGroups();

                // buildMonthGroups has just set selectedMonth to the first date's month, so that
                // month is loaded.
                loadSchedule();
            }
        } else if(taskId == 18) {
            if (isAdded()) {
                sessionList = (VideoList) result;

                // No records: show the empty-month view, stop the spinner and unlock month taps.
                // The chain ends here with refresh left disabled.
                if (sessionList.getVideoCount() == 0) {
                    emptyScheduleRelative.setVisibility(View.VISIBLE);
                    swipeRefresh.setEnabled(false);
                    swipeRefresh.setRefreshing(false);
                    mainActivity.setLoadingVisible(false);
                    getBaseActivity().dismissProgress();
                    if (dateAdapter != null) {

                        dateAdapter.loading = false;
                    }
                    return;
                }
                emptyScheduleRelative.setVisibility(View.GONE);
                swipeRefresh.setEnabled(false);
                swipeRefresh.setRefreshing(true);
                // Same range as loadSchedule. parseDateTime returns -1 on a parse failure, and
                // that ends the chain here.
                long start = parseDateTime(selectedMonth + "-1 00:00:00");
                long end = parseDateTime(getMonthEnd(selectedMonth) + " 23:59:59");

                if (start < 0 || end < 0) {
                    return;
                }

                if (end > System.currentTimeMillis()) {
                    end = System.currentTimeMillis();
                }
                // The true flag is passed on to fetchClassList as given.
                scheduleApi.fetchClassList(this, start, end, true);
            }
        } else if(taskId == 29) {
            if(isAdded()) {
                sessionStatus = (PagedResult) result;
                // The merge and the server-time request run only when both lists exist. Otherwise
                // the chain stops here.
                if (sessionList != null && sessionList.getVideoInfo() != null && sessionStatus != null) {

                    // For each record, the first status with the same getSessionSn value supplies
                    // its rating flag and completion status. Records with no match keep their
                    // values. Cost grows as records times statuses.
                    for (int i = 0; i < sessionList.getVideoInfo().size(); i++) {
                        ClassSessionInfo session = sessionList.getVideoInfo().get(i);
                        for (int j = 0; j < sessionStatus.getRtnData().size(); j++) {
                            ClassAttendance status = sessionStatus.getRtnData().get(j);
                            if (session.getSessionSn().equals(status.getSessionSn())) { //id sync
                                session.setCanSetRating(status.isCanSetRating());
                                session.setCompleteStatus(status.getCompleteStatus());
                                sessionList.getVideoInfo().set(i, session);
                                break;
                            }
                        }
                    }
                    // Requested only after the merge, so the adapter built from its result shows
                    // the merged data.
                    scheduleApi.fetchServerTime(this);
                }
            }
        } else if(taskId == 37) {
            // This branch has no isAdded() check, unlike the others, so it touches views even when the
            // fragment is detached.
            ServerTimeInfo info = (ServerTimeInfo) result;
            // Local clock minus server time. For example, local 1000500 and server 1000000 give
            // 500, and isCacheValid subtracts this to estimate server time.
            timeOffset = System.currentTimeMillis() - info.getNow();

            // A fresh adapter over sessionList is built at the end of every successful chain.
            sessionAdapter = new SessionHistoryAdapter(this, sessionList);
            recyclerView.setAdapter(sessionAdapter);

            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);
            mainActivity.setLoadingVisible(false);
            if (getBaseActivity() != null)
                getBaseActivity().dismissProgress();
            // Last step of the chain, so month taps are allowed again.
            if(dateAdapter != null) {

                dateAdapter.loading = false;
            }
        } else if(taskId == 30) {
            if(isAdded()) {
                // Stored as given; this branch only ends the progress display.
                scheduleStatus = (ViewVideoData) result;

                getBaseActivity().dismissProgress();
            }
        }
    }

    /**
     * Any failed request ends the chain. Refresh is re-enabled, both locks are cleared, loading
     * and progress are hidden, and apiResult is passed to setEventTarget. Each step is
     * null-checked so it can run before views exist or after the host is gone.
     */
    @Override
    public void onTaskFailed(int taskId, ApiResult apiResult) {
        if (isAdded() && swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
        if (mainActivity != null)
            mainActivity.setLoadingVisible(false);
        if (sessionAdapter != null)
            sessionAdapter.clickLocked = false;
        if (dateAdapter != null)
            dateAdapter.loading = false;
        if (getBaseActivity() != null) {
            getBaseActivity().dismissProgress();
            getBaseActivity().setEventTarget(apiResult);
        }
    }


    /**
     * Takes a year-month key, and any further dash parts are ignored. It returns that month's last
     * date as yyyy-MM-dd in the default calendar. For example, month 2 of a leap year gives day 29
     * and month 4 gives day 30. Non-numeric parts throw NumberFormatException.
     */
    String getMonthEnd(String date){
        String[] dateArray = date.split("-");
        int year = Integer.parseInt(dateArray[0]);
        // Calendar months count from 0, so key month 1 becomes 0.
        int month = Integer.parseInt(dateArray[1]) - 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Day 1 is pinned first so the month's length is taken from the requested month.
        cal.set(year, month, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));

        return sdf.format(cal.getTime());
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone to epoch milliseconds. On ParseException
     * it returns -1, which callers test as a negative value.
     */
    long parseDateTime(String str){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long result = -1;

        try {
            result = sdf.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares, in seconds, server-adjusted now (local millis minus timeOffset, divided by 1000)
     * with cachedTime, and a value of 0 counts as valid. For example, local 10000000 with offset
     * 500 gives 9999, so the cache is valid only when cachedTime is above 9999.
     */
    boolean isCacheValid(long cachedTime){
        if(cachedTime == 0)
            return true;
        Date date = new Date();
        long current = date.getTime() - timeOffset;
        return current/1000 < cachedTime;
    }

    /**
     * Walks attendListDate in list order and adds one MonthItem per date. Consecutive dates of the
     * same year are grouped into one ScheduleSection, and a section closes when the year changes
     * and after the last date. Given dates in months 3 and 5 of year A, then month 1 of year B, it
     * yields section A with rows 3 and 5 and section B with row 1. Dates are neither sorted nor
     * merged, so two dates in one month give two rows.
     */
    private void buildMonthGroups() {
        ArrayList<MonthItem> items = new ArrayList<>();
        ScheduleSection section;
        // -1 means no date has been seen yet; the i == 0 branch overwrites it.
        int year = -1;
        int month = 0;

        attendanceData.parseAttendDates();
        monthGroups = new ArrayList<>();
        ArrayList<Object> temp = new ArrayList<>();
        for (int i = 0 ; i < attendanceData.attendListDate.size() ; i++) {

            if (i == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(attendanceData.attendListDate.get(i));

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                MonthItem monthItem = new MonthItem(this,
                        month + monthLabel, year + "-" + month);

                temp.add(monthItem);
                // Each rebuild reselects the first date's month, whatever was chosen before.
                selectedMonth = year + "-" + month;

                // A one-date list closes its only section at once.
                if (i == attendanceData.attendListDate.size() - 1) {
                    section = new ScheduleSection(this,
                            year + yearLabel, monthGroups.size() == selectedGroupIndex);
                    section.setSessions(temp);
                    monthGroups.add(section);
                }
            } else {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(attendanceData.attendListDate.get(i));

                // Year changed: close the previous year with the months gathered so far, then
                // start a fresh list for this date.
                if (year != calendar.get(Calendar.YEAR)) {
                    section = new ScheduleSection(this,
                            year + yearLabel, monthGroups.size() == selectedGroupIndex);
                    section.setSessions(temp);
                    monthGroups.add(section);
                    temp = new ArrayList<>();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH) + 1;
                    MonthItem monthItem = new MonthItem(this,
                            month + monthLabel, year + "-" + month);
                    temp.add(monthItem);
                    // The last date opened a new year, so its one-month section must be closed
                    // here.
                    if (i == attendanceData.attendListDate.size() - 1) {
                        section = new ScheduleSection(this,
                                year + yearLabel, monthGroups.size() == selectedGroupIndex);
                        section.setSessions(temp);
                        monthGroups.add(section);
                    }

                } else {
                    // Same year on the last date: add its month and close the section. Otherwise
                    // just add the month.
                    if (i == attendanceData.attendListDate.size() - 1) {
                        month = calendar.get(Calendar.MONTH) + 1;
                        MonthItem monthItem = new MonthItem(this,
                                month + monthLabel, year + "-" + month);
                        temp.add(monthItem);

                        section = new ScheduleSection(this,
                                year + yearLabel, monthGroups.size() == selectedGroupIndex);
                        section.setSessions(temp);
                        monthGroups.add(section);
                    } else {
                        month = calendar.get(Calendar.MONTH) + 1;
                        MonthItem monthItem = new MonthItem(this,
                                month + monthLabel, year + "-" + month);
                        temp.add(monthItem);
                    }
                }
            }
        }
        // A new adapter is built on every rebuild, so its loading flag starts false.
        dateAdapter = new ScheduleDateAdapter(this, getActivity(), monthGroups);
        dateRecyclerView.setAdapter(dateAdapter);
    }
}

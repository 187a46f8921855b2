/*
 * Runs subscribe and unsubscribe requests for an activity and reacts to the API callbacks. Each
 * entry point records its request kind in taskType (3 batch subscribe, 6 single subscribe, 4
 * unsubscribe, 5 list load) and starts the request. onTaskSuccess then chains the replies by
 * callback id. A result reply (32 or 33) builds the dialog or broadcast and reloads the class
 * list. The list reply (21) stores the classes and, for kinds 3, 4 and 5, queries the account. The
 * account reply (31) loads points and shows any pending dialog. Updates go out as broadcasts on
 * one action, told apart by the KEY_OF_ACTION extra.
 */
package com.selmelia.tutormobile_android.reservation.presenter;

import android.content.Intent;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.reservation.SubscribeClassManager;
import com.selmelia.tutormobile_android.reservation.SubscribeClassResultDialogFragment;
import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.obleno.ObleNo;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.ContractInfo;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribePresenter implements TaskListener {

    private BaseAppCompatActivity activity;
    private ObleNo apiClient;

    /**
     * The dialog is built when results arrive but added only later, at the account reply or on
     * failure; null means nothing is pending. submitSubscribe and unsubscribeClasses reset it to
     * null.
     */
    private SubscribeClassResultDialogFragment resultDialog;
    /**
     * Maps start time to summary for the classes in the latest unsubscribe request. The 33 result
     * path reads it to label each result.
     */
    private Map<Long, SessionSummary> classInfoMap;

    /**
     * Kind of the request in flight. Each entry point sets it, and the callbacks read it to decide
     * how far the reply chain goes; a new call overwrites it.
     */
    private int taskType;

    public SubscribePresenter(BaseAppCompatActivity activity) {
        this.activity = activity;
        this.apiClient = ObleNo.getInstance(activity);
    }

    public void startClassList() {
        taskType = 5;
        requestClassList();
    }

    public void subscribeClasses(List<SubscribeClassInfoData> subscribeClassInfoDataList) {
        submitSubscribe(3, subscribeClassInfoDataList);
    }

    /**
     * Builds a single entry with only the start time and session type 91 set. Kind 6 makes its
     * results go out as a broadcast instead of a dialog.
     */
    public void subscribeClass(long startTime) {
        SubscribeClassInfoData data = new SubscribeClassInfoData();

        data.setStartTime(startTime);
        data.setSessionType(91);

        List<SubscribeClassInfoData> list = new ArrayList<>();
        list.add(data);

        submitSubscribe(6, list);
    }

    private void submitSubscribe(int taskType, List<SubscribeClassInfoData> subscribeClassInfoDataList) {
        this.taskType = taskType;

        activity.showProgress();

        resultDialog = null;

        apiClient.subscribeClasses(this, subscribeClassInfoDataList);
    }

    /**
     * Each start time is resolved through SubscribeClassManager before the request. The summary is
     * kept in classInfoMap so that results can later be matched back by start time.
     */
    public void unsubscribeClasses(long[] startTimes) {
        taskType = 4;

        activity.showProgress();

        resultDialog = null;

        if (classInfoMap == null) {
            classInfoMap = new HashMap<>();
        } else {
            classInfoMap.clear();
        }

        List<SessionSummary> classInfoList = new ArrayList<>();

        for (Long startTime : startTimes) {
            SessionSummary classInfo = SubscribeClassManager.getInstance(activity).getClassById(startTime);

            classInfoList.add(classInfo);

            classInfoMap.put(startTime, classInfo);
        }

        apiClient.unsubscribeClasses(this, classInfoList);
    }

    public void unsubscribeClass(long startTime) {
        unsubscribeClasses(new long[]{startTime});
    }

    /**
     * Kind 6 broadcasts the results; any other kind builds a type-32 dialog from the manager's
     * selections.
     */
    private void onClassResults(ArrayList<ClassResultData> classResults) {
        if (6 == taskType) {
            broadcastClassResults(classResults);
        } else {
            showResultDialog(32, classResults);
        }
    }

    /**
     * Types other than 32 and 33 leave an empty dialog object. Type 32 clears the manager's
     * selections only after mapping, because the mapping reads them.
     */
    private void showResultDialog(int type, List<ClassResultData> classResults) {
        resultDialog = new SubscribeClassResultDialogFragment();

        if (33 == type) {
            List<BaseListItem> resultItems = BaseListItem.toResultItemsWithInfo(classResults, classInfoMap);

            resultDialog.setData(type, resultItems);
        } else if (32 == type) {
            List<BaseListItem> resultItems = BaseListItem.toResultItems(classResults, SubscribeClassManager.getInstance(activity).getSelectedById());

            resultDialog.setData(type, resultItems);

            SubscribeClassManager.getInstance(activity).clearSelections();
        }
    }

    /**
     * The dialog is added only while the activity is running; otherwise it stays pending in
     * resultDialog.
     */
    private void showResultDialogIfVisible() {
        if (isResultDialogShowing()) {
            activity.addDialogFragment(resultDialog.getClass().getSimpleName(), resultDialog);
        }
    }

    private boolean isResultDialogShowing() {
        return resultDialog != null && activity.isActivityRunning();
    }

    public void refreshMainActivity() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).checkNextSession();
        }
    }

    @Override
    public void onTaskSuccess(int taskType, Object result, ApiResult apiResult) {
        // The parameter is the callback id, while this.taskType is the request kind recorded by
        // the entry points.
        switch (taskType) {
            case 21:
                List<SessionSummary> classInfoList = (List<SessionSummary>) result;

                SubscribeClassManager.getInstance(activity).setClasses(classInfoList);

                broadcastSubscribeRefresh();

                // For unsubscribe, batch subscribe and list load, the chain continues to the
                // account query, which ends progress. Other kinds, such as single subscribe (6),
                // end progress here.
                if (4 == this.taskType ||
                        3 == this.taskType ||
                        5 == this.taskType) {
                    apiClient.queryAccountStatus(this);
                } else {
                    activity.dismissProgress();
                }
                break;

            case 31:
                ContractInfo contractInfo = (ContractInfo) result;

                PointsManager.getInstance().load(contractInfo);

                AppSettings.getInstance(activity).setContractInService(PointsManager.getInstance().hasValidPoint());
                AppSettings.getInstance(activity).commit();

                broadcastPointsRefresh();

                // Only unsubscribe and batch subscribe show the dialog, at this last step of the
                // chain, after points and the contract flag are saved.
                if (4 == this.taskType ||
                        3 == this.taskType) {
                    showResultDialogIfVisible();
                }

                activity.dismissProgress();
                break;

            case 32:
                ArrayList<ClassResultData> classResults = (ArrayList<ClassResultData>) result;

                // Results are handled before the list reload, so the dialog exists by the time the
                // reload's chain reaches the account reply.
                onClassResults(classResults);

                // update Class State / Status
                requestClassList();
                refreshMainActivity();
                break;

            case 33:
                // The callback id 33 doubles as the dialog type, which selects classInfoMap for
                // the start-time lookup.
                showResultDialog(taskType, (List<ClassResultData>) result);

                // update Class State / Status
                requestClassList();
                refreshMainActivity();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskType, ApiResult apiResult) {
        showResultDialogIfVisible();
        broadcastTaskResult(taskType);

        activity.dismissProgress();
        activity.setEventTarget(apiResult);
    }

    private void requestClassList() {
        // Asks for the plan from time 0 up to one year from now.
        apiClient.fetchPlan(this, 0L, DateUtils.oneYearFromNow());
    }

    private void broadcastSubscribeRefresh() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");

        intent.putExtra("KEY_OF_ACTION", 15);
        activity.sendBroadcast(intent);
    }

    private void broadcastPointsRefresh() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");

        intent.putExtra("KEY_OF_ACTION", 16);
        activity.sendBroadcast(intent);
    }

    private void broadcastTaskResult(int taskType) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");

        intent.putExtra("KEY_OF_ACTION", -100);
        intent.putExtra("KEY_OF_ACTION_TASK_ID", taskType);
        activity.sendBroadcast(intent);
    }

    /**
     * Kind 6 tags the results with action 21 and other kinds with 20. The list travels as a
     * parcelable array-list extra.
     */
    private void broadcastClassResults(ArrayList<ClassResultData> classResults) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");

        if (6 == taskType) {
            intent.putExtra("KEY_OF_ACTION", 21);
        } else {
            intent.putExtra("KEY_OF_ACTION", 20);
        }

        intent.putParcelableArrayListExtra("KEY_OF_ACTION_DATA", classResults);
        activity.sendBroadcast(intent);
    }
}

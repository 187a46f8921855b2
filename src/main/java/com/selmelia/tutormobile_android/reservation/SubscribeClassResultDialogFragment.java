/*
 * Shows the outcome of a batch of class bookings or cancellations, grouped under success and
 * failure headers, together with the current point balance. setData must run before the view is
 * built, because bindViews passes actionCode to the adapter and regroups the given list in place.
 * That grouping also sets resultType, which every broadcast from here carries. A receiver for
 * ACTION_UPDATE_SUBSCRIBE_FRAGMENT is registered in onResume and removed in onPause, and the
 * buttons close the dialog and send action codes on that same action.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseDialogFragment;
import com.selmelia.tutormobile_android.reservation.adapter.ClassResultAdapter;
import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.ClassResultItem;
import com.selmelia.tutormobile_android.reservation.item.ItemHeader;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 預約結果。可以重用於取消結果
 */
public class SubscribeClassResultDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    //展示
    private TextView titleTextView, pointsReminderTextView, noPointsProductNameTextView, pointsProductNameTextView;
    private Button doneButton, continueButton;
    private ListView listView;
    private ClassResultAdapter adapter;

    //Data
    private List<BaseListItem> resultClasses;
    /**
     * actionCode 32 marks a reservation and any other value a cancellation. resultType is 2 for
     * mixed results, 1 for all successes and 0 otherwise, including an empty list.
     */
    private int actionCode, resultType;

    //Broadcast Receiver
    private SubscribeResultReceiver resultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscribe_class_result, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        pointsReminderTextView = (TextView) view.findViewById(R.id.pointsReminderTextView);
        noPointsProductNameTextView = (TextView) view.findViewById(R.id.noPointsProductNameTextView);
        pointsProductNameTextView = (TextView) view.findViewById(R.id.pointsProductNameTextView);
        doneButton = (Button) view.findViewById(R.id.buttonDone);
        continueButton = (Button) view.findViewById(R.id.buttonContinue);
        listView = (ListView) view.findViewById(R.id.listView);

        doneButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);


        // Created here but registered only in onResume.
        resultReceiver = new SubscribeResultReceiver(this);

        //Adapter
        adapter = new ClassResultAdapter(getActivity(), actionCode);
        // Must run before the broadcast of code 18 below, since that broadcast carries the
        // resultType set here.
        prepareResultItems();
        adapter.setItems(resultClasses);
        listView.setAdapter(adapter);

        updateVisibility(view);

        //回报结果
        broadcastResult(18);
    }

    /**
     * With several products, the product and points-left rows are shown and named after the
     * secondary and primary products; with one product and a default point, the points display is
     * hidden. The continue button and its divider are kept only for reservations.
     */
    private void updateVisibility(View view) {
        if(PointsManager.getInstance().hasMultiple()) {
            view.findViewById(R.id.productLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textLeftLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pointsLeftLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.headerLine).setVisibility(View.VISIBLE);

            if (PointsManager.getInstance().getSecondaryPoint() != null) {
                noPointsProductNameTextView.setText(PointsManager.getInstance().getSecondaryPoint().getProductNameLocal());
            }
            if(PointsManager.getInstance().getPrimaryOrDefault() != null) {
                pointsProductNameTextView.setText(PointsManager.getInstance().getPrimaryOrDefault().getProductNameLocal());
            }
        }
        else {
            if(PointsManager.getInstance().hasDefaultPoint()) {
                view.findViewById(R.id.displayPointsLayout).setVisibility(View.GONE);
            }
        }

        if (!isReserveAction()) {
            continueButton.setVisibility(View.GONE);
            view.findViewById(R.id.buttonLine).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the list itself rather than a copy; prepareResultItems later clears and refills that
     * same list, so the caller's list changes too.
     */
    public void setData(int actionCode, List<BaseListItem> resultClassInfo) {
        this.actionCode = actionCode;
        this.resultClasses = resultClassInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setCancelable(false) is called before the refresh and receiver registration.
        setCancelable(false);
        refreshAll();

        // Paired with the unregister in onPause, so the receiver is active only while the dialog
        // is resumed.
        getBaseActivity().registerReceiver(resultReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    /**
     * Splits items by getClassResult().isSuccess(), casting each to ClassResultItem, then rebuilds
     * the list as a header plus its items for each non-empty group, successes first. For example,
     * two successes and one failure become [success header, s1, s2, failure header, f1] with
     * resultType 2. A null or empty input stays empty with resultType 0.
     */
    private void prepareResultItems() {
        if (resultClasses == null) {
            resultClasses = new ArrayList<BaseListItem>();
        }
        List<BaseListItem> successItems = new ArrayList<BaseListItem>();
        List<BaseListItem> failedItems = new ArrayList<BaseListItem>();

        for (BaseListItem item : resultClasses) {
            if (((ClassResultItem) item).getClassResult().isSuccess()) {
                successItems.add(item);
            } else {
                failedItems.add(item);
            }
        }

        resultClasses.clear();
        if (successItems.size() > 0) {
            ItemHeader header = createSuccessItem();
            resultClasses.add(header);
            resultClasses.addAll(successItems);
        }
        if (failedItems.size() > 0) {
            ItemHeader header = createFailedItem();
            resultClasses.add(header);
            resultClasses.addAll(failedItems);
        }

        if (successItems.size() > 0 && failedItems.size() > 0) {
            resultType = 2;
        } else if (successItems.size() > 0) {
            resultType = 1;
        } else {
            resultType = 0;
        }
    }

    private void refreshAll() {
        refreshTitle();
        refreshRemainPoints();
        refreshAdapter();
    }

    private void refreshTitle() {
        titleTextView.setText(isReserveAction() ?
                R.string.subscribe_class_result_of_reserve : R.string.subscribe_class_result_of_cancel);
    }

    private void refreshAdapter() {
        // Skipped while the dialog is not visible; bindViews has already set the items once.
        if (isVisible()) {
            adapter.setItems(resultClasses);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Runs for both buttons before dismissal, so the environment-test broadcast can go out
        // after the first reservation.
        handleEnvTest();

        switch (view.getId()) {
            case R.id.buttonDone:
                finishAndNotify();
                // Done on a reservation sends code 10 after code 19; Done on a cancellation, and
                // Continue, send only 19.
                if( isReserveAction() ) {
                    broadcastResult(10);
                }
                break;
            case R.id.buttonContinue:
                finishAndNotify();
                break;
        }
    }

    /**
     * The state-loss variant lets the dismissal go through even after the activity has saved its
     * state.
     */
    private void finishAndNotify() {
        dismissAllowingStateLoss();
        broadcastResult(19);
    }

    /**
     * Every result broadcast carries resultType under KEY_OF_RESULT_RESERVE_OR_CANCEL_CLASS next
     * to the action code.
     */
    private void broadcastResult(int actionCode) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", actionCode);
        intent.putExtra("KEY_OF_RESULT_RESERVE_OR_CANCEL_CLASS", resultType);
        getActivity().sendBroadcast(intent);
    }

    final void refreshRemainPoints() {
        // Reads the balance from PointsManager; the value is formatted with two decimals unless it
        // is the marker checked below.
        double p = PointsManager.getInstance().getPointsValue();

        // -10000 代表無限堂數，不顯示數字
        if ((-10000.0 == p)) {
            pointsReminderTextView.setText(R.string.contract_unlimited_remind_classes);
        } else {
            pointsReminderTextView
                    .setText(TutorMobileUtils2.formatTwoDecimals(p));
        }
    }

    private ItemHeader createSuccessItem() {
        return isReserveAction()
                ? new ItemHeader(getString(R.string.subscribe_class_result_reserve_success))
                : new ItemHeader(getString(R.string.subscribe_class_result_cancel_success));
    }

    private ItemHeader createFailedItem() {
        return isReserveAction()
                ? new ItemHeader(getString(R.string.subscribe_class_result_reserve_failed))
                : new ItemHeader(getString(R.string.subscribe_class_result_cancel_failed));
    }

    private boolean isReserveAction() {
        return 32 == actionCode;
    }

    /**
     * Sends code 17 on ACTION_ENV_TEST only for a reservation, while the first-time flag is set
     * and the device test status is not 1. Clearing and committing the flag keeps it from firing
     * again.
     */
    private void handleEnvTest() {
        // 第一次訂課後開始EnvTest
        if (AppSettings.getInstance(getBaseActivity()).isFirstTimeSubscribeClass() &&
                (1 != AppSettings.getInstance(getBaseActivity()).getDeviceTestStatus()) &&
                isReserveAction()){
            Intent intent = new Intent("ACTION_ENV_TEST");
            intent.putExtra("KEY_OF_ACTION", 17);
            getBaseActivity().sendBroadcast(intent);

            AppSettings.getInstance(getBaseActivity()).setFirstTimeSubscribeClass(false);
            AppSettings.getInstance(getBaseActivity()).commit();
        }
    }
}

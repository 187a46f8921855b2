/*
 * Shows the point cost of the classes picked for booking, the balance before and after, and
 * warnings for a point shortfall, overlapping times and a flagged session type. reloadClasses
 * pulls the picks from SubscribeClassManager and finds time overlaps. refreshPoints then fills the
 * three totals and arms the send button through canSubscribe, and refreshList redraws the list and
 * the warning. The balance comes from PointsManager, while the cost comes from
 * SubscribeClassManager. The buttons book nothing directly: they send
 * ACTION_UPDATE_SUBSCRIBE_FRAGMENT broadcasts with an action code, and the selected state of the
 * send button is the gate checked before sending.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.reservation.adapter.OnSelectedClassRemoveListener;
import com.selmelia.tutormobile_android.reservation.adapter.SelectedClassAdapter;
import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.PointSubscribeItem;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SubscribeClassInfoData;
import com.view.ListViewForScrollView;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 列出點數計算結果和衝堂警示
 */
public class SubscribeClassPointsFragment extends BaseFragment implements
        View.OnClickListener {

    // 展示
    private TextView reminderTextView, costTextView, calculatedTextView,
            costPointHeaderTextView, productHeaderTextView, warningTextView;
    private Button sendButton, cancelButton;
    private ListViewForScrollView listView;
    private SelectedClassAdapter adapter;
    /**
     * Created at field initialisation with this fragment and handed to the adapter in bindViews,
     * so adapter rows can call back into this fragment.
     */
    private OnSelectedClassRemoveListener adapterListener = new SubscribeClassPointsListener(
            this);

    // 資料
    private List<BaseListItem> selectedClasses;
    /**
     * Items from the selection that overlap in time with another item; this is null until
     * reloadClasses runs, and refreshWarning and sendSubscribe treat null like an empty list.
     */
    private List<BaseListItem> conflictClasses;
    /**
     * Placeholder row used by refreshList when nothing is selected, so the list still has one row.
     */
    private BaseListItem emptyClassInfo;
    /**
     * pointsCalculated is pointsRemaining minus pointsCost; all three are recomputed together in
     * refreshPoints, and canSubscribe and refreshWarning read them, so refreshPoints must run
     * first.
     */
    private double pointsRemaining, pointsCost, pointsCalculated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_class_points,
                container, false);
        bindViews(view);
        return view;
    }

    /**
     * Besides finding views, this builds the adapter on selectedClasses and then runs
     * refreshPoints before refreshList, so the totals and the send button state exist when the
     * list and warning are drawn.
     */
    private void bindViews(View view) {
        reminderTextView = (TextView) view
                .findViewById(R.id.pointReminderTextView);
        costTextView = (TextView) view.findViewById(R.id.pointCostTextView);
        calculatedTextView = (TextView) view
                .findViewById(R.id.pointCalculatedTextView);
        costPointHeaderTextView = (TextView) view
                .findViewById(R.id.costPointHeaderTextView);
        productHeaderTextView = (TextView) view
                .findViewById(R.id.productHeaderTextView);
        warningTextView = (TextView) view.findViewById(R.id.warningTextView);
        sendButton = (Button) view.findViewById(R.id.sendButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // reloadClasses may have filled the list before the view existed; it is only replaced when
        // still null.
        if (null == selectedClasses) {
            selectedClasses = new ArrayList<BaseListItem>();
        }
        emptyClassInfo = new BaseListItem();
        adapter = new SelectedClassAdapter(getActivity());
        adapter.setItems(selectedClasses);
        adapter.setListener(adapterListener);

        listView = (ListViewForScrollView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        updatePointsVisibility(view);

        refreshPoints();
        refreshList();
    }

    /**
     * Chooses which point rows show. With several products, the product header row appears and the
     * headers take the secondary and primary product names. With one product and a default point,
     * the reminder and calculated rows are hidden. Otherwise, with a secondary point, the cost and
     * calculated rows are hidden and the header takes the secondary name.
     */
    private void updatePointsVisibility(View view) {
        if (PointsManager.getInstance().hasMultiple()) {
            view.findViewById(R.id.productHeaderLayout).setVisibility(
                    View.VISIBLE);
            view.findViewById(R.id.costPointsLine1).setVisibility(
                    View.INVISIBLE);
            view.findViewById(R.id.costPointsLine2).setVisibility(
                    View.INVISIBLE);
            if (PointsManager.getInstance().getSecondaryPoint() != null) {
                productHeaderTextView.setText(PointsManager.getInstance()
                        .getSecondaryPoint().getProductNameLocal());
            }
            if (PointsManager.getInstance().getPrimaryOrDefault() != null) {
                costPointHeaderTextView.setVisibility(View.VISIBLE);
                costPointHeaderTextView.setText(PointsManager.getInstance()
                        .getPrimaryOrDefault().getProductNameLocal());
            }

        } else {
            if (PointsManager.getInstance().getDefaultPoint() != null) {
                view.findViewById(R.id.costPointsLine1).setVisibility(
                        View.INVISIBLE);
                view.findViewById(R.id.costPointsLine2).setVisibility(
                        View.INVISIBLE);
                view.findViewById(R.id.pointReminderLayout).setVisibility(
                        View.GONE);
                view.findViewById(R.id.pointCalculatedLayout).setVisibility(
                        View.GONE);
            }
            else if (PointsManager.getInstance().getSecondaryPoint() != null) {
                view.findViewById(R.id.costPointsLine1).setVisibility(
                        View.INVISIBLE);
                view.findViewById(R.id.costPointsLine2).setVisibility(
                        View.INVISIBLE);
                view.findViewById(R.id.pointCostLayout).setVisibility(
                        View.GONE);
                view.findViewById(R.id.pointCalculatedLayout).setVisibility(
                        View.GONE);
                if (PointsManager.getInstance().getSecondaryPoint() != null) {
                    costPointHeaderTextView.setVisibility(View.VISIBLE);
                    costPointHeaderTextView.setText(PointsManager.getInstance().getSecondaryPoint().getProductNameLocal());
                }
            }
            // This check runs after both single-product cases, so when the primary-or-default
            // point exists, its name overwrites the secondary name set just above.
            if (PointsManager.getInstance().getPrimaryOrDefault() != null) {
                costPointHeaderTextView.setVisibility(View.VISIBLE);
                costPointHeaderTextView.setText(PointsManager.getInstance()
                        .getPrimaryOrDefault().getProductNameLocal());
            }
        }

    }

    private void refreshList() {
        // Skipped when isVisible() is false, so the adapter is not refreshed then.
        if (isVisible()) {
            // Copies into a new list so adding the placeholder never changes selectedClasses
            // itself; for example, with no picks the adapter gets the single row emptyClassInfo.
            List<BaseListItem> items = new ArrayList<BaseListItem>();
            items.addAll(selectedClasses);

            if (items.size() == 0) {
                items.add(emptyClassInfo);
            }

            refreshWarning();

            adapter.setItems(items);
            // Hands the overlapping items to the adapter as its selected set; this may be null
            // before reloadClasses has run.
            adapter.setSelectedItems(conflictClasses);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshPoints() {
        // The balance comes from PointsManager, while the cost comes from SubscribeClassManager;
        // for example, 20.00 remaining and 3.50 cost give 16.50.
        pointsRemaining = PointsManager.getInstance().getPointsValue();
        pointsCost = getPointsManager().getTotalPoints();
        pointsCalculated = pointsRemaining - pointsCost;

        // -10000 代表無限堂數，不顯示數字
        if ((-10000.0 == pointsRemaining)) {
            reminderTextView
                    .setText(R.string.contract_unlimited_remind_classes);
            costTextView.setText("");
            calculatedTextView.setText("");
        } else {
            reminderTextView.setText(formatPoints(pointsRemaining));
            costTextView.setText(formatPoints(pointsCost));
            calculatedTextView.setText(formatPoints(pointsCalculated));
        }

        // sendSubscribe checks the selected state of the send button. Here the warning is rebuilt
        // only when booking is blocked; refreshList rebuilds it otherwise.
        if (canSubscribe()) {
            sendButton.setSelected(true);
        } else {
            sendButton.setSelected(false);
            refreshWarning();
        }
    }

    /**
     * Joins up to three messages with newlines: a point shortfall (only with picks, a positive
     * cost and a negative result), a time overlap (any conflicting item), and a reminder when the
     * AppConfig flag is set and a pick has session type 6. With no message, the view is hidden.
     */
    private void refreshWarning() {
        StringBuilder warning = new StringBuilder();

        if (selectedClasses != null && selectedClasses.size() > 0) {
            if (pointsCost > 0 && pointsCalculated < 0) {
                warning.append(getString(R.string.subscribe_class_point_insufficient));
            }
        }
        if (conflictClasses != null && conflictClasses.size() > 0) {
            if (warning.length() > 0) {
                warning.append("\n");
            }
            warning.append(getString(R.string.subscribe_class_in_the_same_time));
        }
        if(AppConfig.getInstance(getActivity()).isFlag() && hasCheckInClass()) {
            if (warning.length() > 0) {
                warning.append("\n");
            }
            warning.append(getString(R.string.subscribe_class_point_remind_check_in_class));
        }

        if (warning.length() > 0) {
            warningTextView.setText(warning.toString());
            warningTextView.setVisibility(View.VISIBLE);
        } else {
            warningTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Casts every selected item to PointSubscribeItem, so the list must hold only those; returns
     * true on the first item with session type 6.
     */
    private boolean hasCheckInClass() {
        if (selectedClasses != null) {
            for (BaseListItem listItem : selectedClasses) {
                PointSubscribeItem item = (PointSubscribeItem) listItem;
                if (6 == item.getSubscribeInfo().getSessionType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs at least one pick. The first test allows a non-negative cost and balance, and the
     * branches after it can only turn the result on. With several products, a non-negative balance
     * suffices. With one product, the unlimited marker or a default point allows booking even
     * below zero. For example, remaining 5 and cost 8 give -3: blocked with several products,
     * allowed with one product and a default point, blocked with neither.
     */
    private boolean canSubscribe() {
        boolean canSubmit = false;
        // 過濾空資料的情況
        if (selectedClasses != null && selectedClasses.size() > 0) {
            if ((pointsCost >= 0) && (pointsCalculated >= 0)) {
                canSubmit = true;
            }

            if (PointsManager.getInstance().hasMultiple()) {
                if (pointsCalculated >= 0) {
                    canSubmit = true;
                }
            } else {
                if (-10000.0 == pointsRemaining) {
                    canSubmit = true;
                } else {
                    if (PointsManager.getInstance().getDefaultPoint() != null) {
                        canSubmit = true;
                    }
                }
            }

        }
        return canSubmit;
    }

    /**
     * Draws the last two characters at half size; for example, if the formatter returns "12.50",
     * the "50" is shrunk.
     */
    private Spannable formatPoints(double point) {
        String origin = TutorMobileUtils2.formatTwoDecimals(point);
        Spannable spanned = new SpannableString(origin);
        spanned.setSpan(new RelativeSizeSpan(0.5f),
                spanned.length() - 2, spanned.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * Entry point for new data. Conflicts must be found before refreshPoints and refreshList,
     * because both read conflictClasses through refreshWarning and the adapter.
     */
    public void reloadClasses() {
        selectedClasses = BaseListItem.toPointItems(getPointsManager()
                .getSubscribed());
        conflictClasses = findConflictingClasses(selectedClasses);

        refreshPoints();
        refreshList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendButton:
                sendSubscribe();
                break;
            case R.id.cancelButton:
                cancelSubscribe();
                break;
        }
    }

    /**
     * Acts only when refreshPoints left the button selected. With overlapping picks nothing is
     * sent, but refreshList still runs so the list and warning are redrawn.
     */
    private void sendSubscribe() {
        if (sendButton.isSelected()) {
            if (conflictClasses == null || conflictClasses.size() == 0) {
                broadcastSubscribe();
            }
            refreshList();
        }
    }

    /**
     * Compares each pair once, i before j, and adds both items of any overlapping pair; the
     * contains checks keep each item in the result once. An item already in the result is not used
     * as the outer item again. A null list gives null, and a list of zero or one items gives an
     * empty list, since the outer loop stops before the last index.
     */
    private List<BaseListItem> findConflictingClasses(List<BaseListItem> list) {
        List<BaseListItem> result;
        if (list == null) {
            result = null;
        } else {
            result = new ArrayList<BaseListItem>();
            for (int i = 0; i < list.size() - 1; i++) {
                PointSubscribeItem a = (PointSubscribeItem) list.get(i);
                if (result.contains(a)) {
                    continue;
                }

                for (int j = i + 1; j < list.size(); j++) {
                    PointSubscribeItem b = (PointSubscribeItem) list.get(j);

                    if (SubscribeClassManager.overlaps(a.getSubscribeInfo()
                            .getStartTime(), a.getSubscribeInfo().getEndTime(),
                            b.getSubscribeInfo().getStartTime(),
                            b.getSubscribeInfo().getEndTime())) {
                        if (!result.contains(a)) {
                            result.add(a);
                        }
                        if (!result.contains(b)) {
                            result.add(b);
                        }
                    }
                }
            }
        }
        return result;
    }

    // 啟動真正訂課動作
    private void broadcastSubscribe() {
        // Sends action code 13 on the shared ACTION_UPDATE_SUBSCRIBE_FRAGMENT action; this
        // fragment books nothing itself.
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 13);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Reports a cancel as status 1 through broadcastStatus.
     */
    private void cancelSubscribe() {
        broadcastStatus(1);
    }

    /**
     * Sends action code 10 with the given status under KEY_OF_ACTION_STATUS on the same broadcast
     * action.
     */
    final void broadcastStatus(int status) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 10);
        intent.putExtra("KEY_OF_ACTION_STATUS", status);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sends action code 12 carrying the class data under KEY_OF_ACTION_DATA.
     */
    final void broadcastData(SubscribeClassInfoData data) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 12);
        intent.putExtra("KEY_OF_ACTION_DATA", data);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Returns the SubscribeClassManager for the current activity, which is the source of the
     * selected classes and their total cost, not PointsManager.
     */
    final SubscribeClassManager getPointsManager() {
        return SubscribeClassManager.getInstance(getActivity());
    }
}

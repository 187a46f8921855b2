/*
 * Shows a full-screen, slide-in list of the classes reserved on one day. The host must call
 * setReservedData before the view is created, because setupViews builds the adapter from
 * reservedItems and the header from reservedDate. Later calls, followed by refreshList, update a
 * visible list. The reserve button returns an action bundle through setResult. Adapter callbacks
 * arrive through a separate listener object, and item taps end in cancelLesson, which passes the
 * session's getSessionSn value to enterBySessionSn.
 */
package com.selmelia.tutormobile_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.SessionInfoControl;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.reservation.adapter.ReservedClassAdapter;
import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.SessionSummary;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

public class ReservedClassListFragment extends BaseFullScreenFragment implements View.OnClickListener{

    private Button reserveButton;
    private TextView headerDateView;

    private SessionInfoControl reservationActions;
    private ListView listView;

    private ReservedClassAdapter reservedClassAdapter;

    private List<ReservationClassItem> reservedItems;
    /**
     * Reused for every result and cleared before each use, so no keys from an earlier result
     * remain.
     */
    private Bundle actionBundle;
    private long reservedDate;
    /**
     * Kept so showCancelDialog can tell whether a confirm dialog is already on screen.
     */
    android.support.v7.app.AlertDialog cancelDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reserved_class_list, container, false);
        setupViews(v);
        return v;
    }

    private void setupViews(View view) {
        reservationActions=new SessionInfoControl(getBaseActivity());
        View bgView = view.findViewById(R.id.background);
        View contentView = view.findViewById(R.id.contentLayout);
        slideInView(contentView);

        headerDateView = (TextView)view.findViewById(R.id.headerDateTextView);
        reserveButton = (Button)view.findViewById(R.id.reserveButton);
        listView = (ListView)view.findViewById(R.id.listview);

        setBackgroundView(bgView);
        reserveButton.setOnClickListener(this);

        actionBundle = new Bundle();
        reservedClassAdapter = new ReservedClassAdapter();
        reservedClassAdapter.setItems(reservedItems);
        listView.setAdapter(reservedClassAdapter);

        headerDateView.setText(DateUtils.formatWeekdayDate(getActivity(), reservedDate));
        reservedClassAdapter.setListener(new ReservedClassListListener(this));
    }

    /**
     * A null list becomes an empty one, so the adapter always gets a list. Otherwise the summaries
     * are converted to list items. Nothing is redrawn here; refreshList does that.
     */
    public void setReservedData(long date, List<SessionSummary> items) {
        reservedDate = date;

        if (items == null) {
            reservedItems = new ArrayList<>();
        } else {
            reservedItems = ReservationClassItem.toItems(items);
        }
    }

    public void refreshList() {
        // Guarded because the views exist only after onCreateView. Before that, new data waits in
        // the fields for setupViews.
        if (isVisible()) {
            headerDateView.setText(DateUtils.formatWeekdayDate(getActivity(), reservedDate));
            reservedClassAdapter.setItems(reservedItems);
            reservedClassAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reserveButton:
                dismissWithResult();
                break;
        }
    }

    /**
     * Returns the value 1 under KEY_OF_ACTION through setResult. Whoever receives the result
     * decides what that value means.
     */
    private void dismissWithResult() {
        actionBundle.clear();
        actionBundle.putInt("KEY_OF_ACTION", 1);
        setResult(actionBundle);
    }

    /**
     * Keeps at most one confirm dialog from this fragment on screen: a new one is built only if
     * none exists or the last one is no longer showing. The class is looked up again by the item's
     * start time to build the cancel wording. The confirm button's listener receives the item.
     */
    final void showCancelDialog(ReservationClassItem item) {
        if (cancelDialog == null || !cancelDialog.isShowing()) {
            SessionSummary classInfo = SubscribeClassManager.getInstance(getActivity()).getClassById(item.getClassInfo().getStartTime());
            String content = TutorMobileUtils2.getCancelWording(getBaseActivity(), classInfo);
            cancelDialog = TutorMobileUtils2.showConfirmDialog(getActivity(), R.drawable.learning_icon_tips,
                    getString(R.string.reminder),
                    content,
                    getString(R.string.reserve_cancel),
                    new ReservedClassClickListener(this, item),
                    getString(R.string.reserve_no_cancel), null);

            cancelDialog.show();
        }
    }

    final void cancelLesson(ReservationClassItem item) {

        reservationActions.enterBySessionSn(item.getClassInfo().getSessionSn());
    }

    /**
     * Item taps go straight to cancelLesson and do not pass through the confirm dialog.
     */
    final void onItemClicked(ReservationClassItem item) {
        cancelLesson(item);
    }
}

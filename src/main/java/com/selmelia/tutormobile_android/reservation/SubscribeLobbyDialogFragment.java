/*
 * Full-screen dialog showing one class's date, time, session type, material and titles, its
 * teacher's name, score and picture, and a remind toggle. setData or setClassInfo must be called
 * before the view is created, since bindViews reads classInfo at once. The teacher is fetched
 * asynchronously through ObleNo with this fragment as the TaskListener, and showConsultant does
 * nothing until onTaskSuccess stores the answer for command 25. Tapping the toggle flips
 * remindSelected, restyles it and reports the class to the optional listener, while setRemindState
 * lets the owner push a state in.
 */
package com.selmelia.tutormobile_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.ConsultantInfo;
import com.vipabc.vipmobile.R;

/*
 * 顯示課程與老師資訊，並可切換提醒狀態的對話框
 */
public class SubscribeLobbyDialogFragment extends BaseFullScreenFragment implements View.OnClickListener, TaskListener {

    /**
     * Optional; onRemindClicked checks it for null before calling it.
     */
    private OnClassSelectedListener selectionListener;

    //View 展示
    private ImageView classImageView, iconImageView;
    private TextView dateTextView, timeTextView, sessionTypeTextView, titleTextView,
            titleENTextView,
            contentTextView,
            iconNameTextView, iconScoreTextView, remindTextView;
    private RelativeLayout remindBackgroundLayout;//BG
    private SubscribeClassItem classInfo;
    private ConsultantInfo consultantInfo;

    /**
     * Current toggle state, set by setClassInfo and later changed only through updateRemind.
     */
    private boolean remindSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscribe_class_lobby,
                container, false);
        bindViews(view);
        return view;
    }

    /**
     * Starts the teacher query before filling the views; updateViews then draws everything it can,
     * and the teacher part waits for the query's answer.
     */
    private void bindViews(View view) {
        setBackgroundView(view.findViewById(R.id.backgroundLayout));

        classImageView = (ImageView) view.findViewById(R.id.classImageView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        sessionTypeTextView = (TextView) view
                .findViewById(R.id.sessionTypeTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleENTextView = (TextView) view.findViewById(R.id.titleENTextView);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        iconNameTextView = (TextView) view.findViewById(R.id.iconNameTextView);
        iconScoreTextView = (TextView) view
                .findViewById(R.id.iconScoreTextView);
        remindBackgroundLayout = (RelativeLayout) view
                .findViewById(R.id.remindBackgroundLayout);
        remindTextView = (TextView) view.findViewById(R.id.remindTextView);

        ObleNo.getInstance(getActivity()).queryTeacherInfo(this,
                String.valueOf(classInfo.getSubscribeInfo().getClassDetail().getConsultantSn()));

        updateViews();
    }

    /**
     * classInfo must be set before onCreateView, because bindViews dereferences it directly.
     */
    public void setData(SubscribeClassItem classInfo,
                        boolean remindSelected, OnClassSelectedListener selectionListener) {
        setClassInfo(classInfo, remindSelected);
        this.selectionListener = selectionListener;
    }

    /**
     * Stores the class and the starting toggle state without touching any view; updateViews
     * applies them.
     */
    public void setClassInfo(SubscribeClassItem classInfo, boolean remindSLS) {
        this.classInfo = classInfo;
        this.remindSelected = remindSLS;
    }

    /**
     * Draws the class info, then the toggle, then the teacher, whose data may not have arrived
     * yet.
     */
    public void updateViews() {

        showClassInfo();
        updateRemind(remindSelected);
        showConsultant();
    }


    /**
     * Fills teacher name, score and image; a call before the data arrives or after the view is
     * gone does nothing (a cached answer can come before the dialog's window is up).
     */
    private void showConsultant() {
        try {
            if (consultantInfo == null || getView() == null) {
                return;
            }
            ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(
                    consultantInfo.getConsultantImage(),
                    iconImageView,
                    ImageLoaderHelper
                            .createDisplayOptions(R.drawable.cousultant_default_middle));
            iconNameTextView.setText(consultantInfo.getFirstName() + " " + consultantInfo.getLastName());
            // Any exception while filling is caught below and printed, and fields after the
            // failing one stay unset.
            iconScoreTextView.setText(TutorMobileUtils2.formatTwoDecimals(Double.valueOf(consultantInfo.getScore())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClassInfo() {
        dateTextView.setText(DateUtils.formatWeekdayDate(getActivity(),
                classInfo.getSubscribeInfo().getStartTime()));
        timeTextView.setText(DateUtils.formatTime(classInfo.getSubscribeInfo().getStartTime()));

        // The session label joins the localized session-type text and the local description with a
        // space; the same description also fills contentTextView.
        sessionTypeTextView.setText(TutorMobileUtils2.getLocalizedText(getActivity(),
                classInfo.getSubscribeInfo().getSessionType()) + " "
                + classInfo.getSubscribeInfo().getClassDetail().getDescriptionLocal());

        ImageLoaderHelper.getInstance(getActivity()).displayImage(
                classInfo.getSubscribeInfo().getClassDetail().getMaterialImage(), classImageView,
                ImageLoaderHelper
                        .createDisplayOptions(R.drawable.textbook_default));

        titleTextView.setText(classInfo.getSubscribeInfo().getClassDetail().getTitleLocal());
        titleENTextView.setText(classInfo.getSubscribeInfo().getClassDetail().getTitleEN());
        contentTextView.setText(classInfo.getSubscribeInfo().getClassDetail().getDescriptionLocal());
    }

    /**
     * Stores the new state first, so later toggles flip from it. Checked shows white text on the
     * selected drawable, unchecked shows gray text on the normal one. Only view type 1 keeps the
     * toggle clickable. applyStatusStyle runs last, so whatever it sets for the session status is
     * applied on top of the checked or unchecked styling.
     */
    private void updateRemind(boolean checked) {
        this.remindSelected = checked;

        remindTextView.setText(classInfo.getRemindText(getActivity()));

        if (checked) {
            remindTextView.setTextColor(getResources().getColor(
                    R.color.white));
            remindBackgroundLayout
                    .setBackgroundResource(R.drawable.calendar_btn_popup_select);
        } else {
            remindTextView.setTextColor(getResources().getColor(
                    R.color.gray_aa));
            remindBackgroundLayout
                    .setBackgroundResource(R.drawable.calendar_btn_popup_normal);
        }

        if(1 == classInfo.getViewType()) {
            remindBackgroundLayout.setOnClickListener(this);
        } else {
            remindBackgroundLayout.setOnClickListener(null);
        }
        SubscribeClassItem.applyStatusStyle(classInfo.getSubscribeInfo().getSessionStatus(),
                R.drawable.calendar_btn_popup_disable,
                null,
                remindTextView,
                remindBackgroundLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remindBackgroundLayout:
                onRemindClicked();
                break;
        }
    }

    /**
     * Flips the state locally before notifying, so the listener is called with the dialog already
     * updated.
     */
    private void onRemindClicked() {
        updateRemind(!remindSelected);
        if (selectionListener != null) {
            selectionListener.onClassSelected(classInfo);
        }
    }

    public SubscribeClassItem getClassInfo() {
        return classInfo;
    }

    /**
     * Ignored while the dialog is not visible, in which case remindSelected also keeps its old
     * value.
     */
    public void setRemindState(boolean checked) {
        if (isVisible()) {
            updateRemind(checked);
        }
    }

    @Override
    public void onTaskSuccess(int command, Object result, ApiResult value) {
        // Only command 25 is handled, and its result is cast to ConsultantInfo.
        switch (command) {
            case 25:
                consultantInfo = (ConsultantInfo) result;
                showConsultant();
                break;
        }
    }

    @Override
    public void onTaskFailed(int command, ApiResult value) {
        // Passes the failed result to the hosting activity; the teacher fields stay unfilled.
        getBaseActivity().setEventTarget(value);
    }
}

/*
 * Binds a flat VideoList of past class sessions to timeline rows, one row per entry, with each
 * entry cast to ClassSessionInfo. onCreateViewHolder inflates a row and wraps it in a
 * SessionViewHolder. onBindViewHolder fills the texts, picks icons and colors for the record and
 * evaluation buttons from the session's flags, and attaches four new click listeners that hold
 * this adapter and the session. Those listeners read clickLocked and fragment, so both fields are
 * state shared between the adapter and its listeners.
 */
package com.selmelia.tutormobile_android.schedule;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.VideoList;
import com.vipabc.vipmobile.R;

class SessionHistoryAdapter extends RecyclerView.Adapter {
    /*fields*/
    // when true, clicks on the items are ignored
    public boolean clickLocked;
    /**
     * Must be non-null before the RecyclerView asks for its size. Every entry in getVideoInfo() is
     * cast to ClassSessionInfo, so an entry of any other type throws ClassCastException at bind
     * time.
     */
    private VideoList sessions;
    final ScheduleFragment fragment;

    /*constructor*/
    public SessionHistoryAdapter(ScheduleFragment fragment, VideoList sessions) {
        this.fragment = fragment;
        this.sessions = sessions;
        clickLocked = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSessionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSession((SessionViewHolder) viewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count comes from getVideoCount(), but rows are read from getVideoInfo(). The two
        // must agree, or binding reads past the end of the list.
        return sessions.getVideoCount();
    }

    public SessionViewHolder createSessionHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View sessionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_history, parent, false);
        return new SessionViewHolder(this, sessionView);
    }

    public void bindSession(SessionViewHolder viewHolder, int position) {
        final ClassSessionInfo session = (ClassSessionInfo) sessions.getVideoInfo().get(position);

        // A date header is shown only on the first row and where the date differs from the
        // row above.
        if (position > 0) {
            ClassSessionInfo preSession = (ClassSessionInfo) sessions.getVideoInfo().get(position - 1);
            // The label is the year-month-day text of the start time (seconds converted to
            // milliseconds) plus the weekday. Comparing these strings rather than raw timestamps
            // groups sessions by calendar day. For example, sessions at 09:00 and 20:00 on the
            // same day give equal labels, so the second row hides its date.
            String dateLabel = DateUtils.formatYearMonthDay(fragment.getActivity(), session.getSessionStartDate() * 1000L) + " " + session.getDayOfWeek(fragment.getActivity());
            String preDateLabel = DateUtils.formatYearMonthDay(fragment.getActivity(), preSession.getSessionStartDate() * 1000L) + " " + preSession.getDayOfWeek(fragment.getActivity());
            if (dateLabel.equals(preDateLabel)) {/*same day as the previous session->hide date-text*/
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Without a date header the timeline icon sits higher. Its top margin is 20dp with
                // network and 15dp without, against 60dp and 45dp for rows that show the date.
                layoutParams.setMargins(0, (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isNetworkAvailable(fragment.getActivity()) ? 20.0F : 15.0F, fragment.getContext()), 0, 0);
                // Every branch sets both the layout params and the visibility, because a recycled
                // holder keeps whatever the last bind left.
                viewHolder.timelineImage.setLayoutParams(layoutParams);
                viewHolder.dateText.setVisibility(View.GONE);
            } else {/*next day->show date-text*/
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isNetworkAvailable(fragment.getActivity()) ? 60.0F : 45.0F, fragment.getContext()), 0, 0);
                viewHolder.timelineImage.setLayoutParams(layoutParams);
                viewHolder.dateText.setVisibility(View.VISIBLE);
            }
        } else {/*first ClassSessionInfo->show date-text*/
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isNetworkAvailable(fragment.getActivity()) ? 60.0F : 45.0F, fragment.getContext()), 0, 0);
            viewHolder.timelineImage.setLayoutParams(layoutParams);
            viewHolder.dateText.setVisibility(View.VISIBLE);
        }

        // The text is set even when dateText is hidden, so it is already correct if this holder is
        // later bound to a row that shows it.
        viewHolder.dateText.setText(DateUtils.formatYearMonthDay(fragment.getActivity(), session.getSessionStartDate() * 1000L) + " " + session.getDayOfWeek(fragment.getActivity()));
        viewHolder.timeText.setText(session.getSessionTimeText());
        viewHolder.typeText.setText(fragment.appManager.getLocalizedText((session.getSessionType())));
        viewHolder.statusText.setText(fragment.getString((session.getAttend() == 1 ? R.string.attend : R.string.absent)));
        // Attended and absent rows use different fixed text colors.
        viewHolder.statusText.setTextColor(Color.parseColor(session.getAttend() == 1 ? "#5C5C5C" : "#CCCCCF"));
        viewHolder.titleText.setText(session.getLocalizedTitle());
        viewHolder.subTitleText.setText(session.getTitle());
        viewHolder.consultantText.setText(session.getConsultantName());
        // Rows with isJoinNet always show the disabled record icon and the grey text, whatever the
        // file state.
        if (session.isJoinNet()) {
            viewHolder.recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_video_disable, 0, 0, 0);
            viewHolder.recordButton.setTextColor(Color.parseColor("#c7c7cb"));
        } else {
            if (TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
                // The record icon is active only when the file is generated and has a non-zero
                // file serial number. The same test picks the text color below.
                viewHolder.recordButton.setCompoundDrawablesWithIntrinsicBounds((session.isFileGenerated() && session.getFileSn() != 0) ? R.drawable.learning_icon_video : R.drawable.learning_icon_video_disable, 0, 0, 0);
            } else {
                // Offline, the icon is loaded and scaled to fit 20 by 20 dp before it is set.
                // setCompoundDrawables draws a drawable at whatever bounds it already carries.
                viewHolder.recordButton.setCompoundDrawables(
                        TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable((session.isFileGenerated() && session.getFileSn() != 0) ? R.drawable.learning_icon_video : R.drawable.learning_icon_video_disable), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())),
                        null, null, null);
            }

            viewHolder.recordButton.setTextColor((session.isFileGenerated() && session.getFileSn() != 0) ?
                    fragment.getResources().getColor(R.color.theme_color) : Color.parseColor("#c7c7cb"));
        }

        // The evaluation icon follows the same branches as SessionEvaluationClickListener. An
        // absent session gets the disabled icon. An attended session with complete status 0 gets
        // the disabled icon if it cannot be rated yet and the alarm icon if it can. Any other
        // status gets the default icon. Only the disabled cases use the grey text color.
        if (session.getAttend() == 1) {
            if (session.getCompleteStatus() == 0) {
                if (!session.isCanSetRating()) {
                    if (TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
                        viewHolder.evaluationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_disable, 0, 0, 0);
                    } else {
                        viewHolder.evaluationButton.setCompoundDrawables(
                                TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable(R.drawable.learning_icon_comment_disable), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())),
                                null, null, null);
                    }
                    viewHolder.evaluationButton.setTextColor(Color.parseColor("#c7c7cb"));
                } else {
                    if (TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
                        viewHolder.evaluationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_alarm, 0, 0, 0);
                    } else {
                        viewHolder.evaluationButton.setCompoundDrawables(
                                TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable(R.drawable.learning_icon_comment_alarm), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())),
                                null, null, null);
                    }
                    viewHolder.evaluationButton.setTextColor(fragment.getResources().getColor(R.color.theme_color));
                }
            } else {
                if (TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
                    viewHolder.evaluationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_default, 0, 0, 0);
                } else {
                    viewHolder.evaluationButton.setCompoundDrawables(
                            TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable(R.drawable.learning_icon_comment_default), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())),
                            null, null, null);
                }
                viewHolder.evaluationButton.setTextColor(fragment.getResources().getColor(R.color.theme_color));
            }
        } else {
            if (TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
                viewHolder.evaluationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_disable, 0, 0, 0);
            } else {
                viewHolder.evaluationButton.setCompoundDrawables(
                        TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable(R.drawable.learning_icon_comment_disable), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())),
                        null, null, null);
            }
            viewHolder.evaluationButton.setTextColor(Color.parseColor("#c7c7cb"));
        }

        // The info button's icon is replaced only when offline, where it is scaled to 20dp like
        // the other buttons. When online this step is skipped.
        if (!TutorMobileUtils2.isNetworkAvailable(fragment.getActivity())) {
            viewHolder.infoButton.setCompoundDrawables(TutorMobileUtils2.scaleDrawableToFit(fragment.getResources().getDrawable(R.drawable.learning_icon_pratice_default), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity()), (int) TutorMobileUtils2.dpToPx(20.0F, fragment.getActivity())), null, null, null);
        }

        // Only the last row gets a 15dp bottom margin on its root, set as FrameLayout params,
        // which leaves space below the final item.
        if (position == getItemCount() - 1) {//last item->add margin at bottom
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, (int) TutorMobileUtils2.dpToPx(15.0F, fragment.getContext()));
            viewHolder.rootLayout.setLayoutParams(layoutParams);
        }
        // New listeners are created on every bind, so each one captures the session now shown at
        // this position. They read clickLocked only when tapped.
        viewHolder.contentLayout.setOnClickListener(new SessionContentClickListener(this, session));
        viewHolder.infoButton.setOnClickListener(new SessionInfoClickListener(this, session));
        viewHolder.recordButton.setOnClickListener(new SessionRecordClickListener(this, session));
        viewHolder.evaluationButton.setOnClickListener(new SessionEvaluationClickListener(this, session));
    }
}

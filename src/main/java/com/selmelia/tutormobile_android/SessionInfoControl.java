/*
 * Fetches what a session page needs through a chain of API calls, then shows the dialog fragment
 * for the page type. loadSessionInfo shows a cancellable progress and starts with the session
 * detail (task 23) for page type 0, or with the teacher info (task 25) for higher types. Each
 * success handler stores its result and makes the next call: 23 leads to the class list (29) or to
 * teacher info, 29 to teacher info, and 25 to material info (24). Task 24 shows the fragment or,
 * for unsupported session types, first fetches feedback (50). The loading and skipNextResult flags
 * are shared across these steps.
 */
package com.selmelia.tutormobile_android;

import android.util.Log;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.feedback.FeedbackFragment;
import com.selmelia.tutormobile_android.feedback.ReadFeedbackFragment;
import com.selmelia.tutormobile_android.sessioninfo.SessionInfoFragment;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.ClassAttendance;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.FeedbackInfo;
import com.obleno.common.data.MaterialDetail;
import com.obleno.common.data.PagedResult;
import com.obleno.common.data.SessionInfo;

import java.util.ArrayList;

public class SessionInfoControl implements TaskListener{
	/**
	 * Values compared against pageType: 0 is the session info page, 1 the feedback page and 2 the
	 * read-feedback page. The constructor's -1 matches none of them.
	 */
	private final int PAGE_SESSION_INFO = 0;
	private final int PAGE_FEEDBACK = 1;
	private final int PAGE_READ_FEEDBACK = 2;
	private final String TAG = "SessionInfoControl";
	ObleNo apiClient;
	private BaseAppCompatActivity activity;
	private SessionInfoFragment sessionInfoFragment;
	private FeedbackFragment feedbackFragment;
	private ReadFeedbackFragment readFeedbackFragment;
    private ClassSessionInfo sessionInfo;
	private SessionInfo sessionDetail;
	private ArrayList<FeedbackInfo> fileList;
	private ConsultantInfo ratingInfo;
	private MaterialDetail materialInfo;
	/**
	 * True from the first request of a chain until task 24 finishes, a result is skipped, or a
	 * task fails. While it is true, loadSessionInfo does nothing.
	 */
	private boolean loading = false;
	private boolean newSession = true;
	private int pageType;
	/**
	 * Set by SessionInfoCancelListener. Tasks 23, 24, 25 and 29 still store their result but stop
	 * the chain there, resetting this flag and loading.
	 */
	boolean skipNextResult;
	
	public SessionInfoControl(BaseAppCompatActivity activ){
		activity = activ;
        apiClient = ObleNo.getInstance(activity);
		pageType = -1;
		skipNextResult = false;
	}
	
	public void enterPage(ClassSessionInfo info, int pageType, boolean useCache) {
		enterPageWithSession(info, pageType, false, useCache);
	}
	
	
	public void enterPageWithSession(ClassSessionInfo info, int pageType, boolean newSess, boolean useCache) {
		Log.d(TAG, "enterSessionInfoPage fragmentName=" + pageType);
		sessionInfo = info;
		this.pageType = pageType;
		newSession = newSess;
            loadSessionInfo(useCache);
	}

	/**
	 * Builds a ClassSessionInfo from the serial number and fixed defaults, then loads page 0
	 * without cache. newSession keeps its previous value, which starts as true, so the class-list
	 * step may run.
	 */
	public void enterBySessionSn(String sessionSn){
        Log.d(TAG, "enterSessionInfoPage sessionSn=" + sessionSn);
        pageType = PAGE_SESSION_INFO;
		sessionInfo = new ClassSessionInfo();
		sessionInfo.setSessionSn(sessionSn);

		sessionInfo.setCanSetRating(false);
		sessionInfo.setFileGenerated(false);
		sessionInfo.setAttend(2);
		sessionInfo.setCanSetRating(false);
		sessionInfo.setCompleteStatus(0);

		loadSessionInfo(false);
	}


	/**
	 * Shows the feedback or read-feedback fragment straight from the caller's data, with no API
	 * call and no change to loading. A new fragment is built each time, and any other page type
	 * shows nothing.
	 */
	public void showFeedbackPage(ClassSessionInfo info ,SessionInfo sess ,ConsultantInfo teacher, int pageType){
		Log.d(TAG, "enterSessionInfoPage fragmentName=" + pageType);
        sessionInfo = info ;
        sessionDetail = sess ;
        ratingInfo = teacher;
		this.pageType = pageType;
		if (pageType == PAGE_FEEDBACK) {
			activity.showDialogFragment(FeedbackFragment.logTag2, FeedbackFragment.newInstance(info.getSessionSn(), info, ratingInfo));
		}else if (pageType == PAGE_READ_FEEDBACK) {
			activity.showDialogFragment(ReadFeedbackFragment.TAG, ReadFeedbackFragment.newInstance(info.getSessionSn(), info, ratingInfo));

		}
	}
	
	private void loadSessionInfo(boolean useCache){
        Log.d(TAG, "enterSessionInfoPage isActivityRunning=" + activity.isActivityRunning());
		// A call made while loading is dropped, but the enter methods have already overwritten
		// sessionInfo and pageType, so the running chain continues with the new values.
		if (loading == false ){
			activity.showProgressWithCancel(new SessionInfoCancelListener(this));
            // Page types 1 and 2 skip the session detail, so sessionInfo must already carry the
            // consultant and material serials.
            if(pageType > PAGE_SESSION_INFO) {
                apiClient.queryTeacherInfo(this, sessionInfo.getConsultantSn());
            }else{
                apiClient.fetchSessionInfo(this, sessionInfo.getSessionSn(), useCache);
            }
			loading = true;
		}



	}
	
	@Override
	public void onTaskSuccess(int taskName, Object res, ApiResult info) {
		switch (taskName) {
		case 25:
			ratingInfo = (ConsultantInfo)res;
			if(skipNextResult){
				skipNextResult = false;
				loading = false;
				break;
			}
			apiClient.fetchMaterialInfo(this, sessionInfo.getMaterialSn());
			break;
		// Material info ends the chain: it shows the fragment for pageType unless one of that kind
		// is already added, then hides progress and clears loading.
		case 24:
            materialInfo = (MaterialDetail)res;

			if(skipNextResult){
				skipNextResult = false;
				loading = false;
				break;
			}
			Log.d(TAG, "TASK_GET_MATERIAL_INFO fragmentName=" + pageType);
			if(pageType == PAGE_SESSION_INFO){
				if(sessionInfoFragment == null || !sessionInfoFragment.isAdded()){
					// sessionDetail is set here because page 0 always starts with task 23. For an
					// unsupported type, the fragment is built later by task 50, after progress has
					// already been dismissed below.
					if(TutorMobileUtils2.isSupportedSessionType(sessionDetail.getSessionTypeSn())) {
						if (sessionInfoFragment == null || !sessionInfoFragment.isAdded()) {
							sessionInfoFragment = SessionInfoFragment.newInstance(sessionInfo, sessionDetail, ratingInfo, materialInfo, null);
							activity.showDialogFragment("SessionInfoFragment", sessionInfoFragment);
						}
					}else{
                        apiClient.fetchConsultantFeedback(this, sessionInfo.getSessionSn());
                    }
				}
			}
			else if (pageType == PAGE_FEEDBACK) {
				if(feedbackFragment == null || !feedbackFragment.isAdded()) {
					feedbackFragment = FeedbackFragment.newInstance(sessionInfo.getSessionSn(), sessionInfo, ratingInfo);
					activity.showDialogFragment(FeedbackFragment.logTag2, feedbackFragment);
				}
			}else if(pageType == PAGE_READ_FEEDBACK){
				if(readFeedbackFragment == null || !readFeedbackFragment.isAdded()) {
					readFeedbackFragment =  ReadFeedbackFragment.newInstance(sessionInfo.getSessionSn(), sessionInfo, ratingInfo);
					activity.showDialogFragment(ReadFeedbackFragment.TAG, readFeedbackFragment);
				}
			}

			activity.dismissProgress();
			loading = false;
			break;
		case 50:
			fileList = (ArrayList<FeedbackInfo>)res;
			if(sessionInfoFragment ==null || !sessionInfoFragment.isAdded()) {
				sessionInfoFragment = SessionInfoFragment.newInstance(sessionInfo, sessionDetail, ratingInfo, materialInfo, fileList);
				activity.showDialogFragment("SessionInfoFragment", sessionInfoFragment);
			}
			break;
		// Copies the detail into sessionInfo. Start and end timestamps are divided by 1000, so
		// 1500000000000 is stored as 1500000000, while the class-list call below receives them
		// undivided.
		case 23:
			sessionDetail = (SessionInfo)res;
			if (skipNextResult){
				skipNextResult = false;
				loading = false;
				break;
			}
			sessionInfo.setSessionStartDate(sessionDetail.getSessionBeginDateTS()/ 1000 );
			sessionInfo.setSessionEndDate(sessionDetail.getSessionEndDateTS()/ 1000);
			sessionInfo.setSessionType(sessionDetail.getSessionTypeSn());
			sessionInfo.setTitle(sessionDetail.getSessionTitleEN());
			sessionInfo.setTitleCn(sessionDetail.getSessionTitleLocal());
			sessionInfo.setTitleTw(sessionDetail.getSessionTitleTW());
			sessionInfo.setMaterialSn(sessionDetail.getMaterialSn());
			sessionInfo.setConsultantSn(sessionDetail.getConsultantSn());
			sessionInfo.setAttend(sessionDetail.getAttend());
			Log.i(TAG, "Attend: " + sessionDetail.getAttend());
            if(pageType>0)
            {
                apiClient.queryTeacherInfo(this, sessionDetail.getConsultantSn());
            }
            else if (newSession){
				long startTime = sessionDetail.getSessionBeginDateTS();
				long endTime = sessionDetail.getSessionEndDateTS();
				apiClient.fetchClassList(this, startTime, endTime, false);
			}
			else
			{
				apiClient.queryTeacherInfo(this, sessionDetail.getConsultantSn());
			}
			break;
		// Copies rating permission and completion status from the entry whose serial equals
		// sessionInfo's. Without a match, sessionInfo keeps its values and the chain still moves
		// on to teacher info.
		case 29: {
			PagedResult rtnData = (PagedResult) res;
			if (skipNextResult) {
				skipNextResult = false;
				loading = false;
				break;
			}

			for (int i = 0; i < rtnData.getRtnData().size(); i++) {
				ClassAttendance cls = (ClassAttendance) rtnData.getRtnData().get(i);
				if (sessionInfo.getSessionSn().equals(cls.getSessionSn())) {
					sessionInfo.setCanSetRating(cls.isCanSetRating());
					sessionInfo.setCompleteStatus(cls.getCompleteStatus());

					Log.i(TAG, "Session: " + sessionInfo.getTitleLocal() + "; sn: "
					+ sessionInfo.getSessionSn() + ";"
					+ " canSetRating: " + (cls.isCanSetRating() ? "true" : "false")
					+ "; complete: " + cls.getCompleteStatus()
					+ "; status: " + sessionInfo.getAttend()
					+ "; fileGenerated: " + sessionInfo.isFileGenerated());
					break;
				}
			}

			apiClient.queryTeacherInfo(this, sessionInfo.getConsultantSn());
			break;
		}
		}
	}

	@Override
	public void onTaskFailed(int taskName, ApiResult info) {
		// Any failure ends the chain: both flags are reset so a new load can start, the activity
		// gets the error, and progress is hidden.
		skipNextResult = false;
		loading = false;
		activity.setEventTarget(info);
		activity. dismissProgress();
	}

	
}

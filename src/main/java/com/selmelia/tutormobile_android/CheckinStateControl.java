/*
 * Keeps the next session up to date and performs one check-in on request. Each next-session result
 * (task 38) saves the first session. While the activity is running, it also refreshes the
 * activity's buttons and, if the session's expiry exceeds 1, restarts a CheckinCountDownTimer
 * whose finish fetches again, so fetching repeats while results keep arriving. startCheckIn sets
 * checkInPending before fetching. The next result clears the flag and sends the check-in only when
 * that session or its waiting list allows it and its check-in status is 0. Task failures go to the
 * activity's setEventTarget.
 */
package com.selmelia.tutormobile_android;

import android.os.CountDownTimer;

import com.j.b.Logger;
import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.obleno.ObleNo;
import com.obleno.common.data.NextSessionData;

import java.util.ArrayList;

public class CheckinStateControl implements TaskListener{
	MainActivity activity;
	String tag = "CheckinStateControl";
	CountDownTimer timer;
	/**
	 * Cleared by every next-session result, empty or not, so only the first result after
	 * startCheckIn can send a check-in.
	 */
	boolean checkInPending = false;

	public CheckinStateControl(MainActivity mainActivity) {
		activity = mainActivity;
	}

	public void startCheckIn() {
		checkInPending = true;
		requestNextSession();
	}

	public void requestNextSession() {
		if (activity != null && !activity.isFinishing()) {
            ObleNo api = ObleNo.getInstance(activity);
            api.fetchNextSession(this);
		}
	}

	@Override
	public void onTaskSuccess(int taskName, Object res, ApiResult info) {
		if (taskName == 38) {
			Logger.d(tag, "TASK_GET_NEXT_SESSION");
			ArrayList<NextSessionData> list = (ArrayList<NextSessionData>) res;
			// An empty list saves nothing, and the code below then skips entry 0.
			if(list.size() > 0)
			{
				list.get(0).save(activity);
				Logger.d(tag, "getSessionSn=" + list.get(0).getSessionSn());
				Logger.d(tag, "getSessionBeginTime=" + list.get(0).getSessionBeginTime());
			}
			
			if (activity != null && !activity.isFinishing()) {
				activity.refreshButtonState();
				if (list.size() > 0) {
					startCountDown(list.get(0));
				}
			}
			if(checkInPending && list.size() == 0){
				checkInPending = false;
			} else if(checkInPending){
                Logger.d(tag, "canCheckIn= " + list.get(0).getCanCheckIn());
                Logger.d(tag, "getCanInWaitingList= " + list.get(0).getCanInWaitingList());
                Logger.d(tag, "checkInStatus= " + list.get(0).getCheckInStatus());
                Logger.d(tag, "getSessionSn= " + list.get(0).getSessionSn());

                // Check in when the session (or its waiting list) allows it and no check-in was made yet
                if ((list.get(0).getCanCheckIn() == 1 || list.get(0).getCanInWaitingList() == 1)  && list.get(0).getCheckInStatus() == 0) {
                    Logger.d(tag, "need check in ");
                    ObleNo api = ObleNo.getInstance(activity);
                    api.fetchNextSession(this);
                    api.checkin(this, list.get(0).getSessionSn());
                }
				checkInPending = false;
			}
		} else if (taskName == 40) {
			Logger.d(tag, "TASK_CHECK_IN TaskSuccess");
		}
	}

	public void startCountDown(NextSessionData data) {
		Logger.d(tag, "startCountDown ");
		// Expiry is passed to CountDownTimer as milliseconds: 60000 logs a tick about every 3000
		// ms and fetches again after 60 s. Cancelling first keeps at most one timer per control.
		if(data.getExpiredTime() > 1){
			cancelCountDown();
			timer = new CheckinCountDownTimer(this, data.getExpiredTime(), 3000L);
			timer.start();
		}
	}

	public void cancelCountDown(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onTaskFailed(int taskName, ApiResult info) {
		Logger.d(tag, "onTaskFailed ");
		activity.setEventTarget(info);
	}
}

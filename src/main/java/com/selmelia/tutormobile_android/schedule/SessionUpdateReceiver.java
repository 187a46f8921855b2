/*
 * Reacts to UPDATE_STATUS broadcasts. When the intent carries SESSION_SN and records are loaded,
 * the matching record is marked complete and attended. The session list then gets a fresh adapter.
 * Whether or not a record matched, the selected month is reloaded afterwards.
 */
package com.selmelia.tutormobile_android.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obleno.common.data.ClassSessionInfo;

import java.util.ArrayList;

class SessionUpdateReceiver extends BroadcastReceiver {
    final ScheduleFragment fragment;

    SessionUpdateReceiver(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getStringExtra("SESSION_SN") != null && fragment.sessionList != null) {
            String id = intent.getStringExtra("SESSION_SN");
            // sessionList is null until a task 18 result arrives, so it is checked before this line.
            ArrayList<ClassSessionInfo> sessions = fragment.sessionList.getVideoInfo();
            // Only the first record with the same getSessionSn value is changed; the loop then
            // breaks.
            for(int i = 0 ; i < sessions.size() ; i++) {
                ClassSessionInfo session = sessions.get(i);
                if (session.getSessionSn().equals(id)) {
                    session.setCompleteStatus(1);
                    session.setAttend(1);
                    sessions.set(i, session);
                    fragment.sessionList.setVideoInfo(sessions);
                    fragment.sessionAdapter = new SessionHistoryAdapter(fragment, fragment.sessionList);
                    fragment.recyclerView.setAdapter(fragment.sessionAdapter);
                    fragment.sessionAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Runs for every broadcast, including ones without SESSION_SN or before any records exist.
        fragment.loadSchedule();
    }
}

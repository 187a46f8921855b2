/*
 * Tracks the playback state of one recorded stream and keeps the other streams aligned with the
 * presenter's time code. The constructor starts a timer thread that advances playTimeCode and
 * dispatches events that onCuePointEvent queues in sessionEvents. onTimeCodeEvent runs for every
 * stream. On the presenter stream it decides whether a sync pass is due, publishes the reference
 * time code in static PlaybackConnection fields, flags the other streams for re-sync after
 * whiteboard recovery, and resumes paused ones. On the other streams it reads those shared fields
 * to seek, pause or fall back to waiting. Its loops treat entries of
 * PlaybackConnection.recordNetStreams from index 1 onward as the streams to align.
 */
package com.selmelia.sessionroommodule.Playback;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PlaybackNetStream {
    public PlaybackConnection.RecordNetStream recordNetStream;
    public PlaybackConnection playbackConnection;

    /**
     * Set when more than 700 ms of wall-clock time passed between this stream's last two time code
     * events.
     */
    public boolean isNeedToSync = false;
    /**
     * Wall-clock milliseconds of the previous time code event; 0 means none has arrived yet.
     */
    public long lastTimeCode;
    /**
     * Set by the presenter stream after whiteboard recovery and cleared by the single seek it
     * triggers in the follower branch.
     */
    public boolean isReSync = false;

    /**
     * The timer thread loops only while this is true.
     */
    public boolean isPlaying = true;
    /**
     * While set, the timer thread stops advancing playTimeCode; the sync logic sets and clears it
     * together with the stream's own pause and resume calls.
     */
    public boolean isPause = false;

    /**
     * Last time code received; -1 until the first event, so cue points queued before then carry
     * -1.
     */
    public int curTimeCode = -1;

    public long timeBase;
    /**
     * Presenter time code that a flagged stream should seek to; -1 means no target.
     */
    public int reSyncTimeCode = -1;

    /**
     * Seconds counter advanced by the timer thread; -1 after a presenter seek, which holds the
     * timer until the next time code event reseeds it.
     */
    public int playTimeCode = 0;

    public Thread timer;

    /**
     * Sync states for non-presenter streams: WAIT_TO_SYNC allows one corrective seek, after which
     * the stream is SYNC_FINISH and may only pause or drop back to WAIT_TO_SYNC.
     */
    public static int INITIAL = 0;
    public static int WAIT_TO_SYNC = 1;
    public static int SYNC_FINISH = 2;

    public int streamState = INITIAL;

    /**
     * Concurrent queue because it is filled by the cue point callback, polled by the timer thread
     * and cleared by the stream listener after a presenter seek.
     */
    public ConcurrentLinkedQueue<PlaybackNetStream$PlayingSessionEvent> sessionEvents = new ConcurrentLinkedQueue<>();

    public PlaybackNetStream(PlaybackConnection.RecordNetStream recordNetStream, PlaybackConnection playbackConnection) {
        this.recordNetStream = recordNetStream;
        this.playbackConnection = playbackConnection;
        // The timer thread starts here, so its loop runs from construction onward.
        timer = new Thread(new PlaybackNetStream$TimerThread(this));
        timer.start();
    }

    public void setTimeBase(long timeBase) {
        this.timeBase = timeBase;
    }

    public void updateTimeBase(long timeBase) {
        this.timeBase = timeBase;
    }

    public void setState(int state) {
        streamState = state;
    }

    /**
     * The argument is cast to int, so it must be an Integer or the cast throws ClassCastException.
     */
    public void onTimeCodeEvent(Object timeCode) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", recordNetStream.publishName + (" onTimeCodeEvent: " + timeCode));

        // Example: events at 10000 and 10800 ms differ by 800 ms, more than 700, so a sync pass is
        // flagged; events at 10000 and 10500 ms would not flag one.
        if (lastTimeCode == 0) {
            lastTimeCode = new Date().getTime();
            isNeedToSync = false;
        } else {
            long currentTime = new Date().getTime();
            if (currentTime - lastTimeCode > 700) {
                isNeedToSync = true;
            } else {
                isNeedToSync = false;
            }
            lastTimeCode = currentTime;
        }

        curTimeCode = (int) timeCode;

        if (recordNetStream.isPresenter) {
            // After a presenter seek the timer holds playTimeCode at -1; it restarts from the
            // presenter's time code here.
            if (playTimeCode == -1) {
                playTimeCode = curTimeCode;
            }

            // doRecoverWb is raised by the stream listener when a presenter seek finishes with
            // recovery pending; it is handled once and then lowered.
            if (PlaybackConnection.doRecoverWb) {
                playbackConnection.recoverWb((int) timeCode);
                PlaybackConnection.doRecoverWb = false;

                // Recover finish, let all stream to sync
                for (int i = 1; i < PlaybackConnection.recordNetStreams.size(); i++) {
                    PlaybackConnection.RecordNetStream normalRecordNetStream = PlaybackConnection.recordNetStreams.get(i);
                    normalRecordNetStream.playbackNetStream.isReSync = true;
                    normalRecordNetStream.playbackNetStream.reSyncTimeCode = curTimeCode;
                }
            } else {
                // Streams still waiting to re-sync get the latest presenter time code, so their
                // seek targets where the presenter is now, not where recovery happened.
                for (int i = 1; i < PlaybackConnection.recordNetStreams.size(); i++) {
                    PlaybackConnection.RecordNetStream normalRecordNetStream = PlaybackConnection.recordNetStreams.get(i);
                    if (normalRecordNetStream.playbackNetStream.isReSync) {
                        normalRecordNetStream.playbackNetStream.reSyncTimeCode = curTimeCode;
                    }
                }
            }

            if (isNeedToSync) {
                // The reference time code is published in a static field so each other stream's
                // onTimeCodeEvent can compare against it.
                PlaybackConnection.syncAdjustBaseCurTimeCode = (int) timeCode;
                for (int i = 1; i < PlaybackConnection.recordNetStreams.size(); i++) {
                    PlaybackConnection.RecordNetStream normalRecordNetStream = PlaybackConnection.recordNetStreams.get(i);

                    // A stream that already synced and paused because it ran ahead is resumed once
                    // the presenter has passed it.
                    if (normalRecordNetStream.playbackNetStream.curTimeCode < PlaybackConnection.syncAdjustBaseCurTimeCode && normalRecordNetStream.playbackNetStream.streamState == SYNC_FINISH && normalRecordNetStream.playbackNetStream.isPause) {
                        if (Connection.DEBUG)
                            Log.d("sessionroommodule", (normalRecordNetStream.publishName + " resume"));
                        normalRecordNetStream.netStream.resume();
                        normalRecordNetStream.playbackNetStream.isPause = false;
                    } else {
                        // Example: reference 100 and a stream at 65 differ by 35, more than 30, so
                        // a paused stream is resumed and given one more corrective seek via
                        // WAIT_TO_SYNC.
                        if (PlaybackConnection.syncAdjustBaseCurTimeCode - normalRecordNetStream.playbackNetStream.curTimeCode > 30) {
                            if (normalRecordNetStream.playbackNetStream.isPause) {
                                if (Connection.DEBUG)
                                    Log.d("sessionroommodule", (normalRecordNetStream.publishName + " resume"));
                                normalRecordNetStream.netStream.resume();
                                normalRecordNetStream.playbackNetStream.isPause = false;
                                normalRecordNetStream.playbackNetStream.streamState = WAIT_TO_SYNC;
                            }
                        }
                    }
                }
            } else {
                // -1 tells the other streams no sync pass is active; the sync seek below requires
                // a value of at least 0.
                PlaybackConnection.syncAdjustBaseCurTimeCode = -1;
            }
        } else {
            // Re-sync needs a gap of at least 2 time codes and no seek in flight; isSeeking stays
            // set until the listener sees NetStream.Seek.Notify, which stops repeated seeks.
            if (isReSync && reSyncTimeCode >= 0 && !recordNetStream.isSeeking && Math.abs(reSyncTimeCode - curTimeCode) >= 2) {
                ((PlaybackReceiver) (recordNetStream.netStream.getPlayer())).clearBuffer();
                recordNetStream.isSeeking = true;
                ((PlaybackReceiver) (recordNetStream.netStream.getPlayer())).isReceiving = true;
                isReSync = false;
                // Example: target 50, current 45 and stream time 45000 ms seek to 45000 + (50 - 45
                // - 1) * 1000 = 49000 ms.
                recordNetStream.netStream.seek((recordNetStream.netStream.getTime() + (double) (reSyncTimeCode - curTimeCode - 1) * 1000));

                reSyncTimeCode = -1;

                if (Connection.DEBUG)
                    Log.d("sessionroommodule", (recordNetStream.publishName + " Re-Sync at time: " + recordNetStream.netStream.getTime() + " and add time code: " + (reSyncTimeCode - curTimeCode - 1) * 1000.0));

            } else if (isNeedToSync && PlaybackConnection.syncAdjustBaseCurTimeCode >= 0 && Math.abs(PlaybackConnection.syncAdjustBaseCurTimeCode - curTimeCode) >= 2 && streamState == WAIT_TO_SYNC) {
                if (Connection.DEBUG)
                    Log.d("sessionroommodule", (recordNetStream.publishName + " time: " + recordNetStream.netStream.getTime() + " seek: " + (PlaybackConnection.syncAdjustBaseCurTimeCode - curTimeCode) * 1000.0));
                ((PlaybackReceiver) (recordNetStream.netStream.getPlayer())).clearBuffer();
                recordNetStream.isSeeking = true;

                recordNetStream.netStream.seek((recordNetStream.netStream.getTime() + ((double) (PlaybackConnection.syncAdjustBaseCurTimeCode - curTimeCode) * 1000)));

                ((PlaybackReceiver) (recordNetStream.netStream.getPlayer())).isReceiving = true;
                streamState = SYNC_FINISH;
            } else if (streamState == SYNC_FINISH) {
                // A synced stream 2 or more time codes ahead of the reference pauses until the
                // presenter's loop resumes it; one 2 or more behind goes back to WAIT_TO_SYNC for
                // another seek.
                if (curTimeCode >= PlaybackConnection.syncAdjustBaseCurTimeCode + 2) {

                    if (!isPause) {
                        if (Connection.DEBUG)
                            Log.d("sessionroommodule", (recordNetStream.publishName + " pause"));
                        recordNetStream.netStream.pause();
                        isPause = true;
                    }

                } else if (curTimeCode <= PlaybackConnection.syncAdjustBaseCurTimeCode - 2) {
                    streamState = WAIT_TO_SYNC;
                }
            }
        }
    }

    public void _RtmpSampleAccess(boolean audio, boolean video) {

    }


    public void onCuePointEvent(Object value) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", ("onCuePointEvent: " + value.toString() + " curTimeCode " + curTimeCode));

        // The "1-" prefix is added before splitting, and the same string is split both on "-" and
        // on "|" for the SessionEvent constructor.
        String str = value.toString();
        str = "1-" + str;
        String[] sepStr = str.split("-");
        String[] msgData = str.split("\\|");

        PlaybackConnection.SessionEvent sessionEvent = new PlaybackConnection.SessionEvent(sepStr, msgData);

        PlaybackNetStream$PlayingSessionEvent playingSessionEvent = new PlaybackNetStream$PlayingSessionEvent(curTimeCode, sessionEvent);

        // Queued with the time code current on arrival; the timer thread dispatches it when
        // playTimeCode reaches that value.
        sessionEvents.add(playingSessionEvent);
    }

    public void getStreamLengthFromSrvr(String url, int len) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", ("getStreamLengthFromSrvr"));
    }

    public void getPlayHeadCounterFromSrvr(int time) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", ("getPlayHeadCounterFromSrvr"));
    }

    public void onTimeCoordInfo(Object timeCode) {

    }
}

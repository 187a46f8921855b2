package com.selmelia.sessionroommodule.Playback;

/**
 * Once a second it advances playTimeCode while the stream is not paused and no seek has left it at
 * -1 for the next presenter time code, and dispatches at most one queued session event per tick.
 */
public class PlaybackNetStream$TimerThread implements Runnable {
    final PlaybackNetStream playbackNetStream;

    @Override
    public void run() {
        while (playbackNetStream.isPlaying) {
            try {
                // While paused, it polls every 100 ms so it can stop quickly once isPlaying turns
                // false.
                while (playbackNetStream.isPause && playbackNetStream.isPlaying) {
                    Thread.sleep(100);
                }
                Thread.sleep(1000);
                if (!playbackNetStream.isPause && playbackNetStream.playTimeCode != -1) {
                    playbackNetStream.playTimeCode++;
                } else {
                    continue;
                }
                if (playbackNetStream.sessionEvents.size() > 0) {
                    PlaybackNetStream$PlayingSessionEvent playingSessionEvent = playbackNetStream.sessionEvents.poll();
                    if (playingSessionEvent.timeCode > playbackNetStream.playTimeCode) {
                        // Waits out the time code difference, in seconds. If the user pauses during
                        // it, the polled event is held until playback resumes; after any other pause
                        // (a seek's, a sync's) it is dropped.
                        Thread.sleep((playingSessionEvent.timeCode - playbackNetStream.playTimeCode) * 1000L);
                        if (playbackNetStream.isPause && ((PlaybackReceiver) playbackNetStream.recordNetStream.netStream.getPlayer()).streamState != PlaybackReceiver.USER_PAUSE) {
                            continue;
                        }
                        while (playbackNetStream.isPause && playbackNetStream.isPlaying) {
                            Thread.sleep(100);
                        }
                    }
                    playbackNetStream.playbackConnection.wb_msg_handling(playingSessionEvent.sessionEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PlaybackNetStream$TimerThread(PlaybackNetStream playbackNetStream) {
        this.playbackNetStream = playbackNetStream;
    }
}

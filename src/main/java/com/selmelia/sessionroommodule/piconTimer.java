/*
 * Repeats one step every second on a timer thread. Creating a new piconTimer cancels the running
 * one, so only the latest step keeps running.
 */
package com.selmelia.sessionroommodule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the headset icon animation step once a second until stopped; one runs at a time.
 */
class piconTimer {
	/**
	 * Static, so every instance shares one timer, and stopCountDownTimer stops whichever one is
	 * running.
	 */
	static Timer timer;

	piconTimer(final Runnable step) {
		// Passing a null step only stops the current animation.
		stopCountDownTimer();
		if (step != null) {
			timer = new Timer();
			// A zero delay runs the first step at once, then once every 1000 ms on the Timer's
			// background thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					step.run();
				}
			}, 0, 1000);
		}
	}

	static void stopCountDownTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}

/*
 * Lets the polling loops pause without handling a checked exception; a loop sees an interrupt only
 * by checking the thread's flag.
 */
package rtmp;

/**
 * Thread helpers for the polling loops.
 */
final class ThreadUtil {
    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and stays set on the
     * thread.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.selmelia.standin.api;

/**
 * The tests' view of the stand-in API's recorded sessions.
 */
public class Recordings {
    /** The session number of the first booking that has a recorded event log. */
    public static String sessionSn(ApiServer api) {
        for (Store.Booking booking : api.store.bookings) {
            if (booking.whiteboard.size() > 0) {
                return Store.sessionSn(booking.start, booking.entry);
            }
        }
        return null;
    }
}

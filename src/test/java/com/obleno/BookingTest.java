/*
 * Exercises the reservation flow after logging in. It reads a day's slots, reserves one and sees
 * it in the plan, the next session and the timetable. It also books the same slot twice, cancels,
 * books a session now and checks in, and runs the newbie check. Each helper wraps one ObleNo call
 * in ok with the task id that call must report. points reads the available sessions of the first
 * effective contract, so a booking should lower it by 1 and a cancel restore it.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.k.a.ApiResult;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.ClassTimeRange;
import com.obleno.common.data.ContractInfo;
import com.obleno.common.data.NewbieGiftData;
import com.obleno.common.data.NextSessionData;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reservation calendar, session now and check-in: jobs 22, 32, 21, 38, 33, 31, 37, 40, 39. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends ApiTestBase {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Midnight at the start of the next day in the default time zone: a call at 15:30 returns
     * 00:00:00.000 of the following day.
     */
    private long tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    private List<SubscribeClassInfoData> slots(long day) throws Exception {
        // Job 22 returns the slots from the given instant to 24 hours later.
        return ok(22, List.class, l -> api.fetchTimeTable(l, 1, day, day + DAY));
    }

    @SuppressWarnings("unchecked")
    private List<ClassResultData> reserve(SubscribeClassInfoData slot) throws Exception {
        return ok(32, List.class, l -> api.subscribeClasses(l, Collections.singletonList(slot)));
    }

    @SuppressWarnings("unchecked")
    private List<SessionSummary> plan(long from, long to) throws Exception {
        return ok(21, List.class, l -> api.fetchPlan(l, from, to));
    }

    private double points() throws Exception {
        return ok(31, ContractInfo.class, l -> api.queryAccountStatus(l)).getEffectiveContract().get(0).getAvailableSessions();
    }

    @Test
    public void reservedSlotShowsInPlanNextSessionAndTimetable() throws Exception {
        login();
        double before = points();
        SubscribeClassInfoData slot = slots(tomorrow()).get(0);
        // A free slot reads status 1 here; after the reservation the same slot reads 2.
        assertEquals(1, slot.getSessionStatus());

        assertTrue(reserve(slot).get(0).isSuccess());

        List<SessionSummary> plan = plan(tomorrow(), tomorrow() + DAY);
        assertEquals(1, plan.size());
        assertEquals(slot.getStartTime(), plan.get(0).getStartTime());
        @SuppressWarnings("unchecked")
        List<NextSessionData> next = ok(38, List.class, l -> api.fetchNextSession(l));
        assertEquals(slot.getStartTime(), next.get(0).getSessionBeginTime());
        assertEquals(plan.get(0).getSessionSn(), next.get(0).getSessionSn());
        assertEquals(2, slots(tomorrow()).get(0).getSessionStatus());
        // The 0.001 delta is there because points is a double; one booking costs exactly one
        // session.
        assertEquals(before - 1, points(), 0.001);
    }

    @Test
    public void secondBookingAtTheSameTimeFailsAsAlreadyBooked() throws Exception {
        login();
        SubscribeClassInfoData slot = slots(tomorrow()).get(0);
        reserve(slot);
        // Uses job rather than ok, because the answer is a success that carries a result code and
        // a result for each slot.
        Answer again = job(l -> api.subscribeClasses(l, Collections.singletonList(slot)));
        assertFalse(again.failed);
        assertEquals(ApiResult.SESSION_RESULT_CONTAINS_ERRORS, again.result.code);
        ClassResultData result = ((List<ClassResultData>) again.data).get(0);
        assertFalse(result.isSuccess());
        // The server's error code for the repeated slot, given along with that slot's start time.
        assertEquals("12.13.14.16.22.02", result.getErrorCode());
        assertEquals(slot.getStartTime(), result.getStartTime());
    }

    @Test
    public void cancelFreesTheSlotAndGivesThePointsBack() throws Exception {
        login();
        double before = points();
        SubscribeClassInfoData slot = slots(tomorrow()).get(1);
        reserve(slot);
        List<SessionSummary> plan = plan(tomorrow(), tomorrow() + DAY);

        @SuppressWarnings("unchecked")
        List<ClassResultData> cancelled = ok(33, List.class, l -> api.unsubscribeClasses(l, plan));
        assertTrue(cancelled.get(0).isSuccess());
        assertTrue(plan(tomorrow(), tomorrow() + DAY).isEmpty());
        // The slot reads status 1 again, and the points return to their value before the booking.
        assertEquals(1, slots(tomorrow()).get(1).getSessionStatus());
        assertEquals(before, points(), 0.001);
    }

    @Test
    public void sessionNowThenCheckIn() throws Exception {
        login();
        assertTrue(bookSessionNow().isSuccess());

        @SuppressWarnings("unchecked")
        NextSessionData next = ((List<NextSessionData>) ok(38, List.class, l -> api.fetchNextSession(l))).get(0);
        // A session booked for now can be checked in (1) and is not yet checked in (0). checkin
        // sets the status to 1, and the next read of job 38 shows the same.
        assertEquals(1, next.getCanCheckIn());
        assertEquals(0, next.getCheckInStatus());
        assertEquals(1, ok(40, ClassTimeRange.class, l -> api.checkin(l, next.getSessionSn())).checkInStatus);
        @SuppressWarnings("unchecked")
        NextSessionData after = ((List<NextSessionData>) ok(38, List.class, l -> api.fetchNextSession(l))).get(0);
        assertEquals(1, after.getCheckInStatus());
    }

    @Test
    public void newbieGiftOnlyWithoutBookings() throws Exception {
        // Logs in as a second account with no bookings; the login's result type is not checked,
        // hence Object.
        ok(10, Object.class, l -> api.login(l, "newbie@example.com", "secret2"));
        assertTrue(ok(39, NewbieGiftData.class, l -> api.checkNewbie(l, 1)).isNewbie());
    }
}

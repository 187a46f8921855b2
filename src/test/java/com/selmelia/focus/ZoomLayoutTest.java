/*
 * Robolectric tests that drive a ZoomLayout with MotionEvents built by hand and read the scale and
 * translation it puts on its drawArea. They cover pinch zoom held to its limits and animated back
 * on release, drag panning that settles back inside the bounds, double tap switching between two
 * scales, and taps in draw mode. setUp attaches the layout to a live Activity. The main looper
 * stays paused, so animators and gesture timeouts advance only when a test calls idle.
 */
package com.selmelia.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomLayoutTest {

    private ZoomLayout zoom;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        zoom = new ZoomLayout(activity);
        activity.setContentView(zoom);
        // Runs the tasks that attaching and laying out the layout posted, so each test starts from
        // a settled view.
        idle(0);
    }

    private void idle(long millis) {
        // idleFor moves the paused looper's clock forward by millis and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * xy holds one x,y pair per pointer, and each pointer's id is its index; an odd trailing value
     * is dropped by the halving.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing arguments are meta state, button
        // state, x and y precision 1, then device id, edge flags, source and flags, all 0.
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers from spread apart to spread apart, 20 px a step. */
    private void pinch(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 in the action's index bits makes this the second finger's POINTER_DOWN,
        // from px to the right of the first finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + from, 100);
        // d steps by 20 and the loop stops only when it equals to exactly, so from minus to must
        // be a multiple of 20. The move at to is never sent: pinch(300, 20) ends with the fingers
        // 40 px apart.
        for (int d = from; d != to; d += from < to ? 20 : -20) {
            touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + d, 100);
        }
    }

    @Test
    public void pinchZoomsWithinTheLimitsAndReleaseSettlesBack() {
        // A phone at density 1, as SessionRoomActivity scales it: limits 0.35 .. 0.75
        zoom.setScale(0.5f);
        pinch(300, 20);
        // Shrinking the spread from 300 to 40 px asks for far less than the lower limit, so the
        // scale must rest at that limit, within 5% above it.
        assertTrue(zoom.scale >= 0.35f && zoom.scale < 0.35f * 1.05f);
        assertEquals(zoom.scale, zoom.drawArea.getScaleX(), 0f);
        // Narrower than the layout on release: animated back to the scale at the pinch's start
        touch(MotionEvent.ACTION_UP, 100, 100);
        // One second of looper time lets the settle animation finish.
        idle(1000);
        assertEquals(0.5f, zoom.drawArea.getScaleX(), 0f);
        assertEquals(0.5f, zoom.scale, 0f);

        // The last move is at 380 px, 19 times the starting spread, so the scale must rest at the
        // upper limit.
        pinch(20, 400);
        assertTrue(zoom.scale <= 0.75f && zoom.scale > 0.75f / 1.05f);
        assertEquals(zoom.scale, zoom.drawArea.getScaleX(), 0f);
    }

    @Test
    public void dragPansAndReleaseSettlesInsideTheBounds() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 180, 140);
        // The move's offset from the down point, 80 and 40, shows up unchanged as translation.
        assertEquals(80f, zoom.drawArea.getTranslationX(), 0f);
        assertEquals(40f, zoom.drawArea.getTranslationY(), 0f);
        // The content's corner left the layout's corner: animated back to it
        touch(MotionEvent.ACTION_UP, 180, 140);
        idle(1000);
        assertEquals(0f, zoom.drawArea.getTranslationX(), 0f);
        assertEquals(0f, zoom.drawArea.getTranslationY(), 0f);
    }

    private void doubleTap() {
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        idle(50);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // The 100 ms gap before the second down keeps the two taps close enough to count as one
        // double tap.
        idle(100);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        idle(1000);
    }

    @Test
    public void doubleTapTogglesTheZoom() {
        zoom.setScale(1f);
        doubleTap();
        // Starting from scale 1, the first double tap zooms to 1.5 and the second returns to 1.
        assertEquals(1.5f, zoom.drawArea.getScaleX(), 0f);
        doubleTap();
        assertEquals(1f, zoom.drawArea.getScaleX(), 0f);
    }

    @Test
    public void aTapThatDrawsNothingLeavesNoViewAndRemovalByIdSkipsAShapeBeingDrawn() {
        zoom.enableGrabMode();
        zoom.setDrawType("2");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // A down and up at the same point, with no move between them, adds no shape view.
        assertEquals(0, zoom.drawArea.getChildCount());
        // A shape removed by the page while a rectangle is still being drawn, its view not yet named
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        zoom.drawArea.removeChildById("1");
        // The rectangle still being drawn keeps its view, so one child remains after the removal.
        assertEquals(1, zoom.drawArea.getChildCount());
    }
}

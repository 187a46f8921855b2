/*
 * Opens the textbook preview of a session booked to start now, reached through the main screen's
 * enter-session button. It checks that the thumbnail strip, the page counter and the
 * PhotoViewPager move together over the two pages. It also checks that a tap on the shown page
 * toggles the toolbar and thumbnails. Images load asynchronously, so each check first waits until
 * the ImageView involved has a drawable. Taps on pages are sent as raw down and up MotionEvents at
 * the view's centre.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.schedule.ScheduleTestBase;
import com.view.PhotoViewPager;
import com.vipabc.vipmobile.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The textbook's pages with thumbnails and their count; a tap on a page shows it full screen. */
@RunWith(RobolectricTestRunner.class)
public class MaterialPreviewFragmentTest extends ScheduleTestBase {

    @Test
    public void pagesWithThumbnailsAndFullScreen() throws Exception {
        MainActivity main = signedIn();
        bookSessionNow();
        main.findViewById(R.id.enterSessionButton).performClick();
        sessionPage(main).findViewById(R.id.materialPreveiwrl).performClick();
        MaterialPreviewFragment preview = shown(main, "MaterialPreviewFragment");
        View view = preview.getView();
        RecyclerView thumbnails = view.findViewById(R.id.recyclerView);
        PhotoViewPager pager = view.findViewById(R.id.viewPager);
        // Waits for both thumbnails to be bound, and for the first page's and the second
        // thumbnail's images to be loaded.
        waitFor(() -> thumbnails.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(thumbnails.getChildAt(1)));

        // The counter is zero-padded to two digits: page 1 of 2 reads "01 of 02".
        assertEquals("01 of 02", text(view, R.id.pageNumberText));
        thumbnails.getChildAt(1).performClick();
        // A second of looper time lets the pager's move to the tapped page finish before its item
        // and counter are read.
        pass(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("02 of 02", text(view, R.id.pageNumberText));

        // a tap on the page: full screen; another: back
        waitFor(() -> loaded(current(pager)));
        touch(current(pager).findViewById(R.id.photoView));
        assertFalse(view.findViewById(R.id.toolbarRelative).isShown());
        assertFalse(thumbnails.isShown());
        touch(current(pager).findViewById(R.id.photoView));
        assertTrue(view.findViewById(R.id.toolbarRelative).isShown());
        assertTrue(thumbnails.isShown());
    }

    private static View current(PhotoViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child is current when its left edge, less the pager's horizontal scroll, is 0.
            // With 1080 px pages and the pager scrolled to 1080, the second page (left 1080) is
            // current.
            if (child.getLeft() - pager.getScrollX() == 0) return child;
        }
        return null;
    }

    private static boolean loaded(View item) {
        if (item == null) return false;
        // Pager pages hold photoView and thumbnails hold imageViewThumb; an item with neither
        // throws NullPointerException.
        ImageView image = item.findViewById(R.id.photoView) != null ? item.findViewById(R.id.photoView) : item.findViewById(R.id.imageViewThumb);
        return image.getDrawable() != null;
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Both events share the down time t, and the up event is stamped 50 ms later, so the pair
        // forms a short press at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of looper time lets any work the tap posts to the main looper run before
        // the caller checks the result.
        pass(Duration.ofMillis(500));
    }
}

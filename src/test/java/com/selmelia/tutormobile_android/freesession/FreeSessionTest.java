/*
 * Checks the free sessions tab: the category grid's column count on two screen sizes, the banner
 * and thumbnail pictures served by ApiServer, a category's video list, and the guest path with its
 * register and login buttons. texts flattens the shown TextViews in tree order. served tells a
 * loaded picture from the placeholder by its aspect ratio. categories opens the tab and waits
 * until the seed's categories appear.
 */
package com.selmelia.tutormobile_android.freesession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.AppTestBase;
import com.selmelia.tutormobile_android.HomeSigninActivity;
import com.selmelia.tutormobile_android.MainActivity;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The free sessions tab against the stand-in API server: banner and categories, a category's
 * video list, and the guest's sign-in and register buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeSessionTest extends AppTestBase {

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews add their text. Children are visited in order, so the list follows
        // the layout's order.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Shows a picture of the stand-in server (4:3, maybe scaled down), not the 16:9 placeholder. */
    static boolean served(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 4:3 is checked by cross-multiplying, so no division rounds. For example, 400×300 gives
        // 1200 = 1200, while a 16:9 640×360 gives 1920 ≠ 1440.
        return bitmap.getWidth() * 3 == bitmap.getHeight() * 4;
    }

    /** Opens the free sessions tab and waits for the categories of the seed. */
    static RecyclerView categories(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tabFreeSessionText).performClick();
        waitFor(() -> texts(main.findViewById(R.id.recyclerGrid)).contains("Business"));
        return main.findViewById(R.id.recyclerGrid);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-xhdpi")
    public void tabShowsBannerAndCategories() throws Exception {
        MainActivity main = signedIn();
        RecyclerView grid = categories(main);
        // On the xlarge landscape screen the grid has five columns. The default configuration in
        // the next test gives four.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> served((ImageView) main.findViewById(R.id.bgImage)));
    }

    @Test
    public void categoryOpensItsVideoList() throws Exception {
        MainActivity main = signedIn();
        RecyclerView grid = categories(main);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A one-element array lets the lambda store the fragment it found for use after the wait.
        Fragment[] detail = new Fragment[1];
        waitFor(() -> (detail[0] = main.getSupportFragmentManager().findFragmentByTag("FreeSessionDetailFragment")) != null
                && detail[0].getView() != null && texts(detail[0].getView()).contains("First meeting"));
        RecyclerView list = detail[0].getView().findViewById(R.id.recyclerList);
        // The list reads the two titles and then the consultant's name. Its second child holds the
        // thumbnail that must be a served picture.
        assertEquals(Arrays.asList("第一次会议", "First meeting", "Ben Hart"), texts(list));
        waitFor(() -> served((ImageView) list.getChildAt(1).findViewById(R.id.imageThumb)));
    }

    @Test
    public void guestLogsInOrRegisters() throws Exception {
        HomeSigninActivity home = launch();
        home.findViewById(R.id.guestButton).performClick();
        MainActivity main = next(MainActivity.class);
        waitFor(() -> texts(main.findViewById(R.id.recyclerGrid)).contains("Business"));
        main.findViewById(R.id.registerButton).performClick();
        // Register starts an ACTION_VIEW intent. Login finishes the main activity, and a
        // HomeSigninActivity follows.
        Intent register = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        main.findViewById(R.id.loginButton).performClick();
        assertTrue(main.isFinishing());
        next(HomeSigninActivity.class);
    }
}

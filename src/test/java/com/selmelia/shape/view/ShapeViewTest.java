package com.selmelia.shape.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.focus.ZoomLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShapeViewTest {

    private Activity activity;
    private ShapeCanvasView canvas;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new ZoomLayout(activity).drawArea;
    }

    /** Adds a shape view to the canvas as WhiteboardHandler.updatePage does and gives it the shape. */
    private Bitmap show(String id, ElementBase shape) {
        ShapeView view = new ShapeView(activity, canvas.listener, null);
        view.tag = id;
        view.type = shape.type;
        canvas.addView(view);
        view.setShape(shape);
        return ((BitmapDrawable) ((ShapeView) canvas.findChildById(id)).getDrawable()).getBitmap();
    }

    /** The slot values the shape sends back to the page object ("u" update), slot 2 left out. */
    private static Object[] slots(ElementBase shape) {
        List<Map> maps = shape.toPropertyMaps();
        Object[] values = new Object[maps.size() + 1];
        values[2] = null;
        for (Map m : maps) {
            values[Integer.parseInt((String) m.get("i"))] = m.get("v");
        }
        return values;
    }

    private static Map<String, Object> point(Object x, Object y) {
        Map<String, Object> p = new HashMap<>();
        p.put("x", x);
        p.put("y", y);
        return p;
    }

    @Test
    public void eachKindShowsInTheCanvasFromItsSlots() {
        // Freehand points come as numbers from the page object and as text from playback records
        ArrayList<Map<String, Object>> points = new ArrayList<>(Arrays.asList(point(0, 0), point("20", "5.0"), point(8, 30)));
        // The shapes as WhiteboardHandler.ReflashPageItem builds them from the slots
        // (0 x, 1 y, 2 unused, 3.. per kind); colours are 24-bit RGB
        Object[][] slotValues = {
                {10, 20, null, 30, -40, 4, 0xff0000, 0x0000ff},                  // "2" rectangle
                {10, 20, null, 30, 40, 4, 0, 0x00ff00},                           // "3" oval
                {10, 20, null, 30, 40, 2, 0xffff00, 0x000080, 1},                 // "4" triangle
                {10, 20, null, 60, 20, 0x112233, "Hi\rthere", "_sans", 12, true, false, true}, // "7" text
                {10, 20, null, 30, 40, 3, 0x00ff00, 0},                           // "1" line
                {100, 50, null, 4, 0xff0000, points},                             // "6" freehand
                {100, 50, null, 4, 0xff0000, points},                             // "11" marker
        };
        ElementBase[] shapes = {
                new RectangleShape(10, 20, "1", 30, -40, 4, 0xff0000, 0x0000ff),
                new OvalElement(10, 20, "2", 30, 40, 4, 0, 0x00ff00),
                new TriangleShape(10, 20, "3", 30, 40, 2, 0xffff00, 0x000080, 1),
                new ShapeSnapshot(10, 20, "4", 60, 20, 0x112233, "Hi\rthere", "_sans", 12, true, false, true),
                new LineElement(10, 20, "5", 10 + 30, 20 + 40, 3, 0x00ff00),
                new FreehandShape(100, 50, "6", 20, 30, 4, 0xff0000, points, 1),
                new FreehandShape(100, 50, "7", 20, 30, 4, 0xff0000, points, 0),
        };
        int[][] bitmapSizes = {{34, 44}, {34, 44}, {32, 42}, {60, 20}, {33, 43}, {24, 34}, {24, 34}};
        for (int i = 0; i < shapes.length; i++) {
            Bitmap drawn = show("" + (i + 1), shapes[i]);
            assertEquals(bitmapSizes[i][0], drawn.getWidth());
            assertEquals(bitmapSizes[i][1], drawn.getHeight());
            assertArrayEquals(slotValues[i], slots(shapes[i]));
        }
        assertEquals("11", shapes[6].type);
        // Drawn where the slots put them: the rectangle drawn upward, the triangle's apex on top
        assertTrue(shadowOf(show("1", shapes[0])).getDescription().contains(
                "Point(10.0,-20.0,MOVE_TO), Point(40.0,-20.0,LINE_TO), Point(40.0,20.0,LINE_TO), Point(10.0,20.0,LINE_TO)"));
        assertTrue(shadowOf(show("3", shapes[2])).getDescription().contains(
                "Point(25.0,20.0,MOVE_TO), Point(40.0,60.0,LINE_TO), Point(10.0,60.0,LINE_TO)"));
        assertTrue(shadowOf(show("6", shapes[5])).getDescription().contains(
                "Point(100.0,50.0,LINE_TO), Point(120.0,55.0,LINE_TO), Point(108.0,80.0,LINE_TO)"));
    }

    @Test
    public void aCornerDraggedOnATriangleDrawnUpwardMovesThatCornerAndKeepsItPointingDown() {
        // Drawn up and to the right from (100,200): its box runs from y 160 down to 200
        TriangleShape triangle = new TriangleShape(100, 200, "1", 60, -40, 2, 0xffff00, 0x000080, 1);
        ShapeView view = new ShapeView(activity, canvas.listener, null);
        view.tag = "1";
        view.type = triangle.type;
        canvas.addView(view);
        view.setShape(triangle);
        // The bottom-right handle, 15 px in from the corner, dragged 10 px right and 10 px down
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 45, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 55, 35, 0));
        assertArrayEquals(new int[]{100, 210, 70, -50},
                new int[]{triangle.x, triangle.y, triangle.width, triangle.height});
    }

    /** Runs the main looper until the view shows a picture of the given width, loaded off it. */
    private static Bitmap awaitPicture(ShapeView view, int width) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no picture shown");
    }

    /** The worker threads of the executors' default pools alive now. */
    private static Set<Thread> poolThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("pool-\\d+-thread-\\d+")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void imageShapeLoadsItsPictureThroughTheLoaderAndItsCaches() throws Exception {
        Set<Thread> poolsBefore = poolThreads();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sticker/assets/1.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sticker/assets/1.png";

        ShapeView view = new ShapeView(activity, canvas.listener, null);
        canvas.addView(view);
        view.setShape(new ImageElement(10, 20, "1", 40, 30, url, 0));
        Bitmap picture = awaitPicture(view, 40);
        assertEquals(30, picture.getHeight());
        // Laid out at the shape's position, the picture's size
        assertEquals(10, view.getLeft());
        assertEquals(20 + 30, view.getBottom());

        // Drawn again with the server gone: the picture comes from the cache
        server.stop(0);
        ShapeView again = new ShapeView(activity, canvas.listener, null);
        canvas.addView(again);
        again.setShape(new ImageElement(0, 0, "2", 40, 30, url, 0));
        awaitPicture(again, 40);

        // Each draw's loader lets its threads go once its load is done
        Set<Thread> left = poolThreads();
        for (int i = 0; i < 500 && !poolsBefore.containsAll(left); i++) {
            Thread.sleep(10);
            left = poolThreads();
        }
        left.removeAll(poolsBefore);
        assertEquals(Collections.emptySet(), left);
    }
}

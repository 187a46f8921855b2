/*
 * Receives the change lists for one whiteboard page and turns stored item records into shape
 * elements on the canvas. onSync queues work on the executor handed in at construction: it clears
 * WhiteboardHandler.isUpdateFinish and then passes the list to the handler's pageSync.
 * ReflashPageItem reads a record's property array, where slots 0 and 1 give the position and later
 * slots depend on the shape type code. It builds the matching element, lays out the view to the
 * element's bounds and passes the view on to Utils. The numeric helpers accept any value by going
 * through its string form.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import android.util.Log;
import android.view.View;

import com.stream.client.core.net.SharedObjectChange;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.core.net.SharedObjectListener;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.FreehandShape;
import com.selmelia.shape.view.ImageElement;
import com.selmelia.shape.view.LineElement;
import com.selmelia.shape.view.OvalElement;
import com.selmelia.shape.view.RectangleShape;
import com.selmelia.shape.view.ShapeSnapshot;
import com.selmelia.shape.view.ShapeView;
import com.selmelia.shape.view.TriangleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class PageSharedObjectListener extends SharedObjectListener {

    /**
     * Shape type codes as they appear in an item's type entry; ReflashPageItem switches on them.
     */
    final static public String LINE = "1";
    final static public String RECTANGLE = "2";
    final static public String CIRCLE = "3";
    final static public String TRIANGLE = "4";
    final static public String FREEHAND = "6";
    final static public String TEXT = "7";
    final static public String IMAGE = "10";
    final static public String MARKER = "11";

    @Override
    public void onSync(SharedObjectDescriptor source, final List<SharedObjectChange> changeList) {
        // run pageSync
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before the list is handled; PagesSharedObjectListener$PageSync sleeps in
                // 10 ms steps until this flag reads true.
                WhiteboardHandler.isUpdateFinish = false;
                whiteboardHandler.pageSync(changeList);
            }
        });
    }

    /**
     * Item records for the current page, filled by the page sync and read by ReflashPageItem;
     * records are matched by comparing id strings.
     */
    ArrayList<PageSharedObjectListener$whiteboardObj> pageItems;
    private Executor executor;
    private Utils utils = new Utils();

    WhiteboardHandler whiteboardHandler;
    ShapeCanvasView whiteboard;
    /**
     * Shared cursor into the change list being parsed.
     */
    int index;

    public int toInt(Object value) {
        // Goes through the string form and a double, so 12.7 or "12.7" gives 12 and -2.5 gives -2;
        // a value that does not parse throws NumberFormatException, and null becomes "null" and
        // throws as well.
        return Double.valueOf(Double.parseDouble(value + "")).intValue();
    }

    public double toDouble(Object value) {
        return Double.parseDouble(value + "");
    }

    public boolean toBoolean(Object value) {
        // Only the text "true", in any letter case, gives true; anything else, null included,
        // gives false.
        return Boolean.parseBoolean(value + "");
    }

    //整數判斷
    final boolean isInteger(final String str) {
        boolean ret = true;
        try {
            // "5" passes while "5.0" and "" fail, which is how the page sync tells an item key
            // from a property key.
            Integer.parseInt(str);
            ret = true;
        } catch (final NumberFormatException e) {
            ret = false;
        }
        return ret;
    }

    //小數判斷
    final boolean isDouble(final String str) {
        boolean ret = true;
        try {
            // Accepts "5.3" but also "5", so callers must test isInteger first.
            Double.parseDouble(str);
            ret = true;
        } catch (final NumberFormatException e) {
            ret = false;
        }
        return ret;
    }

    public PageSharedObjectListener(ShapeCanvasView SVCanvasView, WhiteboardHandler whiteboardHandler, Executor exe) {
        super();

        this.whiteboardHandler = whiteboardHandler;
        whiteboard = SVCanvasView;
        pageItems = new ArrayList<>();
        executor = exe;
    }

    public void ReflashPageItem(String pageItemID, PageSharedObjectListener$whiteboardObj pageItem) {
        ElementBase e = null;
        ShapeView page = (ShapeView) (whiteboard.findChildById(pageItemID));
        String shapeType = pageItem.shapeType;

        // An item without a type or without both coordinates is hidden and left as it is.
        // Otherwise the view is shown, even if a later check returns before any element is built.
        if (page.type == null || pageItem.property[0] == null || pageItem.property[1] == null) {
            page.setVisibility(View.INVISIBLE);
            return;
        } else {
            page.setVisibility(View.VISIBLE);
        }
        int x = toInt(pageItem.property[0]);
        int y = toInt(pageItem.property[1]);

        // A child with id "-2000", when present, is hidden each time an item is refreshed.
        if (whiteboard.hasChildById("-2000")) {
            whiteboard.findChildById("-2000").setVisibility(View.INVISIBLE);
        }
        switch (shapeType) {
            case LINE:
                // Slot 7 must be present, although the line element is built from slots 3 to 6
                // only.
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null || pageItem.property[6] == null
                        || pageItem.property[7] == null) {
                    return;
                }
                // Slots 3 and 4 are offsets from the start point, so x=100 and y=50 with offsets
                // 30 and -20 give an end point of (130, 30).
                e = new LineElement(x, y, page.tag,
                        x + toInt(pageItem.property[3]), y + toInt(pageItem.property[4]),
                        toInt(pageItem.property[5]), toInt(pageItem.property[6]));
                // Bounds use min and max so that a negative width or height still gives left <=
                // right; the stroke width plus one pixel is added on the right and bottom.
                page.layout(Math.min(e.x, (e.x + e.width)), Math.min(e.y, (e.y + e.height)), Math.max(e.x, (e.x + e.width)) + e.strokeWidth + 1, Math.max(e.y, (e.y + e.height)) + e.strokeWidth + 1);
                break;

            case RECTANGLE:
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null || pageItem.property[6] == null
                        || pageItem.property[7] == null) {
                    return;
                }
                e = new RectangleShape(
                        x, y, page.tag,
                        toInt(pageItem.property[3]), toInt(pageItem.property[4]),
                        toInt(pageItem.property[5]), toInt(pageItem.property[6]),
                        toInt(pageItem.property[7]));
                page.layout(Math.min(e.x, (e.x + e.width)), Math.min(e.y, (e.y + e.height)), Math.max(e.x, (e.x + e.width)) + e.strokeWidth, Math.max(e.y, (e.y + e.height)) + e.strokeWidth);
                break;

            case CIRCLE:
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null || pageItem.property[6] == null
                        || pageItem.property[7] == null) {
                    return;
                }
                e = new OvalElement(x, y, page.tag, toInt(pageItem.property[3]), toInt(pageItem.property[4]), toInt(pageItem.property[5]), toInt(pageItem.property[6]), toInt(pageItem.property[7]));
                page.layout(Math.min(e.x, (e.x + e.width)), Math.min(e.y, (e.y + e.height)), Math.max(e.x, (e.x + e.width)) + e.strokeWidth, Math.max(e.y, (e.y + e.height)) + e.strokeWidth);
                break;

            case TRIANGLE:
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null || pageItem.property[6] == null
                        || pageItem.property[7] == null || pageItem.property[8] == null) {
                    return;
                }
                e = new TriangleShape(
                        x, y, page.tag,
                        toInt(pageItem.property[3]), toInt(pageItem.property[4]),
                        toInt(pageItem.property[5]), toInt(pageItem.property[6]),
                        toInt(pageItem.property[7]), toInt(pageItem.property[8]));
                page.layout(Math.min(e.x, (e.x + e.width)), Math.min(e.y, (e.y + e.height)), Math.max(e.x, (e.x + e.width)) + e.strokeWidth, Math.max(e.y, (e.y + e.height)) + e.strokeWidth);
                whiteboard.invalidate();
                break;

            case FREEHAND:
            case MARKER:
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null) {
                    return;
                }
                // Both extents start from slot 3, which is also passed as a size below and used as
                // padding for the layout.
                int maxX = toInt(pageItem.property[3]);
                int maxY = toInt(pageItem.property[3]);
                ArrayList<Object> pointS = (ArrayList<Object>) (pageItem.property[5]);
                // Keeps the point coordinate with the largest magnitude, sign included: with slot
                // 3 = 4 and points (10, -30) and (-20, 5), maxX ends at -20 and maxY at -30.
                for (int i = 0; i < pointS.size(); i++) {
                    if (Math.abs(toInt(((Map) (pointS.get(i))).get("x"))) > Math.abs(maxX)) {
                        maxX = toInt(((Map) (pointS.get(i))).get("x"));
                    }
                    if (Math.abs(toInt(((Map) (pointS.get(i))).get("y"))) > Math.abs(maxY)) {
                        maxY = toInt(((Map) (pointS.get(i))).get("y"));
                    }
                }
                // The last argument is 1 for freehand and 0 for marker.
                if (shapeType.equals(FREEHAND)) {
                    e = new FreehandShape(x, y, page.tag, maxX, maxY, toInt(pageItem.property[3]), toInt(pageItem.property[4]), (ArrayList<Object>) (pageItem.property[5]), 1);
                } else if (shapeType.equals(MARKER)) {
                    e = new FreehandShape(x, y, page.tag, maxX, maxY, toInt(pageItem.property[3]), toInt(pageItem.property[4]), (ArrayList<Object>) (pageItem.property[5]), 0);
                }
                // Continuing the example, the view spans x-24 to x+4 horizontally and y-34 to y+4
                // vertically.
                page.layout(Math.min(x, x + maxX) - toInt(pageItem.property[3]), Math.min(y, y + maxY) - toInt(pageItem.property[3]), Math.max(x, (maxX + x)) + toInt(pageItem.property[3]), Math.max(y, (y + maxY)) + toInt(pageItem.property[3]));
                break;
            case TEXT:
                if (pageItem.property[3] == null || pageItem.property[4] == null
                        || pageItem.property[5] == null || pageItem.property[6] == null
                        || pageItem.property[7] == null || pageItem.property[8] == null
                        || pageItem.property[9] == null || pageItem.property[10] == null
                        || pageItem.property[11] == null) {
                    return;
                }
                // A width under 45 is replaced by 250 and the height gets 100 added, so the view
                // is larger than the stored size; slot 6 holds the text.
                int sprW = toInt(pageItem.property[3]);
                sprW = sprW < 45 ? 250 : sprW;
                int sprH = toInt(pageItem.property[4]) + 100;
                String addText = (String) pageItem.property[6];

                e = new ShapeSnapshot(x, y, page.tag, sprW, sprH, toInt(pageItem.property[5]), addText, (String) (pageItem.property[7]), toInt(pageItem.property[8]), toBoolean(pageItem.property[9]), toBoolean(pageItem.property[10]), toBoolean(pageItem.property[11]));

                page.layout(Math.min(e.x, (e.x + sprW)), Math.min(e.y, (e.y + sprH)), Math.max(e.x, (sprW + e.x)), Math.max(e.y, (sprH + e.y)));
                break;
            case IMAGE:
                try {
                    // Slots 6 and 7 are not required for images. Any exception while building is
                    // logged only when Connection.DEBUG is set, and it leaves e null.
                    if (pageItem.property[3] == null || pageItem.property[4] == null
                            || pageItem.property[5] == null || pageItem.property[8] == null) {
                        return;
                    }
                    e = new ImageElement(x, y, page.tag, toInt(pageItem.property[3]), toInt(pageItem.property[4]), (String) pageItem.property[5], toInt(pageItem.property[8]));
                    page.layout(e.x, e.y, e.x + e.width, e.y + e.height);
                } catch (Exception ex) {
                    if (Connection.DEBUG) {
                        Log.d("sessionroommodule", String.valueOf(ex.getMessage()));
                    }
                }
                break;

            // An unknown type code leaves e null, so the view is only made visible.
            default:
                break;
        }

        // The element is applied, the canvas redrawn and the view passed to Utils only when an
        // element was built; every early return above skips this.
        if (e != null) {
            page.setShape(e);
            whiteboard.invalidate();
            utils.updateWhiteboardItem(whiteboard, page);
        }
    }
}

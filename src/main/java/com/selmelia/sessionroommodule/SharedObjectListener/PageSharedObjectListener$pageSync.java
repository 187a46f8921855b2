/*
 * Walks a list of shared-object changes and mirrors whiteboard items into the listener's pageItems
 * list and the canvas views. A change keyed by a whole number names an item and carries its shape
 * type; the changes keyed "<id>.<n>" that follow fill slot n of that item's property array.
 * Parsing runs on the calling thread and advances the cursor kept in listener.index. The view work
 * for each item is posted to the main looper, which creates or finds the ShapeView and then calls
 * ReflashPageItem with the stored record. A change of kind 0 posts removal of every view from the
 * canvas.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import android.os.Handler;
import android.os.Looper;

import com.stream.client.core.net.SharedObjectChange;
import com.selmelia.shape.view.ShapeView;

import java.util.List;

class PageSharedObjectListener$pageSync implements Runnable {
    final PageSharedObjectListener listener;
    List<SharedObjectChange> changeList;

    public PageSharedObjectListener$pageSync(PageSharedObjectListener listener, List changeList) {
        this.listener = listener;
        this.changeList = changeList;
    }

    @Override
    public void run() {

        // The cursor lives on the listener, so this outer loop and both inner loops below advance
        // one shared position; it restarts at zero on each run.
        listener.index = 0;
        while (listener.index < changeList.size()) {
            SharedObjectChange lc = changeList.get(listener.index);

            if (lc.kind == 2) {
                final PageSharedObjectListener$whiteboardObj obj = new PageSharedObjectListener$whiteboardObj(listener);
                boolean isNewChild = false;
                int whiteboardObjIndex = -1;

                // "<id>" entry: a whiteboard item with its shape type, followed by its "<id>.<n>" properties
                if (listener.isInteger(lc.id)) {
                    if (listener.whiteboard.hasChildById(lc.id)) {
                        obj.id = lc.id;
                        // The value of a whole-number entry is the shape type code, which
                        // ReflashPageItem later switches on, for example "2" for a rectangle.
                        obj.shapeType = (String) lc.value;
                        for (int i = 0; i < listener.pageItems.size(); i++) {
                            if (listener.pageItems.get(i).id.equals(obj.id)) {
                                listener.pageItems.get(i).shapeType = obj.shapeType;
                                // If the canvas has the view but pageItems holds no record with
                                // this id, the index stays -1 and the property writes below are
                                // skipped.
                                whiteboardObjIndex = i;
                                isNewChild = false;
                                break;
                            }
                        }
                    } else {
                        obj.id = lc.id;
                        obj.shapeType = (String) lc.value;
                        // The new record is added before its properties are read, so the writes
                        // below reach this same object through whiteboardObjIndex.
                        listener.pageItems.add(obj);
                        whiteboardObjIndex = listener.pageItems.size() - 1;
                        isNewChild = true;
                    }
                    // The "<id>" entry may be the last entry in the list; then no properties follow.
                    listener.index++;
                    if (listener.index < changeList.size()) lc = changeList.get(listener.index);
                    // Takes in the following "<id>.<n>" entries whose key begins with this id. It
                    // stops at the next whole-number key, at the end of the list, or at a key
                    // shorter than the id.
                    while (listener.index < changeList.size() && lc.id.startsWith(obj.id) && !(listener.isInteger(changeList.get(listener.index).id))) {
                        int dotIndex = lc.id.indexOf(".");
                        // For example, key "5.3" gives slot 3; a slot outside 0..11 is dropped
                        // because the property array has twelve entries.
                        dotIndex = Integer.parseInt(lc.id.substring(dotIndex + 1));
                        if (whiteboardObjIndex != -1 && dotIndex >= 0
                                && dotIndex < listener.pageItems.get(whiteboardObjIndex).property.length)
                            listener.pageItems.get(whiteboardObjIndex).property[dotIndex] = lc.value;
                        listener.index++;
                        if (listener.index >= changeList.size()) {
                            break;
                        }
                        lc = changeList.get(listener.index);
                        if (lc.id.length() < obj.id.length()) {
                            break;
                        }
                    }
                }
                // "<id>.<n>" entry: property n of a known item
                else if (listener.isDouble(lc.id)) {
                    int dotIndex = lc.id.indexOf(".");
                    String _id = lc.id.substring(0, dotIndex);
                    // There is no break, so if several records share the id, the last one found is
                    // used.
                    for (int i = 0; i < listener.pageItems.size(); i++) {
                        if (listener.pageItems.get(i).id.equals(_id)) {
                            whiteboardObjIndex = i;
                            obj.id = _id;
                            obj.shapeType = listener.pageItems.get(i).shapeType;
                        }
                    }
                    while (lc.id.substring(0, obj.id.length()).equals(obj.id) && !(listener.isInteger(changeList.get(listener.index).id))) {
                        int dotIndex2 = lc.id.indexOf(".");
                        dotIndex2 = Integer.parseInt(lc.id.substring(dotIndex2 + 1));
                        if (whiteboardObjIndex != -1 && dotIndex2 >= 0
                                && dotIndex2 < listener.pageItems.get(whiteboardObjIndex).property.length)
                            listener.pageItems.get(whiteboardObjIndex).property[dotIndex2] = lc.value;
                        listener.index++;
                        if (listener.index >= changeList.size()) {
                            break;
                        }
                        lc = changeList.get(listener.index);
                        if (lc.id.length() < obj.id.length()) {
                            break;
                        }
                    }
                }
                // The posted runnable reads pageItems when it runs on the main thread, not now, so
                // it sees whatever the record holds at that time.
                final boolean finalIsNewChild = isNewChild;
                final int finalPageItemIndex = whiteboardObjIndex;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ShapeView pageItem;
                            if (finalIsNewChild) {
                                pageItem = new ShapeView(listener.whiteboard.getContext(), listener.whiteboard.listener, listener.whiteboardHandler);
                                pageItem.tag = obj.id;
                                pageItem.type = obj.shapeType;
                                int nearIndex = 0;
                                // Finds the last child whose numeric tag is below the new tag, and
                                // the view is inserted after it: with child tags 1, 3 and 7 and
                                // new tag 5, nearIndex ends at 1 and the view goes to position 2.
                                // If no tag is smaller, nearIndex stays 0 and the view goes to
                                // position 1.
                                for (int ix = 0; ix < listener.whiteboard.getChildCount(); ix++) {
                                    nearIndex = Integer.parseInt(pageItem.tag) > Integer.parseInt(((ShapeView) listener.whiteboard.getChildAt(ix)).tag) ? ix :
                                            nearIndex;
                                }
                                // With no children the count is 0, so the view is appended.
                                if (nearIndex < listener.whiteboard.getChildCount()) {
                                    listener.whiteboard.addView(pageItem, nearIndex + 1);
                                } else {
                                    listener.whiteboard.addView(pageItem);
                                }
                            } else {
                                pageItem = (ShapeView) listener.whiteboard.findChildById(obj.id);
                                pageItem.tag = obj.id;
                                pageItem.type = obj.shapeType;
                            }
                            // With finalPageItemIndex -1 this get throws; that and any other
                            // exception here are caught and ignored, leaving the view unrefreshed.
                            listener.ReflashPageItem(obj.id, listener.pageItems.get(finalPageItemIndex));
                        } catch (Exception e) {
                        }
                    }
                });

            } else if (lc.kind == 0) // clear: remove all items
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the views are removed; pageItems keeps its records.
                        listener.whiteboard.removeAllViews();
                    }
                });
                listener.index++;
            } else {
                // Entries of any other kind are stepped over without effect.
                listener.index++;
            }
        }

        // Sets the interrupt flag of the thread that ran this method once the whole list has been
        // consumed.
        Thread.currentThread().interrupt();
    }
}

/*
 * Keeps a per-page model of whiteboard shapes and mirrors it onto a canvas view. Remote changes
 * come in through pageSync as keyed values. They are folded into whiteboardObj records on the
 * current Page, and updatePage then posts main-thread work that finds or creates a ShapeView per
 * record. ReflashPageItem turns each record's property slots into a concrete element and a layout.
 * Local edits flow the other way: listener callbacks, deletes, undo and clears are forwarded to
 * PagesSharedObjectListener.shapeDrawExecutor. The isNeedClearPage flag is shared between the sync
 * path and the posted tasks, and the page array only ever grows.
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.stream.client.core.net.SharedObjectChange;
import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.focus.ShapeEventListener;
import com.selmelia.focus.ZoomLayout;
import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.FreehandShape;
import com.selmelia.shape.view.ImageElement;
import com.selmelia.shape.view.LineElement;
import com.selmelia.shape.view.OvalElement;
import com.selmelia.shape.view.RectangleShape;
import com.selmelia.shape.view.ShapeSnapshot;
import com.selmelia.shape.view.ShapeView;
import com.selmelia.shape.view.TriangleShape;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own ShapeEventListener, so shape views it creates report edits back to createShape
 * and updateShape here.
 */
public class WhiteboardHandler implements ShapeEventListener {

    /**
     * Shape type codes held in whiteboardObj.shapeType and in slot 1 of a split key.
     * getWhiteboardObj and ReflashPageItem switch on them, and FREEHAND and MARKER share one
     * drawing path.
     */
    public static final String LINE = "1";
    public static final String RECTANGLE = "2";
    public static final String CIRCLE = "3";
    public static final String TRIANGLE = "4";
    public static final String FREEHAND = "6";
    public static final String TEXT = "7";
    public static final String IMAGE = "10";
    public static final String MARKER = "11";

    /**
     * Index into pages used by readItem, pageSync, addChild and createShapeByClient. setPageNum
     * and setCurrentPageNum grow pages so this index stays in range.
     */
    public int currentPageNum;
    ShapeCanvasView whiteboard;
    public Page[] pages;
    public int pageIndex;
    public boolean isPlayback;
    public Map<String, Integer> pageNumArray = null;
    /**
     * Set by clearWhiteboard and clearPages. pageSync reads it to empty the current page list, and
     * the first posted task from reDrawPage, updatePage or addChild removes every view and resets
     * it.
     */
    boolean isNeedClearPage = false;
    /**
     * Static, so it is shared by every handler instance; updatePage sets it true only after its
     * main-thread pass has finished.
     */
    public static boolean isUpdateFinish = true;
    /**
     * Set to this in the ZoomLayout constructor and handed to every ShapeView built by the posted
     * tasks.
     */
    ShapeEventListener wbEventInterface;
    private Utils utils = new Utils();
    /**
     * Page count used by clearPages and addChildAtPage; setNumOfPage sets it and extendArraySize
     * raises it when the array grows.
     */
    private int numOfPage;
    /** Layout shown while the room is disconnected. */
    public View offWaitLayout;
    /**
     * Leaves whiteboard null, so setWhiteBoard must be called before any method that touches
     * views.
     */
    public WhiteboardHandler(){}

    /**
     * Draws into the layout's drawArea and registers this handler for its whiteboard events.
     */
    public WhiteboardHandler(ZoomLayout zoomobj){
        whiteboard=zoomobj.drawArea;
        wbEventInterface=this;
        zoomobj.setWBEventInterface(this);
    }

    /**
     * Binds the element to its view first, then asks the executor to publish the new shape with
     * both.
     */
    @Override
    public void createShape(ShapeView shapeView, ElementBase shape) {
        shapeView.shape = shape;
        PagesSharedObjectListener.shapeDrawExecutor.createShape(shape, shapeView);
    }

    /**
     * Publishes only the view's tag and the element's property maps; the local page model is not
     * changed here.
     */
    @Override
    public void updateShape(ShapeView shapeView, ElementBase shape) {
        shapeView.shape = shape;
        PagesSharedObjectListener.shapeDrawExecutor.updateShape(shapeView.tag, shape.toPropertyMaps());
    }

    /**
     * Only forwards the id; neither the page list nor the views are touched here.
     */
    public void deleteShape(String id) {
        PagesSharedObjectListener.shapeDrawExecutor.deleteShape(id);
    }

    /**
     * Does nothing unless the canvas reports an editable selection and the whiteboard is enabled.
     */
    public void globalUndo() {
        if (whiteboard.hasEditableSelection() && Connection.isEnableWB)
            PagesSharedObjectListener.shapeDrawExecutor.globalUndo();
    }

    /**
     * Sends delete requests through Page.clearShpaes for the current page; images are kept and the
     * local list is left as is.
     */
    public void clearShapes() {
        if (Connection.isEnableWB)
            pages[currentPageNum].clearShpaes();
    }


    public void setWhiteBoard(ShapeCanvasView WhiteBoard){
        whiteboard=WhiteBoard;
    }

    /**
     * Only raises the clear flag; views are removed when the next posted task runs.
     */
    public void clearWhiteboard(){
        isNeedClearPage=true;
    }

    /**
     * The first call allocates n empty pages. Later calls only grow the array through
     * extendArraySize, so a smaller n leaves the existing pages in place.
     */
    public void setNumOfPage(int n){
        numOfPage=n;
        if(pages==null){
            pages=new Page[n];
            for(int i=0;i<n;i++){
                pages[i]=new Page(i);
            }
        }else{
            extendArraySize(n);
        }
    }

    /**
     * Empties every page list below numOfPage and raises the clear flag so the views go on the
     * next posted task.
     */
    public void clearPages(){
        for(int i=0;i<numOfPage;i++){
            if(pages != null && pages[i].items!= null)
                pages[i].items.clear();
        }
        isNeedClearPage=true;
    }

    /**
     * Grows the model so index n exists. For example, n = 4 with two pages extends the array to
     * five.
     */
    public void setPageNum(int n){
        currentPageNum=n;
        if(pages==null){
            setNumOfPage(n + 1);
        }else if(n>=pages.length){
            extendArraySize(n + 1);
        }
    }

    /**
     * Same growth as setPageNum, but also queues the stored shapes of page n for display.
     */
    public void setCurrentPageNum(int n){
        currentPageNum=n;
        if(pages==null){
            setNumOfPage(n + 1);
        }else if(n>=pages.length){
            extendArraySize(n + 1);
        }

        // Every stored shape except id "0" is queued for addChild. Each call adds the object to the
        // same list on the main thread only if the list lacks it, so the list does not grow.
        for(int i=0;i<pages[n].items.size();i++){
            whiteboardObj shapeProperty=pages[n].items.get(i);
            if(!shapeProperty.id.equals("0")){
                addChild(shapeProperty.id,shapeProperty.shapeType,shapeProperty);
            }
        }
    }

    /**
     * Builds a view for a shape drawn locally and appends a placeholder record with id "-1" to the
     * current page. It remembers where both landed so callers can find them through the two
     * getters.
     */
    public ShapeView createShapeByClient(String type){
        whiteboardObj shapeProperty;
        final ShapeView shapeView=new ShapeView(whiteboard.getContext(),whiteboard.listener,this);
        shapeView.type=type;
        whiteboard.addView(shapeView);
        // The view was just appended, so its index is the last child position.
        indexOfClientImageView=whiteboard.getChildCount()-1;
        shapeProperty = new whiteboardObj("-1",type);
        pages[currentPageNum].items.add(shapeProperty);
        indexOfClientItem=pages[currentPageNum].items.size()-1;
        return shapeView;
    }
    /**
     * Positions recorded by the latest createShapeByClient call; they go stale once children or
     * items are inserted or removed elsewhere.
     */
    private int indexOfClientItem,indexOfClientImageView;
    public int getIndexOfClientItem(){
        return indexOfClientItem;
    }
    public int getIndexOfClientImageView(){
        return indexOfClientImageView;
    }

    /**
     * Linear search of the current page by id that skips records with a null id. It returns null
     * when the page index is past the array or the list is missing.
     */
    public whiteboardObj readItem(String itemId){
        if(currentPageNum>=pages.length)return null;
        if(pages[currentPageNum].items == null) return null;
        for(int i=0;i< pages[currentPageNum].items.size();i++){
            if(pages[currentPageNum].items.get(i).id == null) continue;
            if(pages[currentPageNum].items.get(i).id.equals(itemId)){
                return pages[currentPageNum].items.get(i);
            }
        }
        return null;
    }

    /**
     * Same search as readItem but returns the list position, or -1 when absent. It does no
     * page-range check, so currentPageNum must already be valid.
     */
    public int readItemPos(String itemId){
        for(int i=0; i< pages[currentPageNum].items.size();i++){
            if(pages[currentPageNum].items.get(i).id == null) continue;
            if(pages[currentPageNum].items.get(i).id.equals(itemId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Folds a batch of shared-object changes into the current page, then posts one updatePage
     * pass. Records made or touched here carry isNeedUpdate, so that pass redraws only them.
     */
    public void pageSync(List<SharedObjectChange> items) {
        // The flag is not reset here; it stays set so the posted updatePage also removes the old
        // views before drawing.
        if(isNeedClearPage&&currentPageNum<pages.length && pages[currentPageNum] != null){
            pages[currentPageNum].items.clear();
        }
       if(currentPageNum<pages.length){
            for(int i=0;i<items.size();i++){
                SharedObjectChange item=items.get(i);
                // Only changes whose kind is 2 are applied; all others are skipped.
                if(items.get(i).kind == 2) {
                    // A key that parses as an int names a shape, and its value is the type code. A
                    // new record takes the value as text, while an existing one has its type
                    // replaced and is marked for update.
                    if(isInteger(items.get(i).id)){
                        whiteboardObj shapeProperty=readItem(item.id);
                        if (shapeProperty==null){
                            shapeProperty=new whiteboardObj(""+item.id,""+item.value);
                            pages[currentPageNum].items.add(shapeProperty);
                        } else {
                            shapeProperty.shapeType=(String)item.value;
                            shapeProperty.isNeedUpdate = true;
                            pages[currentPageNum].items.set(readItemPos(shapeProperty.id),shapeProperty);
                        }
                    }else if(isDouble(items.get(i).id)){
                        // key form "<shapeId>.<propertyIndex>"
                        int propertyPos=items.get(i).id.indexOf(".");
                        // For example, key "15.3" with value 40 gives shapeId "15" and
                        // propertyIndex 3, so slot 3 of shape 15 becomes 40.
                        String shapeId=items.get(i).id.substring(0,propertyPos);
                        int propertyIndex=Integer.parseInt(items.get(i).id.substring(propertyPos + 1));
                        whiteboardObj shapeProperty=readItem(shapeId);
                        if(shapeProperty==null){
                            shapeProperty=new whiteboardObj();
                            shapeProperty.id=shapeId;
                            // Indexes outside the 12 slots are ignored. A new record is still
                            // added without them, and an existing one is left unmarked.
                            if(propertyIndex>=0 && propertyIndex<shapeProperty.property.length) {
                                shapeProperty.property[propertyIndex]=item.value;
                            }
                            pages[currentPageNum].items.add(shapeProperty);
                        }else{
                            if(propertyIndex>=0 && propertyIndex< shapeProperty.property.length) {
                                shapeProperty.property[propertyIndex] = item.value;
                                shapeProperty.isNeedUpdate=true;
                                pages[currentPageNum].items.set(readItemPos(shapeProperty.id), shapeProperty);
                            }
                        }
                    }
                }
            }
            // Posted to the main thread, so views change only after this method has returned.
            updatePage(currentPageNum);
        }
    }

    /**
     * Builds a record from a key split into parts: slot 1 of the array is the type, slot 2 is x
     * and the last element is the id. The remaining slots are copied only when the array is long
     * enough for that type; otherwise just x and the id are set.
     */
    public whiteboardObj getWhiteboardObj(String[] arr_key){
        whiteboardObj shapeProperty = new whiteboardObj();
        if(arr_key.length>=3) {
            shapeProperty.id = arr_key[arr_key.length-1];
            shapeProperty.shapeType = arr_key[1];
            // Slot 2 of the property array mirrors the id.
            shapeProperty.property[2] = shapeProperty.id;
            switch (shapeProperty.shapeType) {
                case RECTANGLE:
                case LINE:
                case CIRCLE:
                    shapeProperty.property[0] = arr_key[2];
                    // Needs at least nine parts to fill y and slots 3 to 7; shorter arrays leave
                    // those slots null, and ReflashPageItem then skips the shape.
                    if (arr_key.length >= 9) {
                        shapeProperty.property[1] = arr_key[3];
                        shapeProperty.property[3] = arr_key[4];
                        shapeProperty.property[4] = arr_key[5];
                        shapeProperty.property[5] = arr_key[6];
                        shapeProperty.property[6] = arr_key[7];
                        shapeProperty.property[7] = arr_key[8];
                    }
                    break;
                case TRIANGLE:
                    shapeProperty.property[0] = arr_key[2];
                    if (arr_key.length >= 10) {
                        shapeProperty.property[1] = arr_key[3];
                        shapeProperty.property[3] = arr_key[4];
                        shapeProperty.property[4] = arr_key[5];
                        shapeProperty.property[5] = arr_key[6];
                        shapeProperty.property[6] = arr_key[7];
                        shapeProperty.property[7] = arr_key[8];
                        shapeProperty.property[8] = arr_key[9];
                    }
                    break;
                case TEXT:
                    shapeProperty.property[0] = arr_key[2];
                    if (arr_key.length >= 13) {
                        shapeProperty.property[1] = arr_key[3];
                        shapeProperty.property[3] = arr_key[4];
                        shapeProperty.property[4] = arr_key[5];
                        shapeProperty.property[5] = arr_key[6];
                        shapeProperty.property[6] = arr_key[7];
                        shapeProperty.property[7] = arr_key[8];
                        shapeProperty.property[8] = arr_key[9];
                        shapeProperty.property[9]= arr_key[10];
                        shapeProperty.property[10]= arr_key[11];
                        shapeProperty.property[11]= arr_key[12];
                    }
                    break;
                case IMAGE:
                    shapeProperty.property[0] = arr_key[2];
                    // Part 8 goes to slot 5, which ReflashPageItem reads as the image source,
                    // while parts 6 and 7 keep slots 6 and 7. Slot 8 is set to 0.
                    if (arr_key.length >= 8) {
                        shapeProperty.property[1] = arr_key[3];
                        shapeProperty.property[3] = arr_key[4];
                        shapeProperty.property[4] = arr_key[5];
                        shapeProperty.property[5] = arr_key[8];
                        shapeProperty.property[6] = arr_key[6];
                        shapeProperty.property[7] = arr_key[7];
                        shapeProperty.property[8] = 0;
                    }
                    break;

                case MARKER:
                case FREEHAND:
                    shapeProperty.property[0] = arr_key[2];
                    if (arr_key.length >= 10) {
                        shapeProperty.property[1] = arr_key[3];
                        shapeProperty.property[3] = arr_key[6];
                        shapeProperty.property[4] = arr_key[7];
                        // The point list starts with one {0,0} entry, and each parsed point is
                        // inserted just before it, so that entry always stays last.
                        ArrayList<Map> freeHandEndPoints = new ArrayList();
                        Map<String, Object> points = new HashMap<>();
                        points.put("x", 0);
                        points.put("y", 0);
                        freeHandEndPoints.add(points);

                        // Parts from index 8 up to, but not including, the final id are read as
                        // "x,y" pairs; entries that do not split into exactly two are dropped.
                        for (int i = 8; i < arr_key.length - 1; i++) {
                            String[] temp_end_point = arr_key[i].split(",");
                            if (temp_end_point.length == 2) {
                                Map<String, Object> temp_points = new HashMap<>();
                                temp_points.put("x", temp_end_point[0]);
                                temp_points.put("y", temp_end_point[1]);
                                // Trace: with points at parts 8 and 9, the list goes [{0,0}], then
                                // [p8,{0,0}], then [p8,p9,{0,0}], so the input order is kept.
                                freeHandEndPoints.add(freeHandEndPoints.size() - 1, temp_points);
                            }
                        }
                        shapeProperty.property[5] = freeHandEndPoints;
                    }
                    break;

            }
        }
        return shapeProperty;
    }

    /**
     * Stores a record on any page, growing the array if needed, after dropping entries with the
     * same id; it changes no views.
     */
    public void addChildAtPage(final whiteboardObj shapeProperty,final int toPageNum){
        if(toPageNum>=numOfPage){
            extendArraySize(toPageNum + 1);
        }

        for(int i=0;i<pages[toPageNum].items.size();i++){
            if(pages[toPageNum].items.get(i).id.equals(shapeProperty.id))
                pages[toPageNum].items.remove(i);
        }
        pages[toPageNum].items.add(shapeProperty);
    }

    /**
     * Removes only the first record with that id from the given page's list; views are not
     * touched.
     */
    public void removeChildAtPage(String shapeId,final int fromPageNum){
        for(int i=0;i<pages[fromPageNum].items.size();i++){
            if(pages[fromPageNum].items.get(i).id.equals(shapeId)) {
                pages[fromPageNum].items.remove(i);
                break;
            }
        }
    }


    /**
     * Rebuilds a page on the main thread. It adds a fresh view for every stored record without
     * looking for an existing one, so the board should be empty or the clear flag set first.
     */
    public void reDrawPage(final int pageNum){
        android.os.Handler scheduledCall = new android.os.Handler(Looper.getMainLooper());
        scheduledCall.post(new Runnable() {
            @Override
            public void run() {
                if(isNeedClearPage){
                    whiteboard.removeAllViews();
                    isNeedClearPage=false;
                }
                if(pages[pageNum].items==null){
                }else{
                    for(int i = 0; i< pages[pageNum].items.size(); i++){
                        whiteboardObj shapeProperty = pages[pageNum].items.get(i);
                        // Resetting the flag keeps a later updatePage from drawing these records
                        // again.
                        shapeProperty.isNeedUpdate = false;
                        pages[pageNum].items.set(i, shapeProperty);
                        final ShapeView shapeView=new ShapeView(whiteboard.getContext(),whiteboard.listener,wbEventInterface);
                        shapeView.tag=shapeProperty.id;
                        shapeView.type=shapeProperty.shapeType;
                        whiteboard.addView(shapeView);
                        ReflashPageItem(shapeProperty.id, shapeProperty);
                    }
                }
            }
        });
    }

    /**
     * Main-thread pass over one page that redraws only records marked isNeedUpdate. It reuses the
     * matching view when one exists and otherwise appends a new one.
     */
    public void updatePage(final int pageNum){
        android.os.Handler scheduledCall = new android.os.Handler(Looper.getMainLooper());
        scheduledCall.post(new Runnable() {
            @Override
            public void run() {
                if(isNeedClearPage){
                    whiteboard.removeAllViews();
                    isNeedClearPage=false;
                }
                if(pages[pageNum].items==null){
                }else{
                    for(int i = 0; i< pages[pageNum].items.size(); i++){
                        whiteboardObj shapeProperty = pages[pageNum].items.get(i);
                        if(shapeProperty.isNeedUpdate){
                            shapeProperty.isNeedUpdate = false;
                            pages[pageNum].items.set(i, shapeProperty);
                            // The lookup is by id, so a record keeps the same view across updates.
                            final ShapeView shapeView=(ShapeView) whiteboard.findChildById(shapeProperty.id);
                            if(shapeView==null){
                                final ShapeView newChild=new ShapeView(whiteboard.getContext(),whiteboard.listener,wbEventInterface);
                                newChild.tag=shapeProperty.id;
                                newChild.type=shapeProperty.shapeType;
                                whiteboard.addView(newChild);
                            }
                            ReflashPageItem(shapeProperty.id, shapeProperty);
                        }
                    }
                }
                // Reached on every run of the task, including when the page list is null.
                isUpdateFinish = true;
            }
        });

    }

    /**
     * Shows one shape on the current page on the main thread. If a view with that id already
     * exists, the first record with that id is dropped from the list. Otherwise a new view is
     * inserted in numeric id order. In both cases the given record is then stored and drawn.
     */
    public void addChild(final String shapeId, final String shapeType, final whiteboardObj shapeProperty){
        android.os.Handler scheduledCall = new android.os.Handler(Looper.getMainLooper());
        scheduledCall.post(new Runnable() {
            @Override
            public void run() {
                if(isNeedClearPage){
                    whiteboard.removeAllViews();
                    isNeedClearPage=false;
                }
                if(whiteboard.hasChildById(shapeId)){
                    for(int i=0;i<pages[currentPageNum].items.size();i++){
                        if(pages[currentPageNum].items.get(i).id.equals(shapeId)) {
                            pages[currentPageNum].items.remove(i);
                            break;
                        }
                    }
                }else{
                    final ShapeView newChild=new ShapeView(whiteboard.getContext(),whiteboard.listener,wbEventInterface);
                    newChild.tag=shapeId;
                    newChild.type=shapeType;
                    // insert after the last child with a smaller id
                    int pos=0;
                    // Child tags and the new id must parse as integers. For example, with tags 3,
                    // 5, 9 and new id 7, pos ends at 1 and the view goes to index 2, between 5 and
                    // 9. If no tag is smaller, pos stays 0 and the view goes after the first
                    // child.
                    for(int i=0;i<whiteboard.getChildCount();i++){
                        int lastId=Integer.parseInt(newChild.tag);
                        int thisId=Integer.parseInt(((ShapeView)whiteboard.getChildAt(i)).tag);
                        if(lastId>thisId)pos=i;
                    }
                    // On an empty board pos is 0 and equals the child count, so the view is simply
                    // appended.
                    if(pos<whiteboard.getChildCount()) {
                        whiteboard.addView(newChild,pos+1);
                    }else {
                        whiteboard.addView(newChild);
                    }
                }
                // whiteboardObj does not override equals, so this check is by identity and only
                // blocks adding the same object twice.
                if(!pages[currentPageNum].items.contains(shapeProperty))
                    pages[currentPageNum].items.add(shapeProperty);
                ReflashPageItem(shapeId, shapeProperty);
            }
        });
    }

    /**
     * Removes only the view, on the main thread; the page list is left as is.
     */
    public void removeChild(final String shapeId){
        android.os.Handler scheduledCall = new android.os.Handler(Looper.getMainLooper());
        scheduledCall.post(new Runnable() {
            @Override
            public void run() {
                whiteboard.removeChildById(shapeId);
            }
        });
    }

    /**
     * Turns a record's property slots into an element and lays out its view. It must run on the
     * main thread with a view for the id already on the board. Without a type, x or y the view is
     * hidden. If any slot the type needs is null, the method returns and the view keeps its old
     * shape.
     */
    public void ReflashPageItem(final String shapeId , final whiteboardObj shapeProperty){
        ElementBase newShape=null;
        final ShapeView shapeView=(ShapeView) whiteboard.findChildById(shapeId);
        String shapeType=shapeProperty.shapeType;

        if (shapeType != null && shapeProperty.property[0]!=null && shapeProperty.property[1]!= null) {

            shapeView.setVisibility(View.VISIBLE);

            // Slots 0 and 1 are x and y; toInt truncates fractional values.
            int x = toInt(shapeProperty.property[0]);
            int y = toInt(shapeProperty.property[1]);
            // Any child with id "-2000" is hidden whenever a shape with a position is refreshed.
            if (whiteboard.hasChildById("-2000"))
                whiteboard.findChildById("-2000").setVisibility(ShapeView.INVISIBLE);

            switch (shapeType) {
                case LINE:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null 
                            && shapeProperty.property[5] != null && shapeProperty.property[6] != null
                            && shapeProperty.property[7] != null) {
                        // Slots 3 and 4 are offsets from the start point, so the end point is (x +
                        // slot3, y + slot4); slots 5 and 6 are passed on as they are.
                        newShape = new LineElement(x, y, shapeView.tag, toInt(shapeProperty.property[3]) + x, toInt(shapeProperty.property[4]) + y, toInt(shapeProperty.property[5]), toInt(shapeProperty.property[6]));
                    } else {
                        return;
                    }
                    // The bounds use min and max so negative extents still work. For example, x =
                    // 10 and width = -30 give left -20 and right 10 + strokeWidth + 1.
                    shapeView.layout(Math.min(newShape.x, (newShape.x + newShape.width)), Math.min(newShape.y,
                            (newShape.y + newShape.height)), Math.max(newShape.x, (newShape.x + newShape.width)) + newShape.strokeWidth + 1, Math.max(newShape.y, (newShape.y + newShape.height)) + newShape.strokeWidth + 1);
                    break;
                case RECTANGLE:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null
                            && shapeProperty.property[5] != null && shapeProperty.property[6] != null
                            && shapeProperty.property[7] != null) {
                        newShape = new RectangleShape(x, y, shapeView.tag, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]),
                                toInt(shapeProperty.property[5]), toInt(shapeProperty.property[6]), toInt(shapeProperty.property[7]));
                    } else {
                        return;
                    }
                    shapeView.layout(Math.min(newShape.x, (newShape.x + newShape.width)), Math.min(newShape.y,
                            (newShape.y + newShape.height)), Math.max(newShape.x, (newShape.x + newShape.width)) + newShape.strokeWidth, Math.max(newShape.y, (newShape.y + newShape.height)) + newShape.strokeWidth);
                    break;
                case CIRCLE:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null
                            && shapeProperty.property[5] != null && shapeProperty.property[6] != null
                            && shapeProperty.property[7] != null) {
                        newShape = new OvalElement(x, y, shapeView.tag, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]),
                                toInt(shapeProperty.property[5]), toInt(shapeProperty.property[6]), toInt(shapeProperty.property[7]));
                    } else {
                        return;
                    }
                    shapeView.layout(Math.min(newShape.x, (newShape.x + newShape.width)), Math.min(newShape.y,
                            (newShape.y + newShape.height)), Math.max(newShape.x, (newShape.x + newShape.width)) + newShape.strokeWidth, Math.max(newShape.y, (newShape.y + newShape.height)) + newShape.strokeWidth);
                    break;
                case TRIANGLE:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null && shapeProperty.property[5] != null
                            && shapeProperty.property[6] != null && shapeProperty.property[7] != null && shapeProperty.property[8] != null) {
                        newShape = new TriangleShape(x, y, shapeView.tag, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]),
                                toInt(shapeProperty.property[5]), toInt(shapeProperty.property[6]), toInt(shapeProperty.property[7]), toInt(shapeProperty.property[8]));
                    } else {
                        return;
                    }
                    shapeView.layout(Math.min(newShape.x, (newShape.x + newShape.width)), Math.min(newShape.y,
                            (newShape.y + newShape.height)), Math.max(newShape.x, (newShape.x + newShape.width)) + newShape.strokeWidth, Math.max(newShape.y, (newShape.y + newShape.height)) + newShape.strokeWidth);
                    whiteboard.invalidate();
                    break;
                case TEXT:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null && shapeProperty.property[5] != null
                            && shapeProperty.property[6] != null && shapeProperty.property[7] != null && shapeProperty.property[8] != null &&
                            shapeProperty.property[9] != null && shapeProperty.property[10] != null && shapeProperty.property[11] != null) {

                        // clamp the text box size
                        int height = toInt(shapeProperty.property[4]);
                        int width = toInt(shapeProperty.property[3]);
                        // Clamps the box size: a width of 30 becomes 250, and a width or height of
                        // 3000 becomes 2048. Heights below 45 are not raised.
                        if(width < 45) width = 250;
                        if(height > 2048) height = 2048;
                        if(width > 2048) width = 2048;

                        String typeFace=(String)shapeProperty.property[6];
                        newShape = new ShapeSnapshot(x, y, shapeView.tag, width, height,
                                toInt(shapeProperty.property[5]), typeFace, (String)shapeProperty.property[7], toInt(shapeProperty.property[8]),
                                toBoolean(shapeProperty.property[9]), toBoolean(shapeProperty.property[10]), toBoolean(shapeProperty.property[11]));
                        shapeView.layout(Math.min(newShape.x, (newShape.x + width)), Math.min(newShape.y,
                                (newShape.y + height)), Math.max(newShape.x, (newShape.x + width)), Math.max(newShape.y, (newShape.y + height)));
                    } else {
                        return;
                    }

                    break;
                case IMAGE:
                    try {
                        if (shapeProperty.property[3] != null && shapeProperty.property[4] != null && shapeProperty.property[5] != null
                                && shapeProperty.property[8] != null) {
                            String imageSrc = (String) shapeProperty.property[5];
                            if(Connection.DEBUG)Log.d("sessionroommodule",imageSrc);
                            // The image is built only in playback, when the source contains the
                            // session serial or "sticker/assets/", or when the room is none of the
                            // four listed types. Otherwise the method returns without setting a
                            // shape.
                            if(isPlayback || imageSrc.contains(Connection.sessionSn)|| imageSrc.contains("sticker/assets/")||
                                    !(Connection.roomType==TutorMeetConstants.ROOM_TYPE_NORMAL||Connection.roomType==TutorMeetConstants.ROOM_TYPE_WEBCAST1
                                            || Connection.roomType == TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION
                                            || Connection.roomType == TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION)){
                                newShape = new ImageElement(x, y, shapeView.tag, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]),
                                        (String) shapeProperty.property[5], toInt(shapeProperty.property[8]));
                                shapeView.layout(newShape.x, newShape.y, newShape.x + newShape.width, newShape.y + newShape.height);
                            }else{
                                return;
                            }
                        } else {
                            return;
                        }

                    } catch (Exception e) {
                        // Any failure while building the image is only logged in debug builds;
                        // newShape stays null, so no shape is set.
                        if(Connection.DEBUG)Log.d("sessionroommodule",String.valueOf(e.getMessage()));
                    }

                    break;
                case FREEHAND:
                case MARKER:
                    if (shapeProperty.property[3] != null && shapeProperty.property[4] != null && shapeProperty.property[5] != null) {
                        // The extent starts from slot 3 and grows to the largest point x and y in
                        // the slot 5 list, using the same toInt truncation.
                        int maxX=toInt(shapeProperty.property[3]);
                        int maxY=toInt(shapeProperty.property[3]);
                        try{
                            ArrayList<Map<String, Object>> endPoints = (ArrayList<Map<String, Object>>)shapeProperty.property[5];
                            for(int i=0;i<endPoints.size();i++){
                                if(toInt(endPoints.get(i).get("x")) > maxX){
                                    maxX = toInt(endPoints.get(i).get("x"));
                                }
                                if(toInt(endPoints.get(i).get("y")) > maxY){
                                    maxY = toInt(endPoints.get(i).get("y"));
                                }
                            }
                            if(shapeType.equals(FREEHAND)){
                                // The two types differ only in the last argument, 1 for FREEHAND
                                // and 0 for MARKER.
                                newShape = new FreehandShape(x, y, shapeView.tag, maxX, maxY, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]), (ArrayList<Map<String, Object>>) shapeProperty.property[5],1);
                            }else if(shapeType.equals(MARKER)){
                                newShape = new FreehandShape(x, y, shapeView.tag, maxX, maxY, toInt(shapeProperty.property[3]), toInt(shapeProperty.property[4]), (ArrayList<Map<String, Object>>) shapeProperty.property[5],0);
                            }
                            // Slot 3 is added to the right and bottom edges so the outer part of
                            // the stroke fits inside the view.
                            shapeView.layout(Math.min(x,x + maxX),Math.min(y,y + maxY),Math.max(x,x + maxX) + toInt(shapeProperty.property[3]),Math.max(y,y + maxY) + toInt(shapeProperty.property[3]));
                        } catch (Exception e) {
                            if(Connection.DEBUG)Log.d("sessionroommodule",String.valueOf(e.getMessage()));
                        }
                    }else {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // A null element here means the type was not matched or building it failed; the view
            // is then left visible with its previous shape.
            if (newShape != null) {
                shapeView.setShape(newShape);
                whiteboard.invalidate();
            }
        } else {
            shapeView.setVisibility(ShapeView.INVISIBLE);
        }
    }

    /**
     * Only grows. The new array is filled with empty pages, and the old pages are then copied over
     * the first slots. For example, going from 2 to 5 keeps pages 0 and 1 and adds empty pages 2
     * to 4.
     */
    public void extendArraySize(int n){
        if(pages.length<n){
            numOfPage=n;
            Page[] clone=null;
            clone=pages.clone();
            pages=new Page[numOfPage];
            for(int i=0;i<numOfPage;i++){
                pages[i]=new Page(i);
            }
            System.arraycopy(clone, 0, pages, 0, clone.length);
        }
    }
    /**
     * Parses the value's text as a double and truncates toward zero, so 12.7 gives 12 and -3.9
     * gives -3. A null or non-numeric value throws NumberFormatException.
     */
    public int toInt(Object obj){
        return Double.valueOf(Double.parseDouble(obj+"")).intValue();
    }
    public double toDouble(Object obj){
        return Double.parseDouble(obj+"");
    }
    /**
     * Boolean.valueOf on the text gives true only for "true" in any letter case; null and anything
     * else give false.
     */
    public boolean toBoolean(Object obj){
        return Boolean.valueOf(obj+"");
    }

    /**
     * Also accepts plain integers, which is why pageSync tests isInteger first so that only dotted
     * keys reach the property branch.
     */
    private boolean isDouble(String str){
        try{
            Double.parseDouble(str);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }
    private boolean isInteger(String str){
        try{
            Integer.parseInt(str);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Holds one page's shape records in list order; the board's drawing order comes from addChild,
     * not from this list.
     */
    public class Page {
        public ArrayList<whiteboardObj> items;
        public int pageNum;
        public String pageImageName;
        public int width;
        public int height;

        public Page(int pageNum){
            items=new ArrayList<>();
            this.pageNum=pageNum;
        }

        /**
         * Removes only the first record whose id matches.
         */
        public void removeShape(String shapeTag){
            for(int i=0;i<items.size();i++){
                if(items.get(i).id.equals(shapeTag)){
                    items.remove(i);
                    break;
                }
            }
        }

        /**
         * Sends a delete request for each record that has both an id and a type, skipping images;
         * the list itself is not changed here.
         */
        public void clearShpaes(){

            for(int i=0;i<items.size();i++){
                if(!TextUtils.isEmpty(items.get(i).id) && !TextUtils.isEmpty(items.get(i).shapeType) && !items.get(i).shapeType.equals(IMAGE))
                    PagesSharedObjectListener.shapeDrawExecutor.deleteShape(items.get(i).id);
            }
        }
    }

    /**
     * Pairs an event type code with the element it concerns.
     */
    public class WbEvent {
        final int EVENT_ADD;
        final int EVENT_DELETE;
        final int EVENT_UPDATE;

        int eventType;
        ElementBase wbItem;
        public WbEvent(int type, ElementBase item){
            EVENT_ADD=0;
            EVENT_DELETE=0;
            EVENT_UPDATE=0;
            eventType=type;
            wbItem=item;
        }
    }

    /**
     * One shape's synced state: its id, type code and property slots, plus a flag telling
     * updatePage to redraw it.
     */
    public class whiteboardObj {
        public String id;
        public String shapeType;
        /**
         * Twelve slots: 0 is x, 1 is y, 2 mirrors the id, and from 3 upward the meaning depends on
         * the type as read by ReflashPageItem. Indexes outside 0 to 11 are dropped by pageSync.
         */
        public Object[] property;
        /**
         * Starts true, so a new record is drawn by the next updatePage; reDrawPage and updatePage
         * clear it once drawn.
         */
        public boolean isNeedUpdate;

        /**
         * Leaves id and type null; pageSync sets the id right after creating one.
         */
        public whiteboardObj(){
            property=new Object[12];
            isNeedUpdate=true;
        }

        public whiteboardObj(String itemID, String itemShapeType){
            property=new Object[12];
            isNeedUpdate=true;
            id=itemID;
            shapeType=itemShapeType;
        }
    }
}

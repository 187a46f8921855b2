/*
 * A ViewGroup of ShapeView children on which touches draw new shapes, drag or grab existing ones,
 * and typing edits a text shape. dispatchTouchEvent picks one of four paths. With drawing enabled
 * and a drawing shape type, it builds an element from the down point and the finger and frames a
 * new child; type "100" goes to normal child dispatch. A busy grabber decides on down and up
 * whether a touch stays with the grabbed child; otherwise the gesture detector and touchState
 * track drags and pinches. Key events edit typedText on currentShape, and the keyboard tasks shift
 * and restore translationY around editing.
 */
package com.selmelia.focus;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.FreehandShape;
import com.selmelia.shape.view.LineElement;
import com.selmelia.shape.view.OvalElement;
import com.selmelia.shape.view.RectangleShape;
import com.selmelia.shape.view.ShapeController;
import com.selmelia.shape.view.ShapeSnapshot;
import com.selmelia.shape.view.ShapeView;
import com.selmelia.shape.view.TriangleShape;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * a layer to let user paint shape
 */

@SuppressWarnings("unchecked,deprecation")
public class ShapeCanvasView extends ViewGroup implements ShapeController {

    private Context context;
    private GestureDetector gestureDetector;
    /**
     * Points at this canvas after initialize, so ShapeController calls made through it land here.
     */
    public ShapeController listener;

    /**
     * setScale places the first child's top-left here and lays out the others relative to it.
     */
    public int baseX = 0;
    public int baseY = 0;
    /**
     * Current zoom factor for setScale, which ignores values below 0.7 or equal to this one.
     */
    public float scale = 1.0f;

    /**
     * Set by the first setScale; deltaX and deltaY then keep the first child's offset from the
     * base at that moment.
     */
    public boolean scaleCaptured = false;
    public int deltaX;
    public int deltaY;

    /**
     * Picks the touch path: "0" for drag, pinch and long-press grab, "100" for plain child
     * dispatch, and other values draw that element type.
     */
    public String shapeType = "0";
    public int strokeWidth = 4;
    public int strokeColor = 0xff;
    public int fillColor = 0;
    public int extraMode = 0;
    public int color = 0x00;
    public String fontFamily = "_sans";
    public int fontSize = 12;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    /**
     * Tag of the shape chosen by selectShape; emptied when the grab path releases it.
     */
    public String selectedId = "";
    public boolean selectionActive = false;

    private ShapeView draggedView;

    private int downX;
    private int downY;
    /**
     * Last x handled in states 7 and 8, so each move shifts children only by the new distance.
     */
    private int previousX;

    private float startPinchDistance;

    private int touchState = 0;  // 0 idle, 1 drag, 2 scale, 6 draw

    private float zoomThreshold = 1.05f;

    /**
     * True while a horizontal drag is more than half the view's width from the down x; cleared on
     * up.
     */
    private boolean swipeTriggered = false;

    /**
     * Element built by the current draw or text edit. A drawn one is reported and set to null on
     * up, and key events write typedText into it.
     */
    ElementBase currentShape;
    ShapeView currentShapeView;
    /**
     * Points of the current freehand stroke, as maps with "x" and "y" keys; normalizedPoints holds
     * them shifted so the smallest x and y are 0.
     */
    private ArrayList<Map> touchPoints;
    private ArrayList<Map> normalizedPoints;
    /**
     * Only its size is read, through getMaterialNum.
     */
    private ArrayList<Object> materials;

    private SoftKeyboardManager keyboardManager;

    /**
     * Text of the shape being typed into; emptied for a new text shape and loaded from the element
     * on restoreShape.
     */
    private String typedText;

    private Handler mainHandler;
    public ShapeEventListener shapeListener;
    /**
     * Off by default, which routes every touch to the gesture path.
     */
    public boolean drawingEnabled = false;

    /**
     * Translation saved by KeyboardShiftTask before lifting the canvas and put back by
     * KeyboardResetTask.
     */
    float savedTranslationY;



    /**
     * Screen point of the last down; moves are measured from it to decide when the grabber locks.
     */
    private Point downRawPoint;
    private ShapeGrabber grabber;

    /**
     * The lists are built before initialize, and the Handler takes the looper of the thread
     * creating the view.
     */
    public ShapeCanvasView(Context context) {
        super(context);
        touchPoints = new ArrayList<>();
        normalizedPoints = new ArrayList<>();
        materials = new ArrayList<>();
        mainHandler = new Handler();
        initialize(context);
    }

    public int getMaterialNum( ){
        return materials.size();
    }

    public void initialize(Context context){
        // Source and target are both this canvas, so a long press re-dispatches into this same
        // dispatchTouchEvent. Calling initialize again replaces the grabber with one that has no
        // listener.
        gestureDetector= new GestureDetector(context, new CanvasGestureListener(this, this));
        grabber = new ShapeGrabber();
        this.setStaticTransformationsEnabled(true);
        this.context = context;
        listener = this;
    }

    public ShapeGrabber getGrabber() {
        return grabber;
    }

    /**
     * Rescales every child about the first one, which moves to (baseX, baseY); the others keep
     * their offset from it times new/old scale. E.g. scale 1 to 2, base (0,0), first child at
     * (50,50): a 10x10 child at (70,60) becomes (40,20)-(60,40).
     */
    public void setScale(float newScale) {
        // With no children there is nothing to anchor on, so the call returns without storing the
        // new scale.
        if (newScale < 0.7 || newScale == scale || getChildCount() == 0) return;
        float scaleFactor = ( 1 / scale) * newScale;
        scale = newScale;
        ShapeView firstChild = (ShapeView) getChildAt(0);
        int startLeft = firstChild.getLeft();
        int startTop = firstChild.getTop();
        // Only the first call records the offset, so later zooms keep the original one.
        if (!scaleCaptured) {
            deltaX = startLeft - baseX;
            deltaY = startTop - baseY;
            scaleCaptured = true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ShapeView current = (ShapeView) getChildAt(i);
            int nextLeft = baseX + Math.round((current.getLeft() - startLeft) * scaleFactor);
            int nextTop = baseY + Math.round((current.getTop() - startTop) * scaleFactor);
            int nextRight = nextLeft + Math.round((current.getRight() - current.getLeft()) * scaleFactor) ;
            int nextBottom = nextTop + Math.round((current.getBottom() - current.getTop()) * scaleFactor);
            current.setFrame2(nextLeft, nextTop, nextRight, nextBottom);
        }
        invalidate();

    }

    /**
     * Empty, so layout passes never move children; only the layout, setFrame2 and moveChildren
     * calls here place them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

/*
** re-location all the shapes on the canvas
*/
    public void moveChildren(int dx, int dy) {
        for( int i=0; i<getChildCount(); i++ ) {
                ShapeView child = (ShapeView)getChildAt(i);
                int newX = child.getLeft() + dx;
                int newY = child.getTop() + dy;
                // Width and height are kept; only the position shifts.
                child.layout(newX, newY, newX + child.getWidth(), newY + child.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Left shift, delete and forward delete go to the first branch with system keys and are not
        // passed on; delete is the only one edited, and only once text exists.
        boolean processed = false;
        if ( event.isSystem() || event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL ) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && typedText.length() > 0) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    typedText = typedText.substring(0, typedText.length() - 1);
                    currentShape.text = typedText;
                    currentShapeView.setShape(currentShape);
                    shapeListener.updateShape(currentShapeView, currentShape);
                }
            }
        } else {
            // Other keys add text on ACTION_UP (one char) or ACTION_MULTIPLE (the event's
            // characters). All of them need currentShape, currentShapeView, shapeListener and a
            // non-null typedText, as a text shape's up or restoreShape leaves them.
            switch (event.getAction()){
                case KeyEvent.ACTION_DOWN:
                    break;

                case KeyEvent.ACTION_UP:
                    char key = (char) event.getUnicodeChar();
                    typedText = typedText + key;
                    break;

                case KeyEvent.ACTION_MULTIPLE:
                    typedText = typedText + event.getCharacters();
                    break;
            }
            // Runs for ACTION_DOWN too, so each key press pushes the shape twice, the first time
            // with the old text.
            currentShape.text = typedText;
            currentShapeView.setShape(currentShape);
            shapeListener.updateShape(currentShapeView, currentShape);
            processed = super.dispatchKeyEvent(event);
        }
        return processed;
    }



    /**
     * The keyboard opens only if the view actually took focus.
     */
    public void requestFocusAndShowKeyboard(View v ) {
        boolean focused = v.requestFocus();

        if(focused){
            keyboardManager.showKeyboard();
        }
    }

    /**
     * Added last, so it is drawn above existing children; it has no frame until a move or up lays
     * it out.
     */
    public ShapeView addShape(String type){
        ShapeView shapeView = new ShapeView(this.context, this, this.shapeListener);
        shapeView.type = type;
        addView(shapeView);
        return  shapeView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        // Drawing path, for every shape type except "0" and "100".
        if(drawingEnabled && shapeType != "0" && shapeType != "100" ){
            int maskedEvent = event.getAction() & MotionEvent.ACTION_MASK;
            switch (maskedEvent) {
                case MotionEvent.ACTION_DOWN:
                    // Each down starts a new shape view even for text; a tap that opens no text
                    // box or draws no shape removes it again on up.
                    touchPoints.clear();
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                    downRawPoint = new Point((int)event.getRawX(), (int)event.getRawY());
                    touchState = 6;
                    Map point = new LinkedHashMap<String, Integer>();
                    point.put("x", downX);
                    point.put("y", downY);
                    touchPoints.add(point);
                    currentShapeView = addShape(shapeType);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(touchState == 6){
                        switch(shapeType){
                            case "1":         //line
                                currentShape = new LineElement(downX, downY, (int)event.getX(), (int)event.getY(), strokeWidth, strokeColor);
                                // The frame spans the line's ends in either direction, widened by
                                // the stroke width plus one pixel.
                                currentShapeView.layout(
                                        Math.min(currentShape.x, currentShape.x + currentShape.width),
                                        Math.min(currentShape.y, currentShape.y + currentShape.height),
                                        Math.max(currentShape.x, currentShape.x + currentShape.width) + currentShape.strokeWidth + 1,
                                        Math.max(currentShape.y, currentShape.y + currentShape.height) + currentShape.strokeWidth + 1);
                                break;
                            case "2":
                                currentShape = new RectangleShape(downX, downY, (int)event.getX() - downX, (int)event.getY() - downY, strokeWidth, fillColor, strokeColor);

                                // min and max keep the frame's left and top at the smaller edge
                                // for a drag in any direction; the stroke width is added only to
                                // right and bottom.
                                currentShapeView.layout(
                                        Math.min(currentShape.x, currentShape.x + currentShape.width),
                                        Math.min(currentShape.y, currentShape.y + currentShape.height),
                                        Math.max(currentShape.x, currentShape.x + currentShape.width) + currentShape.strokeWidth,
                                        Math.max(currentShape.y, currentShape.y + currentShape.height) + currentShape.strokeWidth );
                                break;
                            case "3":
                                currentShape = new OvalElement(downX, downY, (int)event.getX() - downX, (int)event.getY() - downY, strokeWidth, fillColor, strokeColor);
                                currentShapeView.layout(
                                        Math.min(currentShape.x, currentShape.x + currentShape.width),
                                        Math.min(currentShape.y, currentShape.y + currentShape.height),
                                        Math.max(currentShape.x, currentShape.x + currentShape.width) + currentShape.strokeWidth,
                                        Math.max(currentShape.y, currentShape.y + currentShape.height) + currentShape.strokeWidth);
                                break;
                            case "4":
                                currentShape = new TriangleShape(downX, downY, (int)event.getX() - downX, (int)event.getY() - downY, strokeWidth, fillColor, strokeColor, extraMode);
                                currentShapeView.layout(
                                        Math.min(currentShape.x, currentShape.x + currentShape.width),
                                        Math.min(currentShape.y, currentShape.y + currentShape.height),
                                        Math.max(currentShape.x, currentShape.x + currentShape.width) + currentShape.strokeWidth,
                                        Math.max(currentShape.y, currentShape.y + currentShape.height) + currentShape.strokeWidth);
                                break;
                            case "11":
                            case "6":
                                // Each move appends a point, then recomputes the minimum x and y
                                // over all points and rebuilds every normalized point. E.g. points
                                // (30,40), (10,50), (20,20) give offset (10,20) and normalized
                                // (20,20), (0,30), (10,0).
                                point = new LinkedHashMap<String, Integer>();
                                point.put("x", (int)event.getX());
                                point.put("y", (int)event.getY());
                                touchPoints.add(point);
                                int offsetX = (Integer) touchPoints.get(0).get("x");
                                int offsetY = (Integer) touchPoints.get(0).get("y");
                                for (int i = 1; i < touchPoints.size(); i++) {
                                    if (offsetX > ((Integer) touchPoints.get(i).get("x"))) {
                                        offsetX = (Integer) touchPoints.get(i).get("x");
                                    }
                                    if (offsetY > ((Integer) touchPoints.get(i).get("y"))) {
                                        offsetY = (Integer) touchPoints.get(i).get("y");
                                    }
                                }
                                normalizedPoints.clear();
                                for (int i = 0; i < touchPoints.size(); i++) {
                                    Map normalizedPoint = new LinkedHashMap<String, Integer>();
                                    normalizedPoint.put("x", ((Integer) touchPoints.get(i).get("x")) - offsetX);
                                    normalizedPoint.put("y", ((Integer) touchPoints.get(i).get("y")) - offsetY);
                                    normalizedPoints.add(normalizedPoint);
                                }
                                // dx and dy start at strokeWidth and take the largest normalized x
                                // and y beyond it, so the frame is at least one stroke wide; the
                                // example above with stroke 4 gives dx 20, dy 30.
                                int dx = strokeWidth;
                                int dy = strokeWidth;
                                for (int i = 0; i < normalizedPoints.size(); i++) {
                                    if (Math.abs((Integer) normalizedPoints.get(i).get("x")) > Math.abs(dx)) {
                                        dx = (Integer) normalizedPoints.get(i).get("x");
                                    }
                                    if (Math.abs((Integer) normalizedPoints.get(i).get("y")) > Math.abs(dy)) {
                                        dy = (Integer) normalizedPoints.get(i).get("y");
                                    }
                                }

                                // The two freehand types differ only in the last argument, 0 for
                                // "11" and 1 for "6".
                                if( shapeType.equals("11")) {
                                    currentShape = new FreehandShape(offsetX, offsetY, dx, dy, strokeWidth, strokeColor, normalizedPoints,  0);
                                } else {
                                    currentShape = new FreehandShape(offsetX, offsetY, dx, dy, strokeWidth, strokeColor, normalizedPoints, 1);
                                }
                                currentShapeView.layout(
                                        Math.min(currentShape.x, currentShape.x + currentShape.width),
                                        Math.min(currentShape.y, currentShape.y + currentShape.height),
                                        Math.max(currentShape.x, currentShape.x + currentShape.width) + currentShape.strokeWidth,
                                        Math.max(currentShape.y, currentShape.y + currentShape.height) + currentShape.strokeWidth);

                                break;
                            default:
                                break;
                        }
                        // Type "7" matches no case above, so its view stays empty until up.
                        if(!"7".equals(shapeType)) {
                            currentShapeView.setShape(currentShape);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If the keyboard is already up, this tap only closes it and drops the new
                    // view. Otherwise a 250 by 50 text element is placed at the down point,
                    // focused and reported, and the keyboard is shown.
                    if(shapeType.equals("7")){
                        if(keyboardManager.isKeyboardVisible()){
                            hideKeyboard();
                            removeView(currentShapeView);
                        } else {
                            typedText = "";
                            currentShape = new ShapeSnapshot(downX, downY, 250, 50, this.color, typedText, fontFamily, fontSize, bold, italic, underline);
                            currentShapeView.layout(
                                    Math.min(currentShape.x, currentShape.x + currentShape.width ),
                                    Math.min(currentShape.y, currentShape.y + currentShape.height ),
                                    Math.max(currentShape.x, currentShape.x + currentShape.width ),
                                    Math.max(currentShape.y, currentShape.y + currentShape.height ) );
                            currentShapeView.setFocusable(true);
                            currentShapeView.setFocusableInTouchMode(true);
                            currentShapeView.setClickable(true);
                            requestFocusAndShowKeyboard(currentShapeView);
                            shapeListener.createShape(currentShapeView, currentShape);
                        }
                    } else {
                        // A tap with no move creates no shape, and its empty view goes.
                        if (currentShape != null) {
                            shapeListener.createShape(currentShapeView, currentShape);
                            currentShape = null;
                        } else {
                            removeView(currentShapeView);
                        }
                    }

                    touchState = 0;
                    break;
            }
        }else if(drawingEnabled && shapeType == "100"){
            result =  super.dispatchTouchEvent(event);
        }else if(drawingEnabled && getGrabber().isBusy()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // While running, a down outside the selected child releases the grab. The
                    // grabber goes idle, the selection and handles are cleared, the down is
                    // replayed through this method with the grabber idle, and the keyboard is
                    // closed. A down inside, or any down while preparing, goes to the children.
                    if (getGrabber().isRunning()) {
                        View v = this.findChildById(getSelectedId());
                        Point p = new Point((int)event.getX(), (int)event.getY());
                        if (!getGrabber().containsPoint(v, p)) {
                            getGrabber().reset();
                            selectedId = "";
                            setChildFocus(false);
                            deselectShape(getSelectedId());
                            this.dispatchTouchEvent(event);
                            hideKeyboard();
                            return result;
                        }
                    }
                    result =  super.dispatchTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing a preparing grab inside the selected child starts it running and
                    // gives the up to the children. Outside the child, it is released as on down
                    // but the keyboard stays. Ups while already running go straight to the
                    // children.
                    if (getGrabber().isPreparing()) {
                        View v = this.findChildById(getSelectedId());
                        Point p = new Point((int)event.getX(), (int)event.getY());
                        if (getGrabber().containsPoint(v, p)) {
                            getGrabber().markRunning();
                            result =  super.dispatchTouchEvent(event);
                        } else {
                            getGrabber().reset();
                            selectedId = "";
                            setChildFocus(false);
                            deselectShape(getSelectedId());
                            this.dispatchTouchEvent(event);
                            return result;
                        }
                    }else{
                        return  super.dispatchTouchEvent(event);
                    }
                    break;
                default:
                    result =  super.dispatchTouchEvent(event);
                    break;
            }

        }else{
            // Gesture path: the detector sees each event first, which is where a long press starts
            // a grab.
            gestureDetector.onTouchEvent( event );
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                    downRawPoint = new Point((int)event.getRawX(), (int)event.getRawY());
                    previousX = downX;
                    // Downs in the outer eighth on each side leave touchState unchanged; e.g.
                    // width 800 skips x below 100 or above 700.
                    if((int)event.getX() < getWidth() / 8 ) {

                    }
                    else if(getWidth() - (int)event.getX() < getWidth() / 8){

                    }
                    else {
                        touchState = 1;
                        // The pinch distance is read here only if the down already carries two
                        // pointers.
                        if (event.getPointerCount() == 2) {
                            startPinchDistance = this.getPinchDistance(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger more than 10 px from the first switches to scaling and
                    // records the start distance.
                    if (this.getPinchDistance(event) > 10) {
                        touchState = 2;
                        startPinchDistance = this.getPinchDistance(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Point p = new Point((int)event.getRawX(), (int)event.getRawY());
                    // Leaving the 20 px square around the down point locks the grabber, e.g. down
                    // at (200,200), move to (211,200). Locking is neither idle nor busy, so a long
                    // press later in this gesture starts no grab. The lock lasts until up.
                    if (!getGrabber().isNear(downRawPoint, p, 10 )) {
                        getGrabber().markLocking();
                    }
                    if (touchState == 1 || touchState == 2) {

                    } else if (touchState == 6) {

                    } else if (touchState == 7) {
                        // E.g. width 800: more than 400 px from the down x sets swipeTriggered,
                        // and less clears it.
                        if (Math.abs((int) event.getX() - downX) > getWidth() / 2) {
                            swipeTriggered = true;
                        } else {
                            swipeTriggered = false;
                        }
                        moveChildren((int) event.getX() - previousX, 0);
                        previousX = (int) event.getX();

                    }else if (touchState == 8) {
                        if (Math.abs((int) event.getX() - downX) > getWidth() / 2) {
                            swipeTriggered = true;
                        } else {
                            swipeTriggered = false;
                        }
                        moveChildren((int) event.getX() - previousX, 0);
                        previousX = (int) event.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Every up here returns the grabber to idle, ending any lock from this
                    // gesture.
                    getGrabber().reset();
                    // The moves shifted children by (last x - down x) in total, so moving back by
                    // (down x - up x) returns them to their start when up is at the last move's x.
                    if (touchState == 7 || touchState == 8 ) {
                        moveChildren(downX - (int) event.getX(), 0);
                    }

                    removeView(draggedView);
                    swipeTriggered = false;
                    touchState = 0;

                break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    break;
            }
        }

        return result;
    }

    /**
     * Returns the first child whose tag equals the given one, or null; children with no tag are
     * skipped.
     */
    public View findChildById(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            ShapeView child = (ShapeView)getChildAt(i);
            if(child != null && child.tag != null && child.tag.equals(tag)) {
                return getChildAt(i);
            }
        }
        return null;
    }



    /**
     * Removing while counting up skips the child after each removed one, so of two adjacent
     * matches only the first goes. A child with no tag, one still being drawn, is skipped.
     */
    public void removeChildById(String tag) {
        for( int i=0; i<getChildCount(); i++ ) {
            ShapeView child = (ShapeView)getChildAt(i);
            if( child.tag != null && child.tag.equals(tag)) {
                removeView(child);
                invalidate();
            }
        }

    }

    /**
     * True when at least one child carries this tag.
     */
    public boolean hasChildById( String tag ){
        int counts = 0;
        for( int i=0; i<getChildCount(); i++ ) {
            if( ((ShapeView)getChildAt(i)).tag != null && ((ShapeView)getChildAt(i)).tag.equals(tag) ) counts++;
        }
        return counts > 0;
    }

    /**
     * False only when exactly one child is visible and it has type "10" with shape kind 1; no
     * visible children, or several, give true.
     */
    public boolean hasEditableSelection(){
        int visibleCounts = 0;
        ShapeView last = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                last = ((ShapeView) getChildAt(i));
                visibleCounts++;
            }
        }
        if (visibleCounts != 1) return true;

        if (last.type.equals("10") && last.shape.kind == 1) return false;
        return true;
    }

    /**
     * Distance between the first two pointers, or 0 with fewer than two.
     */
    private float getPinchDistance(MotionEvent event) {
        float result = 0;
        if (event.getPointerCount() >= 2) {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);
            result = (float)Math.sqrt(x * x + y * y);
        }
        return result;
    }

    /**
     * Clears handles on every child, then shows them on the one with this tag. The id must match a
     * child, since a null lookup fails on the handle assignment.
     */
    @Override
    public void selectShape(String shapeId) {
        selectedId = shapeId;
        selectionActive = true;
        setChildFocus(false);
        ShapeView shapeView = (ShapeView) findChildById(shapeId);
        shapeView.showHandles = true;
        shapeView.setShape(shapeView.shape);

    }

    /**
     * Only clears the flag; handles and selectedId stay as they are.
     */
    @Override
    public void deselectShape(String shapeId) {
        selectionActive = false;

    }

    /**
     * Posts to the main looper so the reset runs on the UI thread, whichever thread calls it.
     */
    @Override
    public void resetTranslation() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new KeyboardResetTask(this));
    }

    /**
     * Each child is given its own shape again so the new handle flag is applied.
     */
    public void setChildFocus(boolean state) {
        for(int i = 0; i < getChildCount(); i++){
            ShapeView shapeView = (ShapeView) getChildAt(i);
            shapeView.showHandles = state;
            shapeView.setShape(shapeView.shape);
        }
    }

    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public boolean isSelectionActive() {
        return this.selectionActive;
    }

    /**
     * Reopens an existing shape for typing, so later key events edit elementBase's text starting
     * from its current text.
     */
    @Override
    public void restoreShape(ElementBase elementBase, ShapeView shapeView) {
        currentShape = elementBase;
        typedText = elementBase.text;
        currentShapeView = shapeView;
        currentShapeView.setFocusable(true);
        currentShapeView.setFocusableInTouchMode(true);
        currentShapeView.setClickable(true);
        requestFocusAndShowKeyboard(currentShapeView);
    }

    /**
     * Skipped until some shape view has been current; setSoftKeyboard must have been called by
     * then.
     */
    public void hideKeyboard(){
        if(currentShapeView != null){
            keyboardManager.hideKeyboard();
        }
    }

    /**
     * Returns the view's own scaleX and scaleY, not the scale field used by setScale.
     */
    @Override
    public PointF getScale(){
        return new PointF(getScaleX(), getScaleY());
    }

    @Override
    public void setSoftKeyboard(SoftKeyboardManager softKeyboard) {
        this.keyboardManager = softKeyboard;
    }

    /**
     * Runs KeyboardShiftTask on the main thread 500 ms later; currentShapeView must be set by
     * then.
     */
    @Override
    public void showKeyboardDelayed(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new KeyboardShiftTask(this), 500);
    }

}

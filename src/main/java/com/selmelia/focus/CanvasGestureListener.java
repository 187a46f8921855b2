/*
 * Consumes the canvas's gestures and can start a shape grab on long press. Down, scroll, fling and
 * double tap all report handled. A long press does something only with drawing enabled, shape type
 * "0" and an idle grabber: it marks the grabber preparing and sends the press on.
 */
package com.selmelia.focus;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selmelia.shape.view.ElementBase;

class CanvasGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ShapeCanvasView canvas;
    ShapeCanvasView target;
    public CanvasGestureListener(ShapeCanvasView canvas, ShapeCanvasView container) {
        super();
        this.canvas = canvas;
        this.target = container;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //consume scroll events
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(canvas.drawingEnabled){
            String shapeType = canvas.shapeType;
            ElementBase shape = canvas.currentShape;
            if ( shapeType == "0" && canvas.getGrabber().isIdle() ) {
                canvas.getGrabber().markPreparing();
                // ShapeCanvasView passes itself as the target, so this down re-enters its
                // dispatchTouchEvent, now on the busy-grabber path.
                target.dispatchTouchEvent(e);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //consume fling events
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

}

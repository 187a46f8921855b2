/*
 * Lifts the canvas so that the shape being edited ends above the bottom of the canvas's parent,
 * then redraws that shape with its border. It compares screen bottoms, scaling the child's height
 * by the canvas's vertical scale, and saves the old translation for KeyboardResetTask.
 */
package com.selmelia.focus;

import android.view.View;

class KeyboardShiftTask implements Runnable {
    final ShapeCanvasView canvas;

    KeyboardShiftTask(ShapeCanvasView canvas){
        this.canvas = canvas;
    }

    @Override
    public void run() {
        int[] locationOnScreen = new int[2];
        View parent = (View) canvas.getParent();
        parent.getLocationOnScreen( locationOnScreen );
        parent.getLocationOnScreen(locationOnScreen );
        int containerBottom = locationOnScreen[1] + parent.getHeight();
        int[] childLocation = new int[2];
        canvas.currentShapeView.getLocationOnScreen(childLocation);
        canvas.currentShapeView.getLocationOnScreen(childLocation);
        int childHeight = (int)(canvas.currentShapeView.getHeight() * canvas.getScaleY());
        int childBottom = childLocation[1] + childHeight;
        if(containerBottom < childBottom){
            canvas.savedTranslationY = canvas.getTranslationY();
            // E.g. parent bottom 800, child bottom 950, saved translation 0: the new translation
            // is -150.
            float translateY = (containerBottom - childBottom) + canvas.savedTranslationY;
            canvas.setTranslationY(translateY);
        }
        canvas.currentShapeView.showBorder = true;
        canvas.currentShapeView.setShape(canvas.currentShape);
    }
}

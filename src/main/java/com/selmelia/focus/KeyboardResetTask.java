/*
 * Undoes a keyboard shift on the main thread by restoring the canvas's saved vertical translation.
 * It then redraws every child shape without its border. ShapeCanvasView.resetTranslation posts it.
 */
package com.selmelia.focus;

import com.selmelia.shape.view.ShapeView;

class KeyboardResetTask implements Runnable {
    final ShapeCanvasView canvas;

    KeyboardResetTask(ShapeCanvasView canvas){
        this.canvas = canvas;
    }

    @Override
    public void run() {
        canvas.setTranslationY(canvas.savedTranslationY);
        for(int i = 0; i < canvas.getChildCount(); i++){
            ShapeView shapeView = (ShapeView) canvas.getChildAt(i);
            shapeView.showBorder = false;
            shapeView.setShape(shapeView.shape);
        }
    }
}

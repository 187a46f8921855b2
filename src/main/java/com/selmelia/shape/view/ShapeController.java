/*
 * Callbacks that a shape view and the zoom layout make on the canvas that owns them. Selection
 * works by shape id. Text editing goes through restoreShape, setSoftKeyboard, showKeyboardDelayed
 * and resetTranslation, and getScale reports the canvas scale.
 */
package com.selmelia.shape.view;

import android.graphics.PointF;

import com.selmelia.focus.SoftKeyboardManager;

/**
 * What a shape view and the zoom layout ask of the canvas that holds the shapes: selection, text
 * editing with the soft keyboard, and the canvas scale
 */
public interface ShapeController {

    void selectShape(String shapeId);

    void deselectShape(String shapeId);

    boolean isSelectionActive();

    /**
     * Makes the text shape in the view the one typed into, and shows the keyboard
     */
    void restoreShape(ElementBase shape, ShapeView shapeView);

    PointF getScale();

    void setSoftKeyboard(SoftKeyboardManager softKeyboard);

    /**
     * Moves the canvas up so the text being typed stays above the keyboard
     */
    void showKeyboardDelayed();

    /**
     * Puts the canvas back where it was before the keyboard showed
     */
    void resetTranslation();
}

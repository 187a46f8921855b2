/*
 * Receives a ShapeView and its element when the canvas creates a shape or edits its text.
 */
package com.selmelia.focus;

import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.ShapeView;

public interface ShapeEventListener {
    void createShape(ShapeView view, ElementBase shape);
    void updateShape(ShapeView view, ElementBase shape);
}

/*
 * Holds one whiteboard item's id, its shape type code and twelve property slots, filled from its
 * "<id>.<n>" keys.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

public class PageSharedObjectListener$whiteboardObj {
    String id;
    String shapeType;
    final PageSharedObjectListener listener;
    public Object[] property;

    public PageSharedObjectListener$whiteboardObj(PageSharedObjectListener listener) {
        this.listener = listener;
        property = new Object[12];
    }

}

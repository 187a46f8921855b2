/*
 * An image view that shows one canvas element and lets the user move and resize it by touch. On
 * the first finger down, dispatchTouchEvent asks the shared controller to select the element and
 * picks a mode: drag, pinch scale or handle resize. On each move it divides the raw-pixel change
 * by the controller's scale and applies it to both the view's layout and the element's x, y, width
 * and height; dragOrResize does the handle work. On finger up the element is deselected and handed
 * to the listener. draw adds a border and handle markers when the flags are set.
 */
package com.selmelia.shape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selmelia.focus.ShapeEventListener;

public class ShapeView extends ImageView {

    /**
     * Element this view shows; it must be set before touch events arrive or a border or handles
     * are shown, since those paths read it without a null check.
     */
    public ElementBase shape;
    /**
     * The box, pinch and resize branches test this field, while the line checks in touch-down and
     * draw read shape.type instead.
     */
    public String type;
    public String tag;
    public boolean showBorder = false;
    public boolean showHandles = false;
    // 0 idle, 1 dragging, 2 pinch scaling, 3 resizing by a corner handle
    public int touchMode = 0;
    private ShapeController controller;
    private ShapeEventListener listener;
    /**
     * Raw screen position of the last handled touch; each move applies only the change since this
     * point and then overwrites it.
     */
    public int downX, downY;
    /**
     * Which handle is being resized: 0 while none is chosen, 1 to 4 for box corners set on
     * touch-down, 1 or 2 for the two line ends once dragOrResize picks one.
     */
    private int handleIndex = 0;
    /**
     * Set once a negative width has been folded in during the current gesture, so that step runs
     * only on the first resize move.
     */
    private boolean reversed = false;
    /**
     * Finger spacing in pixels at the last applied pinch step and at the current move.
     */
    public float startDistance, currentDistance;

    public ShapeView(Context context, ShapeController controller, ShapeEventListener listener) {
        super(context);
        this.setScaleType(ScaleType.MATRIX);
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * A null element is ignored, so any earlier element stays attached.
     */
    public void setShape(ElementBase shape) {
        if (shape != null) {
            this.shape = shape;
            this.shape.attachView(this);
        }
    }

    public void setId(String id) {
        if (shape != null) {
            this.shape.id = id;
        }
    }

    /**
     * Exposes the protected setFrame so callers can set the view bounds directly.
     */
    public boolean setFrame2(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touches start a gesture only when the shape has an id, no shape is already
                // selected on the canvas and the shape state is 0; otherwise touchMode stays as
                // it was.
                if (shape.id != null && !controller.isSelectionActive() && shape.state == 0) {
                    controller.selectShape(shape.id);
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    touchMode = 1;
                    // For a line, the handles sit at its two ends. When both deltas have the same
                    // sign the ends are the top-left and bottom-right of the view, otherwise the
                    // other diagonal. Each handle is a 30 px radius around a point 15 px in from
                    // the corner. Example: in a 200 by 100 view, a touch at (180, 90) lies about 7
                    // px from (185, 85), which selects resize mode.
                    if (shape.type.equals("1")) {
                        float x1 = shape.x;
                        float y1 = shape.y;
                        float x2 = shape.x + shape.width;
                        float y2 = shape.y + shape.height;
                        float shapeWidth = getRight() - getLeft();
                        float shapeHeight = getBottom() - getTop();
                        if ((x1 > x2 && y1 > y2) || (x1 < x2 && y1 < y2)) {
                            if (pointDistance(15, event.getX(), 15, event.getY()) < 30 || pointDistance(shapeWidth - 15, event.getX(), shapeHeight - 15, event.getY()) < 30 ) {
                                touchMode = 3;
                            }
                        } else {
                            if (pointDistance(15, event.getX(), shapeHeight - 15, event.getY()) < 30 || pointDistance(shapeWidth - 15, event.getX(), 15, event.getY()) < 30) {
                                touchMode = 3;
                            }
                        }
                    } else if (type.equals("3") || type.equals("2") || type.equals("4") || type.equals("7")) {
                        // The hit tests use the absolute size because dragOrResize lays the view
                        // out from the min to the max edges, so its bounds are always the positive
                        // box.
                        float w = Math.abs(shape.width);
                        float h = Math.abs(shape.height);
                        // With a negative height the handle numbering is swapped top to bottom, so
                        // index 1 still means the corner that grows width and height; reversed
                        // stays false so that a negative width is normalised before resizing.
                        if (shape.height < 0) {
                            reversed = false;
                            // Corners are tried bottom-right, top-left, bottom-left, top-right,
                            // and the first hit wins, so overlapping handles on a tiny box resolve
                            // in that order.
                            if (pointDistance(w - 15, event.getX(), h - 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 4;
                            } else if (pointDistance(15, event.getX(), 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 3;
                            } else if (pointDistance(15, event.getX(), h - 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 2;
                            } else if (pointDistance(w - 15, event.getX(), 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 1;
                            }
                        } else {
                            if (pointDistance(w - 15, event.getX(), h - 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 1;
                            } else if (pointDistance(15, event.getX(), 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 2;
                            } else if (pointDistance(15, event.getX(), h - 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 3;
                            } else if (pointDistance(w - 15, event.getX(), 15, event.getY()) < 30) {
                                touchMode = 3;
                                handleIndex = 4;
                            }
                        }
                        // A text element only drags from near its centre point: a touch more than
                        // 20 px from it that is not on a handle cancels the gesture, and the
                        // controller restores the element.
                        if (type.equals("7") && touchMode != 3) {
                            float cx = shape.width / 2;
                            float cy = (getBottom() - getTop()) / 2;
                            if (pointDistance(event.getX(), cx, event.getY(), cy) > 20) {
                                touchMode = 0;
                                controller.restoreShape(shape, this);
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // pinchDistance is 0 with a single pointer, so a second finger switches to scaling
                // only from drag mode and only when the fingers are more than 10 px apart.
                startDistance = pinchDistance(event);
                if (startDistance > 10f && touchMode == 1) {
                    touchMode = 2;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clearing handleIndex and reversed lets the next gesture pick a handle and fold a
                // negative width again.
                touchMode = 0;
                handleIndex = 0;
                reversed = false;
                if (shape.id != null) {
                    controller.deselectShape(shape.id);
                    if (shape != null) {
                        listener.updateShape(this, shape);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (touchMode == 1 && shape.state == 0) {
                    // Dividing by the canvas scale turns screen pixels into element units; at
                    // scale 2, a 10 px finger move shifts the element by 5. Resetting downX and
                    // downY below keeps each move incremental.
                    int dx = (int) ((rawX - downX) / controller.getScale().x);
                    int dy = (int) ((rawY - downY) / controller.getScale().y);
                    layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
                    this.invalidate();
                    this.shape.x = shape.x + dx;
                    this.shape.y = shape.y + dy;
                    downX = rawX;
                    downY = rawY;
                } else if (touchMode == 2) {
                    // Pinch scaling applies to box shapes only; text (type "7") and lines ignore
                    // it.
                    if (type.equals("3") || type.equals("2") || type.equals("4")) {
                        if (pinchDistance(event) > 10f) {
                            currentDistance = pinchDistance(event);
                            float ds = (currentDistance - startDistance);
                            // Steps of 30 px or less are ignored. Example: spacing from 100 to 140
                            // gives ds 40, so each view edge moves out 20 and width and height
                            // grow by 40.
                            if (ds != 0 && Math.abs(ds) > 30 && event.getPointerCount() == 2) {
                                layout(getLeft() - (int) (ds / 2), getTop() - (int) (ds / 2),
                                        (int) (ds / 2) + getRight(), (int) (ds / 2) + getBottom());
                                // The base spacing is reset after each applied step, so the next
                                // step is measured from here.
                                startDistance = currentDistance;
                                // With a negative width, x is the right edge, so x moves right by
                                // ds/2 while the width becomes more negative and the left edge
                                // moves left by the same amount.
                                if (shape.width < 0) {
                                    shape.width = (int) (shape.width - ds);
                                    shape.x = shape.x + (int) (ds / 2);
                                } else {
                                    shape.width = (int) (shape.width + ds);
                                    shape.x = shape.x - (int) (ds / 2);
                                }
                                if (shape.height < 0) {
                                    shape.height = (int) (shape.height - ds);
                                    shape.y = shape.y + (int) (ds / 2);
                                } else {
                                    shape.height = (int) (shape.height + ds);
                                    shape.y = shape.y - (int) (ds / 2);
                                }
                                // Re-attaches the element after its geometry changed, the same
                                // step dragOrResize ends with.
                                shape.attachView(this);
                            }
                        }
                    }
                } else if (touchMode == 3) {
                    dragOrResize(event);
                }
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn with either flag, except for state 1 elements and lines; handle
        // markers are 6 px squares in the view corners.
        super.draw(canvas);
        if (showBorder) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            if (shape.state != 1 && !shape.type.equals("1")) {
                canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, paint);
            }
        }
        if (showHandles) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            if (shape.state != 1 && !shape.type.equals("1")) {
                canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, paint);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.GRAY);
            if (shape.type.equals("3") || shape.type.equals("2") || shape.type.equals("4") || shape.type.equals("7")) {
                canvas.drawRect(0, 0, 6, 6, paint);
                canvas.drawRect(getWidth() - 6, 0, getWidth(), 6, paint);
                canvas.drawRect(getWidth() - 6, getHeight() - 6, getWidth(), getHeight(), paint);
                canvas.drawRect(0, getHeight() - 6, 6, getHeight(), paint);
                if (shape.type.equals("7")) {
                    // Same centre point the touch-down test for text uses, so the dot marks the
                    // spot that starts a drag.
                    float cx = shape.width / 2;
                    float cy = (getBottom() - getTop()) / 2;
                    canvas.drawOval(new RectF(cx - 3, cy - 3, cx + 3, cy + 3), paint);
                }
            } else if (shape.type.equals("1")) {
                int x1 = shape.x;
                int y1 = shape.y;
                int x2 = shape.x + shape.width;
                int y2 = shape.y + shape.height;
                // Mirrors the touch-down diagonal test, so the two end markers sit where the
                // line's end handles are hit-tested.
                if ((x1 > x2 && y1 > y2) || (x1 < x2 && y2 > y1)) {
                    canvas.drawRect(0, 0, 6, 6, paint);
                    canvas.drawRect(getWidth() - 6, getHeight() - 6, getWidth(), getHeight(), paint);
                } else {
                    canvas.drawRect(getWidth() - 6, 0, getWidth(), 6, paint);
                    canvas.drawRect(0, getHeight() - 6, 6, getHeight(), paint);
                }
            }
        }
    }

    /**
     * Applies one resize step from the change in raw position since the last event, scaled like
     * dragging, and then re-lays out the view around the new geometry.
     */
    private void dragOrResize(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        if (type.equals("1")) {
            // End positions relative to the view's top-left, because the view starts at the
            // smaller of the two coordinates.
            int x1 = shape.x - Math.min(shape.x, shape.x + shape.width);
            int x2 = shape.x + shape.width - Math.min(shape.x, shape.x + shape.width);

            int y1 = shape.y - Math.min(shape.y, shape.y + shape.height);
            int y2 = shape.y + shape.height - Math.min(shape.y, shape.y + shape.height);

            int dx = (int) ((rawX - downX) / controller.getScale().x);
            int dy = (int) ((rawY - downY) / controller.getScale().y);
            float d1 = pointDistance(event.getX(), x1, event.getY(), y1);
            float d2 = pointDistance(event.getX(), x2, event.getY(), y2);
            // The nearer end is chosen on the first move and then kept for the rest of the
            // gesture. Moving end 1 shifts the origin and shrinks the delta so the other end stays
            // put: x 100 and width 50 with dx 10 give x 110 and width 40, and the far end stays at
            // 150.
            if (d1 < d2 && handleIndex == 0 || handleIndex == 1) {
                shape.x = shape.x + dx;
                shape.y = shape.y + dy;
                shape.width = shape.width - dx;
                shape.height = shape.height - dy;
                handleIndex = 1;
            } else {
                shape.width = shape.width + dx;
                shape.height = shape.height + dy;
                handleIndex = 2;
            }
            // The view spans the bounding box of both ends, padded by the stroke width plus one so
            // the stroke is not clipped.
            layout(Math.min(shape.x, shape.x + shape.width),
                    Math.min(shape.y, shape.y + shape.height),
                    Math.max(shape.x, shape.x + shape.width) + shape.strokeWidth + 1,
                    Math.max(shape.y, shape.y + shape.height) + shape.strokeWidth + 1);
        } else if (type.equals("3") || type.equals("2") || type.equals("4") || type.equals("7")) {
            int dx = (int) ((rawX - downX) / controller.getScale().x);
            int dy = (int) ((rawY - downY) / controller.getScale().y);
            // A negative width is folded into a positive box once per gesture; a negative height
            // is kept (a triangle drawn upward points down) and the handles are numbered for it.
            if (!reversed) {
                if (shape.width < 0) {
                    shape.x = shape.x + shape.width;
                    shape.width = Math.abs(shape.width);
                }
                reversed = true;
            }
            ShapeSnapshot orig = null;
            if (type.equals("7")) {
                // A text element must be a ShapeSnapshot; its geometry is copied before the change
                // so the step can be undone.
                ShapeSnapshot text = (ShapeSnapshot) shape;
                orig = new ShapeSnapshot(text.x, text.y, text.id, text.width, text.height, text.fillColor, text.text,
                        text.fontFamily, text.fontSize, text.bold, text.italic, text.underline);
            }
            // Handle 1 moves the right and bottom edges, 2 the left and top, 3 the left and
            // bottom, and 4 the top and right. Example for handle 3: x 100, width 80 and dx -10
            // give x 90 and width 90, so the right edge stays at 180.
            if (handleIndex == 1) {
                shape.width = shape.width + dx;
                shape.height = shape.height + dy;
            } else if (handleIndex == 2) {
                shape.x = shape.x + dx;
                shape.y = shape.y + dy;
                shape.width = shape.width - dx;
                shape.height = shape.height - dy;
            } else if (handleIndex == 3) {
                shape.x = shape.x + dx;
                shape.width = shape.width - dx;
                shape.height = shape.height + dy;
            } else if (handleIndex == 4) {
                shape.y = shape.y + dy;
                shape.width = shape.width + dx;
                shape.height = shape.height - dy;
            }
            if (type.equals("7")) {
                // Text keeps a minimum of 45 by 20; a step that goes below it is undone. downX is
                // still updated, so that movement is dropped rather than applied later.
                if (shape.width < 45 || shape.height < 20) {
                    shape.x = orig.x;
                    shape.y = orig.y;
                    shape.width = orig.width;
                    shape.height = orig.height;
                }
            }
            // Bounds are padded by the stroke width so the outline is not clipped.
            layout(Math.min(shape.x, shape.x + shape.width),
                    Math.min(shape.y, shape.y + shape.height),
                    Math.max(shape.x, shape.x + shape.width) + shape.strokeWidth,
                    Math.max(shape.y, shape.y + shape.height) + shape.strokeWidth);
        }
        shape.attachView(this);
        // Saving the raw position makes the next call apply only the further movement.
        downX = rawX;
        downY = rawY;
    }

    private float pinchDistance(MotionEvent event) {
        float dist = 0;
        // Only the first two pointers count; with fewer than two the result is 0.
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            dist = (float) Math.sqrt(x * x + y * y);
        }
        return dist;
    }

    /**
     * Arguments are the two x values and then the two y values, not two points.
     */
    private float pointDistance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }
}

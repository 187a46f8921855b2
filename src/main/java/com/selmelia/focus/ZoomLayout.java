package com.selmelia.focus;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Hosts a drawing area sized at twice the layout and lets it be dragged, pinch-zoomed and
 * double-tap zoomed; when a drag or pinch ends, the content is animated back inside the layout
 * bounds.
 */
public class ZoomLayout extends FrameLayout {
	// GestureDetector for double tap gesture
	private GestureDetector gestureDetector;

	// Scale properties for double tap gesture
	public float scale = 1.0f;
	public float gestureStartScale = 1.0f;
	/**
	 * -1 marks "not yet set": the first setScale call fixes baseScale and derives maxScale and
	 * minScale from it.
	 */
	public float baseScale = -1f;

	/**
	 * 0 = idle, 1 = one-finger drag, 2 = pinch zoom.
	 */
	private int touchMode = 0;

	private float minScale;
	float maxScale;
	private float zoomStep = 1.05f;

	// Pinch zoom pivot point
	float pivotX = 0.0f;
	float pivotY = 0.0f;

	private float lastPinchDistance;
	private float pinchDistance;

	private int downX, downY;
	int offsetX, offsetY;

	private int contentWidth, contentHeight;

	ZoomLayout zoomLayout;

	public ShapeCanvasView drawArea;
	private SoftKeyboardManager softKeyboard;
	private ShapeEventListener eventListener;

	/**
	 * Initialization
	 * 
	 * @param context
	 */
	public ZoomLayout(Context context) {
		super(context);
		drawArea = new ShapeCanvasView(context);
		gestureDetector = new GestureDetector(context,
				new ZoomGestureListener(this));
		// Kept so that helper classes can reach this layout through the field.
		zoomLayout = ZoomLayout.this;

		addView(drawArea);

		setupSoftKeyboard();
	}

	/**
	 * Sets up the soft keyboard manager and hands it to the drawing area
	 */
	private void setupSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		softKeyboard = new SoftKeyboardManager(this, im);
		softKeyboard.setLayoutListener(new ZoomListenerAdapter(this));
		drawArea.listener.setSoftKeyboard(softKeyboard);
	}

	/**
	 * The layout leaves its window when its screen is destroyed; the keyboard watcher thread ends
	 * with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		softKeyboard.stopWatcher();
	}

	/**
	 * Sets Whiteboard event listener
	 * 
	 * @param eventInterface
	 */
	public void setWBEventInterface(ShapeEventListener eventInterface) {
		eventListener = eventInterface;
		drawArea.shapeListener = eventInterface;
	}

	/**
	 * Sets Grabber long press event listener
	 * 
	 * @param listener
	 */
	public void setWBLongPressGrabberEvent(GrabberListener listener) {
		drawArea.getGrabber().setListener(listener);
	}

	/**
	 * Enable Grabber and Drawing mode
	 */
	public void enableGrabMode() {
		drawArea.drawingEnabled = true;
	}

	/**
	 * Disable Grabber and Drawing mode
	 */
	public void disableGrabMode() {
		drawArea.drawingEnabled = false;
	}

	/**
	 * Sets scaling value
	 * 
	 * @param s
	 *            scaling value
	 */
	public void setScale(float s) {
		if(drawArea != null){
			drawArea.setPivotX(pivotX);
			drawArea.setPivotY(pivotY);
			drawArea.setScaleX(s);
			drawArea.setScaleY(s);

			// Zoom limits are fixed once from the first scale, e.g. base 1.0 gives max 1.5 and min
			// 0.7; later calls only change the view's scale.
			if (baseScale == -1f) {
				baseScale = s;
				scale = s;
				maxScale = baseScale * 1.5f;
				minScale = baseScale * 0.7f;
			}
		}
	}

	/**
	 * Sets shape type
	 * 
	 * @param type
	 */
	public void setDrawType(String type) {
		drawArea.shapeType = type;
	}

	/**
	 * Dispatches touch events
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Grabber handling
		if (drawArea.drawingEnabled && drawArea.getGrabber().isBusy()) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			}

		// Drawing handling / Dragging handling
		} else { 
			// While drawing a shape, the touches belong to the canvas, so this layout neither
			// drags nor zooms.
			if (drawArea.drawingEnabled && !"0".equals(drawArea.shapeType)) {
				// In Drawing mode and on drawing, so do nothing on this event
			} else {

				gestureDetector.onTouchEvent(event);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// First finger down, prepare for dragging
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					downY = (int) event.getY();
					touchMode = 1;
					break;
					
				// First finger up, release dragging 
				case MotionEvent.ACTION_UP:
					int drawAreaLocation[] = new int[2];
					int boardLocation[] = new int[2];

					// Get the drawing area location
					drawArea.getLocationOnScreen(drawAreaLocation);

					// Get the Whiteboard location
					zoomLayout.getLocationOnScreen(boardLocation);

					// Return dragged object to proper position by animation
					Animation an = null;

					// Scaled drawing area width beyond the layout width
					int freetoMoveW = (int) (drawArea.getWidth() * scale)
							- zoomLayout.getWidth();

					// Narrower than the layout: scale back to the scale at gesture start
					if (freetoMoveW < 0) {
						// Scale
						an = new ScaleAnimation(scale, gestureStartScale
								/ scale, scale, gestureStartScale / scale,
								pivotX, pivotY);
						an.setAnimationListener(
						    new ScaleAnimationListener(ZoomLayout.this, pivotX, pivotY));
					} else {
						// Each correction pulls one edge back to the layout edge; an offset is
						// added to offsetX/offsetY so TranslateResetTask can apply it as the final
						// translation.
						int changeX = 0;
						int changeY = 0;

						// Return to the edge of the border (by checking the location of Whiteboard)
						if (drawAreaLocation[0] > boardLocation[0]) {
							changeX = boardLocation[0] - drawAreaLocation[0];
							offsetX += changeX;
						}
						if (drawAreaLocation[1] > boardLocation[1]) {
							changeY = boardLocation[1] - drawAreaLocation[1];
							offsetY += changeY;
						}
						// Right-edge check, after the left-edge check; if both fire, the second
						// changeX replaces the first in the animation, although both were already
						// added to offsetX.
						if (drawAreaLocation[0]
								+ (int) (drawArea.getWidth() * scale) < boardLocation[0]
								+ zoomLayout.getWidth()) {
							changeX = boardLocation[0] + zoomLayout.getWidth()
									- (drawAreaLocation[0] + (int) (drawArea.getWidth() * scale));
							offsetX += changeX;
						}
						if (drawAreaLocation[1]
								+ (int) (drawArea.getHeight() * scale) < boardLocation[1]
								+ zoomLayout.getHeight()) {
							changeY = boardLocation[1] + zoomLayout.getHeight()
									- (drawAreaLocation[1] + (int) (drawArea.getHeight() * scale));
							offsetY += changeY;
						}

						// There are some changes
						// so require animation to make Whiteboard return to the correct position
						if (changeX != 0 || changeY != 0) {
							// Translate
							an = new TranslateAnimation(0, changeX, 0, changeY);
							an.setAnimationListener(
                              new TranslateAnimationListener(ZoomLayout.this));
						}
					}

					// an stays null when there is nothing to correct, and then no animation runs.
					if (an != null) {
						// Setup animation and start animating
    					an.setDuration(300);
    					an.setRepeatCount(0);
    					an.setFillEnabled(true);
    					an.setFillBefore(false);
    					// Fill-after keeps the end frame visible until the listener's task applies
    					// the real translation or scale and clears the animation.
    					an.setFillAfter(true);
    					drawArea.startAnimation(an);
					}
					break;

				// Second finger down, trigger pinch zom
				case MotionEvent.ACTION_POINTER_DOWN:
					// At least two touch points, get distance between these two touch points
					if (getPinchDistance(event) > 10f) {
						// Store current scale value, restored at ACTION_UP
						gestureStartScale = scale;
						// Only a second finger more than 10 px from the first starts a pinch; a
						// closer one leaves the mode unchanged.
						touchMode = 2;
						lastPinchDistance = getPinchDistance(event);
						// The pivot is the midpoint between the first finger's last down/move
						// point and the second finger.
						pivotX = (downX + event.getX(1)) / 2f;
						pivotY = (downY + event.getY(1)) / 2f;
					}
					break;

				// Scale or drag the Whiteboard content
				case MotionEvent.ACTION_MOVE:
					// Dragging
					if (touchMode == 1) {
						// Movement is applied in steps since the last event, and downX/downY are
						// updated after each step so it is not counted twice.
						offsetX += (int) event.getX() - downX;
						downX = (int) event.getX();
						drawArea.setTranslationX(offsetX);

						offsetY += (int) event.getY() - downY;
						downY = (int) event.getY();
						drawArea.setTranslationY(offsetY);
						
					// Pinch zooming
					} else if (touchMode == 2) {
						if (getPinchDistance(event) > 10f) {
							pinchDistance = getPinchDistance(event);
							float deltaDistance = pinchDistance - lastPinchDistance;
							// Each step must change the distance by more than 10 px and use
							// exactly two fingers; each step multiplies or divides the scale by
							// zoomStep (1.05).
							if (deltaDistance != 0f && Math.abs(deltaDistance) > 10f
									&& event.getPointerCount() == 2) {
								if (deltaDistance > 0f) {
									// Make sure has not reached the max scale size
									if (scale * zoomStep <= maxScale) {
										scale *= zoomStep;
										setScale(scale);
									}
								} else {
									// Make sure has not reached the min scale size
									if (scale / zoomStep >= minScale) {
										scale /= zoomStep;
										setScale(scale);
									}
								}
								lastPinchDistance = pinchDistance;
							}
						}
					}
					break;
				}
			}
		}

		// The event still reaches the children, and true is always returned, so parents never take
		// over the gesture.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Gets two touch locations distance 
	 * 
	 * @param event
	 * @return touch locations distance
	 */
	private float getPinchDistance(MotionEvent event) {

		// Gives 0 with fewer than two pointers, which stays under the 10 px pinch threshold.
		float distance = 0;

		if (event.getPointerCount() >= 2) {
			float dx = event.getX(0) - event.getX(1);
			float dy = event.getY(0) - event.getY(1);

			distance = (float) Math.sqrt(dx * dx + dy * dy);
		}
		return distance;
	}

	/**
	 * Sets the drawing area size to twice the layout size on first layout
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// This runs only on the first layout (old size 0×0), so later size changes keep the first
		// content size.
		if (oldw == 0 && oldh == 0) {
			contentWidth = getWidth() * 2;
			contentHeight = getHeight() * 2;
			LayoutParams layoutParams = new LayoutParams(contentWidth, contentHeight);
			drawArea.setLayoutParams(layoutParams);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

}

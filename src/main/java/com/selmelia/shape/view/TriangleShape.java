/*
 * Triangle shape built on RectangleShape. It has the same box, stroke and colours plus an extra
 * value, its own type code "4", and a three-point path that ElementBase.drawPath renders.
 */
package com.selmelia.shape.view;

import android.graphics.Path;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the shape triangle element: apex at the middle of the top edge of its box, base along
 * the bottom edge (drawn upward, the triangle points down)
 */
public class TriangleShape extends RectangleShape {

	// Slot 8, sent and stored with the triangle
	public int extra;

	public TriangleShape(int x, int y, int width, int height,
			int strokeWidth, int fillColor, int strokeColor, int extra) {
		super(x, y, width, height, strokeWidth, fillColor, strokeColor);
		this.extra = extra;

		// This replaces the "2" set by the RectangleShape constructor.
		type = "4";
	}

	public TriangleShape(int x, int y, String id, int width, int height,
			int strokeWidth, int fillColor, int strokeColor, int extra) {
		this(x, y, width, height, strokeWidth, fillColor, strokeColor, extra);
		this.id = id;
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {
		// The same slots as a rectangle, with extra at slot 8.
		return slots(x, y, null, width, height, strokeWidth, fillColor, strokeColor, extra);
	}

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		Path path = new Path();
		// For a box at x 0, y 0 with width 100 and height 80, the apex is (50, 0) and the base
		// corners are (100, 80) and (0, 80). Negative sizes need no normalizing here, because
		// drawPath offsets from the box's minimum corner.
		path.moveTo(x + width / 2f, y);
		path.lineTo(x + width, y + height);
		path.lineTo(x, y + height);
		// Closing the path draws the edge back to the apex, so the stroke covers all three sides.
		path.close();
		drawPath(iv, path, strokeColor - 16777216);
	}
}

/*
 * Freehand and marker strokes. The constructors record the box, stroke and point list and choose
 * type "6" or "11" from kind. toPropertyMaps sends the points as slot 5, and drawInto joins the
 * points into one path that ElementBase.drawPath renders.
 */
package com.selmelia.shape.view;

import android.graphics.Path;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the shape freehand (kind 1) and marker (kind 0) element: a stroke through points given
 * relative to x, y as maps {x, y}; the marker is drawn half transparent
 */
public class FreehandShape extends ElementBase {

	/**
	 * An untyped list whose elements must each be a Map with x and y entries, which are offsets
	 * from the shape's x and y.
	 */
	public List points;

	public FreehandShape(int x, int y, int width, int height, int strokeWidth,
			int color, List points, int kind) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strokeWidth = strokeWidth;
		strokeColor = color;
		this.points = points;
		this.kind = kind;

		// Any kind other than 0 is treated as freehand.
		type = kind == 0 ? "11" : "6";
	}

	public FreehandShape(int x, int y, String id, int width, int height,
			int strokeWidth, int color, List points, int kind) {
		this(x, y, width, height, strokeWidth, color, points, kind);
		this.id = id;
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {
		// No width or height is sent. The slots are 0 x, 1 y, 3 stroke width, 4 colour and 5
		// points.
		return slots(x, y, null, strokeWidth, strokeColor, points);
	}

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			// Coordinates come as numbers or as text
			Map point = (Map) points.get(i);
			// String.valueOf lets an Integer 12, a Double 12.5 or the text "12" parse the same
			// way. Each point is then shifted by the shape's own x and y.
			float px = x + Float.parseFloat(String.valueOf(point.get("x")));
			float py = y + Float.parseFloat(String.valueOf(point.get("y")));
			// The first point starts the path, and each later point adds a segment.
			if (i == 0) {
				path.moveTo(px, py);
			}
			// A single point still draws a dot
			path.lineTo(px, py);
		}
		// A marker keeps its RGB and gets alpha 0x80, so 0xFF0000 becomes 0x80FF0000. A freehand
		// stroke is made opaque.
		drawPath(iv, path, kind == 0 ? (strokeColor & 0xffffff) | 0x80000000
				: (strokeColor - 16777216));
	}
}

/*
 * Rectangle shape. The constructors set the box, stroke width and colours with type "2",
 * toPropertyMaps sends them by slot, and drawInto adds one rectangle to a path that
 * ElementBase.drawPath renders. TriangleShape extends this class and reuses its fields.
 */
package com.selmelia.shape.view;

import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the shape rectangle element
 */
public class RectangleShape extends ElementBase {

	public RectangleShape(int x, int y, int width, int height,
			int strokeWidth, int fillColor, int strokeColor) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strokeWidth = strokeWidth;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;

		// TriangleShape's constructor runs this first and then replaces the code.
		type = "2";
	}

	public RectangleShape(int x, int y, String id, int width, int height,
			int strokeWidth, int fillColor, int strokeColor) {
		this(x, y, width, height, strokeWidth, fillColor, strokeColor);
		this.id = id;
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {
		// The slots are 0 x, 1 y, 3 width, 4 height, 5 stroke width, 6 fill and 7 stroke colour.
		return slots(x, y, null, width, height, strokeWidth, fillColor, strokeColor);
	}

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		Path path = new Path();
		// Taking the minimum and maximum handles a negative size: x 50 with width -20 spans 30 to
		// 50.
		path.addRect(new RectF(Math.min(x, x + width), Math.min(y, y + height),
				Math.max(x, x + width), Math.max(y, y + height)), Path.Direction.CW);
		drawPath(iv, path, strokeColor - 16777216);
	}
}

/*
 * Holds a straight line as a start point plus signed deltas to its end, with type "1". It
 * serializes to indexed maps, and drawInto renders it into a bitmap sized to the line plus its
 * stroke.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the shape line element
 */
public class LineElement extends ElementBase {

	public LineElement(int startX, int startY, int endX, int endY,
			int strokeWidth, int strokeColor) {

		x = startX;
		y = startY;
		width = endX - startX;
		height = endY - startY;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
		roundElbow = 0;

		// Set element type
		type = "1";
	}

	public LineElement(int startX, int startY, String id, int endX, int endY,
			int strokeWidth, int strokeColor) {

		x = startX;
		y = startY;
		this.id = id;
		width = endX - startX;
		height = endY - startY;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
		roundElbow = 0;

		type = "1";
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {

		ArrayList<Map> result = new ArrayList<Map>();
		Map m = new HashMap();
		m.put("i", "0"); // index
		m.put("v", x); // value
		Map m1 = new HashMap();
		m1.put("i", "1");
		m1.put("v", y);
		Map m2 = new HashMap();
		m2.put("i", "3");
		m2.put("v", width); // endX - startX
		Map m3 = new HashMap();
		m3.put("i", "4");
		m3.put("v", height); // endY - startY
		Map m4 = new HashMap();
		m4.put("i", "5");
		m4.put("v", strokeWidth); // stroke width
		Map m5 = new HashMap();
		m5.put("i", "6");
		m5.put("v", strokeColor); // stroke color
		Map m6 = new HashMap();
		m6.put("i", "7");
		m6.put("v", roundElbow);

		result.add(m);
		result.add(m1);
		result.add(m2);
		result.add(m3);
		result.add(m4);
		result.add(m5);
		result.add(m6);

		return result;
	}

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		iv.setImageDrawable(null);
		try {
			// The bitmap pads the span by one stroke width. With zero width, height and stroke,
			// createBitmap throws and the catch leaves the view empty.
			Bitmap b = Bitmap.createBitmap(Math.abs(width) + strokeWidth,
					Math.abs(height) + strokeWidth, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(b);
			mCanvas.drawColor(Color.TRANSPARENT);
			iv.draw(mCanvas);
			// This offset maps the line into the bitmap. For example, x=10, y=10, width=20,
			// height=-10 and strokeWidth=4 give topLeft (8, -2), so the line runs from (2, 12) to
			// (22, 2) in a 24 by 14 bitmap.
			int topLeftX = Math.min(this.x, this.x + this.width) - (int) Math.ceil((this.strokeWidth / 2.0));
			int topLeftY = Math.min(this.y, this.y + this.height) - (int) Math.ceil((this.strokeWidth / 2.0));

			// Shift the origin for vertical and horizontal lines
			if (width == 0) {
				// For width 0 the vertical offset drops the half stroke: x=5, y=0, height=30 and
				// strokeWidth=4 give topLeft (3, 0) and a line from (2, 0) to (2, 30).
				topLeftY += (int) Math.ceil((this.strokeWidth / 2.0));
			}

			if (height == 0) {
				topLeftX += (int) Math.ceil((this.strokeWidth / 2.0));
			}

			Paint p = new Paint();
			p.setAntiAlias(true);
			// For a color from 0 to 0xFFFFFF, subtracting 2^24 sets the top byte to 0xFF; for
			// example, 0xFF0000 becomes 0xFFFF0000 as an int.
			p.setColor(strokeColor - 16777216);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(strokeWidth);
			p.setPathEffect(new CornerPathEffect(p.getStrokeWidth() / 2));

			mCanvas.drawLine(x - topLeftX, y - topLeftY, x + width
					- topLeftX, y + height - topLeftY, p);

			iv.setImageBitmap(b);

		} catch (Exception ex) {

		}
	}
}

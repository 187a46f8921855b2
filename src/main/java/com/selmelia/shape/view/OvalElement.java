package com.selmelia.shape.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the shape oval element
 */
public class OvalElement extends RectangleShape {

	public OvalElement(int x, int y, int endX, int endY,
			int strokeWidth, int fillColor, int edgeColor) {
		super(x, y, endX, endY, strokeWidth, fillColor, edgeColor);

		// Type code for ovals; the element keeps the rectangle's property layout.
		type = "3";
	}

	public OvalElement(int x, int y, String id, int endX, int endY,
			int strokeWidth, int fillColor, int edgeColor) {
		super(x, y, id, endX, endY, strokeWidth, fillColor, edgeColor);

		type = "3";
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {

		// The oval element uses same property indexes as the rectangle element
		return super.toPropertyMaps();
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
			// Each side of the bitmap gets one stroke width of padding, so the stroke drawn on the
			// edge is not clipped.
			Bitmap b = Bitmap.createBitmap(Math.abs(width) + strokeWidth,
					Math.abs(height) + strokeWidth, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(b);
			mCanvas.drawColor(Color.TRANSPARENT);
			iv.draw(mCanvas);

			// Get coordinate (top_left)
			int topLeftX = Math.min(x, x + width) - (int) Math.ceil(strokeWidth / 2.0);
			int topLeftY = Math.min(y, y + height) - (int) Math.ceil(strokeWidth / 2.0);

			Paint p = new Paint();
			p.setAntiAlias(true);
			
			// Draw with fill color
			if (fillColor != 0) {
				p.setStyle(Paint.Style.FILL);
				// Subtracting 16777216 (0x01000000) on an RGB value that has no alpha, e.g.
				// 0x00FF0000, yields 0xFFFF0000: fully opaque red.
				p.setColor(fillColor - 16777216);
				p.setStrokeWidth(0);

				mCanvas.drawOval(
						new RectF(x - topLeftX, y - topLeftY,
						x + width - topLeftX, y + height - topLeftY), p);
			}

			p.setStyle(Paint.Style.STROKE);
			p.setColor(strokeColor - 16777216);
			p.setStrokeWidth(strokeWidth);

			mCanvas.drawOval(new RectF(x - topLeftX, y - topLeftY,
					x + width - topLeftX, y + height - topLeftY), p);
			
			iv.setImageBitmap(b);

		} catch (Exception ex) {

		}
	}
}

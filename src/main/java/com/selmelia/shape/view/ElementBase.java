/*
 * Base of every whiteboard shape. Subclasses set their geometry and a type code, list their values
 * by slot in toPropertyMaps, and draw themselves into an ImageView. Two shared helpers support
 * them: slots numbers the values into {i, v} maps, and drawPath renders a Path into a bitmap sized
 * to the box plus one stroke width, shifted so the box's top-left corner lands half a stroke in.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One whiteboard shape: its geometry, colours and the property slots it is sent and stored under
 */
public abstract class ElementBase {

	// Position and size; width and height may be negative (the shape was drawn up or left)
	public int x, y, width, height;
	/**
	 * Colours are 24-bit RGB values without alpha, the form drawPath and the subclasses convert
	 * when drawing. A fillColor of 0 means no fill.
	 */
	public int strokeWidth, strokeColor, fillColor, rotation, roundElbow;
	public int state, kind;
	/**
	 * type is the shape's code as text, set by each subclass constructor. The constructors without
	 * an id leave id null.
	 */
	public String id, type, imageUrl, text;

	/**
	 * Converts properties to properties maps, entries {i: "<slot>", v: value}
	 * 
	 * @return property maps
	 */
	public abstract ArrayList<Map> toPropertyMaps();

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	public abstract void drawInto(ImageView iv);

	/**
	 * Renders the element into its view
	 * 
	 * @param view
	 */
	public void attachView(ShapeView view) {
		drawInto(view);
	}

	/**
	 * The properties sent with a new shape: the same slot list as an update
	 * 
	 * @return property maps
	 */
	public Object serialize() {
		// This returns the same list as toPropertyMaps, so overriding toPropertyMaps changes both.
		return toPropertyMaps();
	}

	/**
	 * Property maps of the values given by slot; slot 2 is not used
	 */
	ArrayList<Map> slots(Object... values) {
		ArrayList<Map> result = new ArrayList<Map>();
		for (int i = 0; i < values.length; i++) {
			// Skipping index 2 keeps later values at their own numbers. For example, slots(10, 20,
			// null, 5) yields i "0", "1" and "3", so callers pass a filler value in that position.
			if (i != 2) {
				Map m = new HashMap();
				// Indexes are stored as strings and values as given, including null.
				m.put("i", "" + i);
				m.put("v", values[i]);
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Draws a path given in whiteboard coordinates into the view, filled with the fill colour
	 * (none when 0) and stroked with the given ARGB colour. As in LineElement and OvalElement, the
	 * bitmap is the shape's box plus one stroke width, the box starting half a stroke in.
	 */
	void drawPath(ImageView iv, Path path, int strokeArgb) {
		iv.setImageDrawable(null);
		try {
			// A box of width -40 and height 30 with stroke 5 gets a 45 by 35 bitmap. A zero width,
			// height and stroke make createBitmap throw, and the view then stays empty because it
			// was cleared first.
			Bitmap b = Bitmap.createBitmap(Math.abs(width) + strokeWidth,
					Math.abs(height) + strokeWidth, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(b);
			// Example: x 100, width -40 and stroke 5 give a left edge of 60 and an offset of
			// ceil(2.5) - 60 = -57, so the edge is drawn at 3.
			mCanvas.translate((int) Math.ceil(strokeWidth / 2.0) - Math.min(x, x + width),
					(int) Math.ceil(strokeWidth / 2.0) - Math.min(y, y + height));

			Paint p = new Paint();
			p.setAntiAlias(true);
			// The fill is drawn before the stroke, so the outline stays on top.
			if (fillColor != 0) {
				p.setStyle(Paint.Style.FILL);
				// Colours are 24-bit RGB; subtracting 0x1000000 makes them opaque
				p.setColor(fillColor - 16777216);
				mCanvas.drawPath(path, p);
			}
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(strokeWidth);
			p.setColor(strokeArgb);
			mCanvas.drawPath(path, p);

			iv.setImageBitmap(b);
		} catch (Exception ex) {

		}
	}
}

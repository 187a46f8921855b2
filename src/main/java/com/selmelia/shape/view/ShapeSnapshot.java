/*
 * Text shape. It keeps its colour in fillColor and its text with a font family, size and style
 * flags, sent as slots 3 to 11 after x and y. It is drawn without drawPath onto a bitmap exactly
 * the size of its box, each line below the previous one.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the shape text element: the text in a box, in its colour, font and style
 */
public class ShapeSnapshot extends ElementBase {

	public String fontFamily;
	public int fontSize;
	public boolean bold, italic, underline;

	public ShapeSnapshot(int x, int y, int width, int height, int color,
			String text, String fontFamily, int fontSize, boolean bold,
			boolean italic, boolean underline) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The colour is stored as fillColor, not strokeColor, and both the slot list and drawInto
		// read fillColor.
		fillColor = color;
		this.text = text;
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;

		type = "7";
	}

	public ShapeSnapshot(int x, int y, String id, int width, int height,
			int color, String text, String fontFamily, int fontSize,
			boolean bold, boolean italic, boolean underline) {
		this(x, y, width, height, color, text, fontFamily, fontSize, bold, italic, underline);
		this.id = id;
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {
		return slots(x, y, null, width, height, fillColor, text, fontFamily, fontSize, bold, italic, underline);
	}

	/**
	 * Draws the element into the image view, one line of text under another
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		iv.setImageDrawable(null);
		try {
			// There is no stroke padding here: a 200 by 40 box gives a 200 by 40 bitmap, and text
			// beyond it is cut off.
			Bitmap b = Bitmap.createBitmap(Math.abs(width), Math.abs(height), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(b);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(fillColor - 16777216);
			p.setTextSize(fontSize);
			p.setUnderlineText(underline);
			// The flags combine, so bold and italic give BOLD | ITALIC, which equals
			// Typeface.BOLD_ITALIC. With neither set, the style is 0.
			p.setTypeface(Typeface.create(fontFamily, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0)));

			// Paint's ascent is negative, so the first baseline sits that distance below the top
			// and the tallest glyphs start at the top edge.
			float lineY = -p.ascent();
			// The CRLF alternative comes first, so "a\r\nb" splits into two lines, not three.
			for (String line : text.split("\r\n|\r|\n")) {
				mCanvas.drawText(line, 0, lineY, p);
				lineY += p.getFontSpacing();
			}

			// A null text or a zero-sized box throws before this line, and the view then stays
			// cleared.
			iv.setImageBitmap(b);
		} catch (Exception ex) {

		}
	}
}

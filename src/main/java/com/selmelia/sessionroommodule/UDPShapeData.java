/*
 * Plain mutable holder of one shape's box, stroke width, fill flag, colour and type code. Note
 * that the constructor takes fill before color and type.
 */
package com.selmelia.sessionroommodule;

/**
 * A shape sent with msgDrawFromClient.
 */
public class UDPShapeData {
	public int x, y, width, height, strokeWidth, color, type;
	public boolean fill;

	public UDPShapeData(int x, int y, int width, int height, int strokeWidth, boolean fill, int color, int type) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strokeWidth = strokeWidth;
		this.fill = fill;
		this.color = color;
		this.type = type;
	}
}

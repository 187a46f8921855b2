/*
 * Mutable static whiteboard page size in pixels and a palette of drawing colours, which any class
 * can change.
 */
package com.selmelia.sessionroommodule;

/**
 * Size of the whiteboard page (that of a material page image) and its drawing colours.
 */
public class WhiteboardGeneralSetting {
	public static int playgroundWidth = 701;
	public static int playgroundHeight = 528;
	/**
	 * Twenty-four entries, each a 24-bit RGB value with no alpha byte.
	 */
	public static int[] colorSet = {0x000000, 0x808080, 0xC0C0C0, 0xFFFFFF, 0x800000, 0xFF0000, 0xFF8080, 0xFFC0C0,
			0x804000, 0xFF8000, 0xFFC080, 0xFFFF00, 0x808000, 0x008000, 0x00FF00, 0x80FF80,
			0x008080, 0x00FFFF, 0x000080, 0x0000FF, 0x8080FF, 0x800080, 0xFF00FF, 0xFF80FF};
}

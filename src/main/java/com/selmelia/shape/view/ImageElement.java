/*
 * Describes an image shape by position, size, image URL and rotation, with type "10". It
 * serializes to indexed property maps and draws by starting an ImageFetchThread, which loads the
 * bitmap off the calling thread and posts its display back through a Handler.
 */
package com.selmelia.shape.view;

import android.os.Handler;
import android.widget.ImageView;

import com.selmelia.focus.ShapeCanvasView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the shape image element
 */
public class ImageElement extends ElementBase {

	public ImageElement(int x, int y, int width, int height,
			String imageUrl, int rotationAngle) {

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.imageUrl = imageUrl;
		rotation = rotationAngle;

		type = "10";
	}

	public ImageElement(int x, int y, String id, int width, int height,
			String imageUrl, int rotationAngle) {

		this.x = x;
		this.y = y;
		this.id = id;
		this.width = width;
		this.height = height;
		this.imageUrl = imageUrl;
		rotation = rotationAngle;

		type = "10";
	}

	/**
	 * Converts properties to properties maps
	 * 
	 * @return property maps
	 */
	@Override
	public ArrayList<Map> toPropertyMaps() {

		// Each map pairs an index string "i" with a value "v". The indexes run 0, 1, 3, 4, 5, 6,
		// 7, 8, and 6 and 7 always carry 1 and -1.
		ArrayList<Map> result = new ArrayList<Map>();
		Map m = new HashMap();
		m.put("i", "0"); // index
		m.put("v", x); // value
		Map m1 = new HashMap();
		m1.put("i", "1");
		m1.put("v", y);
		Map m2 = new HashMap();
		m2.put("i", "3");
		m2.put("v", width); // width
		Map m3 = new HashMap();
		m3.put("i", "4");
		m3.put("v", height); // height
		Map m4 = new HashMap();
		m4.put("i", "5");
		m4.put("v", imageUrl); // image URL
		Map m5 = new HashMap();
		m5.put("i", "6");
		m5.put("v", 1);
		Map m6 = new HashMap();
		m6.put("i", "7");
		m6.put("v", -1);
		Map m7 = new HashMap();
		m7.put("i", "8");
		m7.put("v", rotation); // rotation angle

		result.add(m);
		result.add(m1);
		result.add(m2);
		result.add(m3);
		result.add(m4);
		result.add(m5);
		result.add(m6);
		result.add(m7);

		return result;
	}

	/**
	 * Draws the element into the image view
	 * 
	 * @param iv
	 */
	@Override
	public void drawInto(ImageView iv) {
		
		// Start thread to load image asynchronously
		ImageLoader il = new ImageLoader(((ShapeCanvasView) iv.getParent()).getContext());
		// Handler() binds to this thread's looper, so the fetched bitmap is laid out on the thread
		// that called drawInto; each call also builds its own ImageLoader.
		Handler handler = new Handler();
		ImageFetchThread t = new ImageFetchThread(ImageElement.this, il, handler, iv);
		t.start();
	}
}

/*
 * Loads one bitmap off the main thread and shows it in the given ImageView. doInBackground reads
 * only the first URL, either opening and decoding the stream itself or, when an ImageLoader was
 * supplied, delegating to fetchBitmap. onPostExecute then runs on the UI thread and sets the image
 * only when a bitmap came back.
 */
package com.selmelia.sessionroommodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.selmelia.shape.view.ImageLoader;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    ImageLoader imageLoader = null;
    Context context = null;

	public DownloadImageTask(ImageView bmImage, Context context) {
		this.bmImage = bmImage;
		this.context = context;
	}
	
	public DownloadImageTask(ImageView bmImage, Context context, ImageLoader iL) {
		this.bmImage = bmImage;
		this.context = context;
		imageLoader = iL;
	}

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used, so execute must get at least one.
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        Log.w("Milo", "urls[0]=" + urls[0]);
        
        if (imageLoader == null) {
	    	// Any network or decode error is logged and leaves the result null, so the view is not
	    	// touched.
	    	try {
	            InputStream in = new URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }
	    	Log.w("Milo", "return mIcon11");
    	}
        else {
        	mIcon11 = imageLoader.fetchBitmap(urldisplay);
        }
        return mIcon11;
    }

    @Override
    @SuppressLint("NewApi")
	protected void onPostExecute(Bitmap result) {
    	// A null result leaves the ImageView showing what it had before.
    	if (result != null) {
    		if(Connection.DEBUG) 
    			Log.d("Milo", "get Bitmap");
    		
    		 bmImage.setImageBitmap(result);
    	}
    	else
    		Log.e("Milo", "no Bitmap");
    }
}

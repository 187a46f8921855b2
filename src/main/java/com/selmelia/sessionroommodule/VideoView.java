/*
 * A `ViewGroup` that stacks two `SurfaceView`s with the same bounds, both in RGBX_8888 format and
 * both visible. `view2` is added after `view1`, so it comes later in child order. The static
 * `flag` is not read in this class.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoView extends ViewGroup{
	
	public SurfaceView view1;
	public SurfaceView view2;
	public static boolean flag = true;
	
	public VideoView( Context context, AttributeSet attrs ){
		super( context, attrs );
		view1 = new SurfaceView( context );
		view2 = new SurfaceView( context );

		view1.getHolder().setFormat(PixelFormat.RGBX_8888);
		view2.getHolder().setFormat(PixelFormat.RGBX_8888);
		
		view1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		view2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		view1.setVisibility(SurfaceView.VISIBLE);
		view2.setVisibility(SurfaceView.VISIBLE);
		
		addView( view1 );
		addView( view2 );
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both surfaces always get the group's full area, whatever bounds the parent passes in.
		view1.layout(0,0,getWidth(),getHeight());
		view2.layout(0,0,getWidth(),getHeight());
	}
}

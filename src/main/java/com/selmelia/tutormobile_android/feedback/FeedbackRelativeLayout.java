/*
 * RelativeLayout that adds a custom filled drawable state, on by default, so state-list drawables
 * can change with it. setFilled stores the flag and asks the view to rebuild its drawable state,
 * which calls onCreateDrawableState again.
 */
package com.selmelia.tutormobile_android.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vipabc.vipmobile.R;

public class FeedbackRelativeLayout extends  RelativeLayout {
	private static final int[] FILLED_STATE = {
			R.attr.state_filled
	};
	private boolean filled;

	public FeedbackRelativeLayout(Context context) {
		super(context);
		filled = true;
	}

	public FeedbackRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		filled = true;
	}

	public FeedbackRelativeLayout(Context context,
	                              AttributeSet attrs,
	                              int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		filled = true;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so the single filled state can be merged in without overflowing
		// the array.
		final int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
		if (filled) {
			mergeDrawableStates(drawableStates, FILLED_STATE);
		}
		return drawableStates;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
		this.refreshDrawableState();
	}
}

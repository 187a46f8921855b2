/*
 * A TextView that never gets a parent: place() measures and lays it out by hand and sets the
 * bounds where an overlay drawable paints it. show() and each layout of the target rerun place(),
 * while hide() only hides and redraws. The colour, margin and position setters take effect at the
 * next place().
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.base.BaseUtils;

/**
 * Count badge drawn over a corner of its target view. It is painted on the target's overlay, so
 * the target stays where its layout put it. Positions: 1 top left, 2 top right, 3 bottom left,
 * 4 bottom right.
 */
public class BadgeView extends TextView {
	private final View target;
	private final GradientDrawable background = new GradientDrawable();
	private int position = 2;
	private int horizontalMargin, verticalMargin;

	/**
	 * Paints this view at its bounds on the target's overlay, and alpha and colour filter calls
	 * are ignored.
	 */
	private final Drawable badge = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			// A gone badge stays in the overlay but paints nothing.
			if (getVisibility() == VISIBLE) {
				canvas.save();
				// View.draw starts at its own origin, so the canvas is moved to the corner that
				// place() chose.
				canvas.translate(getBounds().left, getBounds().top);
				BadgeView.this.draw(canvas);
				canvas.restore();
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	};

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = BaseUtils.convertDpToPixelInteger(5, context);
		setPadding(padding, 0, padding, 0);
		background.setCornerRadius(BaseUtils.convertDpToPixelInteger(8, context));
		setBackground(background);
		setVisibility(GONE);
		target.getOverlay().add(badge);
		// Runs on every layout of the target, even while the badge is hidden, because the corner
		// positions depend on the target's size.
		target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				place();
			}
		});
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void show() {
		setVisibility(VISIBLE);
		place();
	}

	public void hide() {
		setVisibility(GONE);
		target.invalidate();
	}

	private void place() {
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int height = getMeasuredHeight();
		// Width never drops below height, so a single digit gets a square box rather than a narrow
		// one.
		int width = Math.max(getMeasuredWidth(), height);
		layout(0, 0, width, height);
		// Odd positions sit at the left, and 3 and 4 sit at the bottom; for example position 2, a
		// target 100 px wide, a badge 30 px wide and a margin of 4 give left 100 - 30 - 4 = 66.
		int left = position % 2 == 1 ? horizontalMargin : target.getWidth() - width - horizontalMargin;
		int top = position <= 2 ? verticalMargin : target.getHeight() - height - verticalMargin;
		badge.setBounds(left, top, left + width, top + height);
		target.invalidate();
	}
}

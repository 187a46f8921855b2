// Stand-in for the CircleProgressView library (at.grabner.circleprogress), not served by any registry.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircleProgressView library (not served by any registry): a ring whose bar
 * covers value / 100 of the circle, drawn in the bar colours (a sweep from the first to the last
 * colour), on a light grey rim. Only the members the app calls.
 */
public class CircleProgressView extends View {

    /**
     * The maximum is fixed at 100, while the library starts at 100 but lets setMaxValue change it.
     */
    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] barColors = {Color.GRAY};
    private float value;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0xFFE0E0E0);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setValueAnimated(float value) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.value, Math.max(0, Math.min(MAX_VALUE, value)));
        animator.setDuration(900);
        animator.addUpdateListener(new ValueUpdateListener());
        animator.start();
    }

    public void setBarColor(int... colors) {
        barColors = colors.length > 0 ? colors : new int[] {Color.GRAY};
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        bounds.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
        updateShader();
    }

    private void updateShader() {
        if (barColors.length > 1) {
            barPaint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), barColors, null));
        } else {
            barPaint.setShader(null);
            barPaint.setColor(barColors[0]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the rim and the bar are drawn, with no value text in the middle, which the library
        // shows by default.
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.save();
        canvas.rotate(-90, bounds.centerX(), bounds.centerY());
        canvas.drawArc(bounds, 0, 360 * value / MAX_VALUE, false, barPaint);
        canvas.restore();
    }

    class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            value = (Float) animation.getAnimatedValue();
            invalidate();
        }
    }
}

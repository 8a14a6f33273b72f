/*
 * Makes a RelativeLayout that can also draw a white ring four density-scaled pixels wide over its
 * children. setProgress clamps the value and asks for a redraw, and onDraw turns the stored
 * progress into the sweep of an arc set in from the view's edges.
 */
package com.mibelia.TheFarm.Customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws a progress arc around its content: setProgress(0..100) fills the
 * circle clockwise from the top.
 */
public class LayoutCircle extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public LayoutCircle(Context context) {
        this(context, null);
    }

    public LayoutCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // A layout skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    public void setProgress(int progress) {
        // Values out of range are clamped: 150 draws a full circle and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the line from being clipped at the edges, and a view
        // that isn't square gets an ellipse.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // -90 degrees is the top, and the sweep is progress times 3.6, so 25 gives 90 degrees;
        // false draws no lines to the centre.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}

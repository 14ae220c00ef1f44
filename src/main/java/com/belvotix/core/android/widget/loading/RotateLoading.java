/*
 * Draws a 270-degree arc while started and redraws itself about every 16 ms. Each frame advances
 * the start angle by 10 degrees, so one full turn takes 36 frames. start and stop toggle a flag
 * and the visibility, and once stopped onDraw returns before posting another frame.
 */
package com.belvotix.core.android.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows work in progress while started; hidden when stopped.
 */
public class RotateLoading extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private float angle;

    public RotateLoading(Context context)
    {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        setVisibility(INVISIBLE);
    }

    /**
     * Sets the stroke width in px; the view's own size is not changed.
     */
    public void setWidth(int width)
    {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }

    public void start()
    {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop()
    {
        started = false;
        setVisibility(INVISIBLE);
    }

    public boolean isStart()
    {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!started)
            return;
        // The stroke is centred on the arc's path, so insetting by the full stroke width keeps it
        // inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Keeps the angle between 0 and 359; for example, 350 + 10 wraps to 0.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}

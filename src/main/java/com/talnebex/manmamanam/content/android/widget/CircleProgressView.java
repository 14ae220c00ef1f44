/*
 * Circular progress ring that keeps redrawing itself. onDraw paints an optional filled disc and an
 * arc, then updateAnimation turns the arc's start angle and moves its sweep toward the stored
 * progress before invalidating again. setMax derives the minimum sweep and the growth step.
 * setLayoutParams fixes the ring's size, inset and stroke width.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class CircleProgressView extends ProgressBar {


    private RectF circleRect;
    private boolean initiated = false;

    private Paint backGroundPaint;
    private Paint progressPaint;

    private int backgroundColor;

    private int size;

    private int progress = 0;
    private int progressPadding = 0;

    private float radOffset;
    private float currentCircleLength;
    private float min;
    private float coef;
    private int lastProgress = -1;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleRect = new RectF();
        init();
    }

    private void init() {
        if (!initiated) {
            initiated = true;
            backGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backGroundPaint.setStyle(Paint.Style.FILL);

            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(0xff555555);
        }
    }

    public void setLineWidth(int width) {
        progressPaint.setStrokeWidth(width);
    }

    /**
     * The start angle advances 2 degrees a frame and wraps to 0, so one turn takes 180 frames. The
     * target sweep c never drops below min. For example, with max 100, min is 3.6 and coef is 0.6.
     * Raising progress from 0 to 50 makes c 180, and each frame adds 0.6 × 50 = 30 degrees, from
     * 3.6 up to 183.6 on the sixth frame. A sweep at or past c, which includes any drop in
     * progress, snaps to c and lastProgress catches up.
     */
    private void updateAnimation() {
        radOffset += 2f;
        if (radOffset >= 360)
            radOffset = 0;
        float c = 360 * progress / ((float) getMax());
        if (c <= min) {
            currentCircleLength = c = min;
            lastProgress = progress;
        } else {
            if (currentCircleLength < c) {
                // grow the arc gradually towards the target length
                currentCircleLength += coef * (progress - lastProgress);

            } else {
                currentCircleLength = c;
                lastProgress = progress;
            }
        }

        invalidate();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // min is the sweep of one progress unit and coef is a sixth of it, so closing any gap
        // takes about six frames.
        min = 360f / max;
        coef =  min / 6.0f;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        // This only stores the value; ProgressBar's own progress is not set, and the arc moves
        // toward the new value over the following frames.
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A backgroundColor of 0 skips the disc. Otherwise the disc fills the circle inscribed in
        // the size square.
        if (backgroundColor != 0) {
            canvas.drawCircle(size / 2, size / 2, size / 2, backGroundPaint);
        }

        circleRect.set(progressPadding, progressPadding, size - progressPadding, size - progressPadding);


        canvas.drawArc(circleRect, radOffset, currentCircleLength, false, progressPaint);
        // updateAnimation ends with invalidate, so every draw schedules the next one and the
        // animation runs on its own.
        updateAnimation();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backGroundPaint.setColor(backgroundColor);
        invalidate();
    }

    @Override
    public synchronized boolean isIndeterminate() {
        return false;
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // The smaller side is used. For example, 120 by 96 px gives size 96, with padding and
        // stroke width of 8, so half the stroke lies inside the inset square.
        size = Math.min(params.width, params.height);
        progressPadding = size / 12;
        progressPaint.setStrokeWidth(progressPadding);
    }
}

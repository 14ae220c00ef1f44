/*
 * Drawable that shows a countdown as a filled pie with the remaining seconds in its middle. set
 * gives the start value and the listener. start schedules a java.util.Timer that removes one
 * second from the count each second, after a one-second delay. Each tick posts a redraw and a
 * listener call to the main-thread handler. current is written on the timer thread and read by
 * draw; cancel stops the timer and hides the number.
 */
package com.talnebex.dootak.content.login;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;

import java.util.Timer;
import java.util.TimerTask;

public class ResendTimerView extends Drawable {
    private boolean initiated;

    private Paint progressPaint;
    private Paint placeholderPaint;
    private Paint textPaint;
    private int size;

    private RectF circleRect = new RectF();
    private OnCountDownStateChangedListener listener;

    /**
     * Remaining and total seconds; their ratio sets how much of the circle the pie fills.
     */
    private float current = 90f;
    private float max = 90f;
    private Timer timer;
    /**
     * While this is false, draw shows only the pie and not the number.
     */
    boolean running = false;
    public interface OnCountDownStateChangedListener {
        void countDown(float max, float current);
    }

    public ResendTimerView(int size) {
        this.size = size;
        init();
    }

    private void init() {
        if (!initiated) {
            initiated = true;
            size = AndroidUtilities.dp(40);

            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(0xFF00CDFF);

            placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholderPaint.setStyle(Paint.Style.FILL);
            placeholderPaint.setStrokeCap(Paint.Cap.ROUND);
            placeholderPaint.setColor(0x22FFFFFF);

            textPaint = new Paint();
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
            textPaint.setTextSize(AndroidUtilities.dp(18));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawCircle(size / 2, size / 2, size / 2, placeholderPaint);

        float progressPadding = 0;
        circleRect.set(progressPadding, progressPadding, size - progressPadding, size - progressPadding);
        // Gives the fraction of a full turn: with max 90 and current 45 this is 180 degrees, and
        // any current at or above max draws a full circle.
        float toDraw = 360 * (current >= max ? 1 : current / max);
        // Starts at the top (-90) and sweeps a negative angle, so the pie is drawn
        // counterclockwise as a wedge from the centre.
        canvas.drawArc(circleRect, -90, -toDraw, true, progressPaint);

        if (running) {
            int xPos = size / 2;
            // Subtracting half of descent plus ascent centres the text vertically on the circle's
            // middle, and dp(2) moves it down slightly. The number shown is current truncated to
            // whole seconds.
            int yPos = (int) ((size / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) + AndroidUtilities.dp(2);
            canvas.drawText(String.valueOf((int) current), xPos, yPos, textPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Call this before start. It resets both values so the pie is full, and stores the listener
     * that every tick calls, so the listener must not be null.
     */
    public void set(int seconds, OnCountDownStateChangedListener listener) {
        this.listener = listener;
        current = seconds;
        max = seconds;
        invalidateSelf();
    }

    public void start() {
        running = true;
        timer = new Timer();
        TimerTask countDownTask = new CountDownTask();
        // The first tick comes after 1s, then one tick every 1s. cancel needs start to have run
        // first, because timer is null until then.
        timer.scheduleAtFixedRate(countDownTask, 1000, 1000);
    }

    public void cancel() {
        running = false;
        timer.cancel();
        timer.purge();
    }

    private class CountDownTask extends TimerTask {
        @Override
        public void run() {
            // At zero the task keeps running but no longer posts redraws or listener calls; the
            // timer stops only when cancel is called.
            if (current <= 0) {
                current = 0;
            } else {
                current--;
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateSelf();
                        listener.countDown(max, current);
                    }
                });
            }

        }
    }
}

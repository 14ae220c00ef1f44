/*
 * Base for small animated status marks. It holds the paint, the started flag and the start time
 * that subclasses read in draw, and drives the animation by invalidating itself about every 32 ms
 * while started.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A small mark of a chat peer's state, animated between start and stop: a subclass draws a frame,
 * then calls nextFrame, which asks for the next one while started.
 */
public abstract class StatusDrawable extends Drawable
{
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean started;
    protected long startTime;

    public void start()
    {
        started = true;
        // Resetting the start time makes each start begin the animation from phase zero.
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public void stop()
    {
        started = false;
        invalidateSelf();
    }

    protected void nextFrame()
    {
        // Another frame is scheduled only while started, so stop ends the loop after the next
        // draw. scheduleSelf has effect only when a Drawable.Callback, such as the host View, is
        // attached.
        if (started)
            scheduleSelf(new Runnable()
            {
                @Override
                public void run()
                {
                    invalidateSelf();
                }
            }, SystemClock.uptimeMillis() + 32);
    }

    @Override
    public int getIntrinsicHeight()
    {
        return AndroidUtilities.dp(10);
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A red dot that pulses while someone is recording a voice message.
 */
public class RecordStatusDrawable extends Drawable
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private long startTime;

    public RecordStatusDrawable()
    {
        paint.setColor(0xffe53935);
    }

    public void start()
    {
        started = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public void stop()
    {
        started = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        float pulse = started ? 0.5f + 0.5f * (float) Math.abs(Math.sin((SystemClock.uptimeMillis() - startTime) / 400.0)) : 1;
        paint.setAlpha((int) (255 * pulse));
        canvas.drawCircle(getBounds().left + AndroidUtilities.dp(5), getBounds().centerY(), AndroidUtilities.dp(4), paint);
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
    public int getIntrinsicWidth()
    {
        return AndroidUtilities.dp(12);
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

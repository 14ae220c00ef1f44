package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * Three dots that swell one after another while someone is typing.
 */
public class TypingDotsDrawable extends Drawable
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private long startTime;

    public TypingDotsDrawable()
    {
        this(0xff999999);
    }

    public TypingDotsDrawable(int color)
    {
        paint.setColor(color);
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
        float radius = AndroidUtilities.dp(2);
        float y = getBounds().centerY();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++)
        {
            float phase = started ? (float) Math.sin(((elapsed - i * 150) % 900) / 900f * Math.PI) : 0;
            float scale = 1 + 0.5f * Math.max(0, phase);
            canvas.drawCircle(getBounds().left + AndroidUtilities.dp(3 + i * 6), y, radius * scale, paint);
        }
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
        return AndroidUtilities.dp(18);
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

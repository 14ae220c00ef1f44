/*
 * Draws three dots 6dp apart, grey unless another colour is given, whose radius grows in turn
 * while started, driven by StatusDrawable's frame loop.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * Three dots that swell one after another while someone is typing.
 */
public class TypingDotsDrawable extends StatusDrawable
{
    public TypingDotsDrawable()
    {
        this(0xff999999);
    }

    public TypingDotsDrawable(int color)
    {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas)
    {
        float radius = AndroidUtilities.dp(2);
        float y = getBounds().centerY();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++)
        {
            // Each dot lags the one before by 150 ms in a 900 ms cycle; at 450 ms the scales are
            // 1.5, 1.43 and 1.25. A negative remainder, before a dot's first turn, gives a
            // negative sine, which is clamped to scale 1.
            float phase = started ? (float) Math.sin(((elapsed - i * 150) % 900) / 900f * Math.PI) : 0;
            float scale = 1 + 0.5f * Math.max(0, phase);
            canvas.drawCircle(getBounds().left + AndroidUtilities.dp(3 + i * 6), y, radius * scale, paint);
        }
        nextFrame();
    }

    @Override
    public int getIntrinsicWidth()
    {
        return AndroidUtilities.dp(18);
    }
}

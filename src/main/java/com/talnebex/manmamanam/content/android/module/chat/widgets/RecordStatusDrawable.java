/*
 * Draws a single red dot whose opacity pulses while started, driven by StatusDrawable's frame
 * loop.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A red dot that pulses while someone is recording a voice message.
 */
public class RecordStatusDrawable extends StatusDrawable
{
    public RecordStatusDrawable()
    {
        paint.setColor(0xffe53935);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // While started, alpha swings between half and full over a period of 400π ms, about 1.26
        // s. At 0 ms the pulse is 0.5 (alpha 127), and at about 628 ms it is 1 (alpha 255). Once
        // stopped, the dot is fully opaque.
        float pulse = started ? 0.5f + 0.5f * (float) Math.abs(Math.sin((SystemClock.uptimeMillis() - startTime) / 400.0)) : 1;
        paint.setAlpha((int) (255 * pulse));
        canvas.drawCircle(getBounds().left + AndroidUtilities.dp(5), getBounds().centerY(), AndroidUtilities.dp(4), paint);
        nextFrame();
    }

    @Override
    public int getIntrinsicWidth()
    {
        return AndroidUtilities.dp(12);
    }
}

/*
 * Draws three chevrons that scroll in a loop, fading in at one end and out at the other. start
 * records the time and invalidates. Each later draw, while started, calls update. update advances
 * progress by the elapsed time over 500 ms and invalidates again, so the draws chain until stop
 * clears the flag. isChat raises the chevrons by 1dp.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

public class SendingFileExDrawable extends Drawable
{
    private boolean isChat = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long lastUpdateTime = 0;
    private boolean started = false;
    private float progress;
    private boolean isRtl = true;

    public SendingFileExDrawable()
    {
        paint.setColor(0xffD5E8F7);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIsChat(boolean value)
    {
        isChat = value;
    }

    /**
     * dt is capped at 50 ms, so a long gap between frames moves the loop by at most 0.1 of a
     * cycle. A 16 ms frame adds 0.032.
     */
    private void update()
    {
        long newTime = System.currentTimeMillis();
        long dt = newTime - lastUpdateTime;
        lastUpdateTime = newTime;
        if (dt > 50)
            dt = 50;
        progress += dt / 500.0f;
        // This wraps progress back into range. A value of exactly 1.0 is left as it is.
        while (progress > 1.0f)
        {
            progress -= 1.0f;
        }
        invalidateSelf();
    }

    public void start()
    {
        // The clock is reset so the first frame after start measures from now rather than from an
        // older time.
        lastUpdateTime = System.currentTimeMillis();
        started = true;
        invalidateSelf();
    }

    public void stop()
    {
        // Only the flag is cleared. The next draw skips update and requests no further frame, so
        // the last frame stays on screen.
        started = false;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (isRtl)
        {
            canvas.translate(AndroidUtilities.dp(5), 0);
        }

        for (int a = 0; a < 3; a++)
        {
            // i mirrors a in right-to-left mode, so the fading-in and fading-out chevrons swap
            // ends with the direction.
            int i = isRtl ? 2 - a : a;
            if (i == 0)
            {
                // Chevron 0 fades in with progress, chevron 2 fades out, and chevron 1 stays
                // opaque. At progress 0.25 their alphas are 63, 255 and 191.
                paint.setAlpha((int) (255 * progress));
            }
            else if (i == 2)
            {
                paint.setAlpha((int) (255 * (1.0f - progress)));
            }
            else
            {
                paint.setAlpha(255);
            }

            if (isRtl)
            {
                // The chevrons are spaced 4dp apart and slide up to 4dp per cycle. When progress
                // wraps, each chevron lands where its neighbour was, so the loop looks seamless.
                // Each chevron is two lines that meet at a tip at mid-height.
                float x = a * AndroidUtilities.dp(4) - AndroidUtilities.dp(4) * progress;
                canvas.drawLine(x + AndroidUtilities.dp(4), isChat ? AndroidUtilities.dp(3) : AndroidUtilities.dp(4), x, isChat ? AndroidUtilities.dp(7) : AndroidUtilities.dp(8), paint);
                canvas.drawLine(x + AndroidUtilities.dp(4), isChat ? AndroidUtilities.dp(11) : AndroidUtilities.dp(12), x, isChat ? AndroidUtilities.dp(7) : AndroidUtilities.dp(8), paint);
            }
            else
            {
                float x = a * AndroidUtilities.dp(4) + AndroidUtilities.dp(4) * progress;
                canvas.drawLine(x, isChat ? AndroidUtilities.dp(3) : AndroidUtilities.dp(4), x + AndroidUtilities.dp(4), isChat ? AndroidUtilities.dp(7) : AndroidUtilities.dp(8), paint);
                canvas.drawLine(x, isChat ? AndroidUtilities.dp(11) : AndroidUtilities.dp(12), x + AndroidUtilities.dp(4), isChat ? AndroidUtilities.dp(7) : AndroidUtilities.dp(8), paint);
            }
        }

        // update runs after drawing, and its invalidateSelf asks for the next frame.
        if (started)
        {
            update();
        }
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return AndroidUtilities.dp(18);
    }

    @Override
    public int getIntrinsicHeight()
    {
        return AndroidUtilities.dp(14);
    }
}

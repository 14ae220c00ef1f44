/*
 * Draws a small clock face, a circle with a long and a short hand, and keeps it turning. Each draw
 * posts a runnable to the application handler. The runnable advances the shared progress counter
 * and invalidates the drawable, which brings another draw. The animation therefore keeps going
 * only while the drawable keeps being drawn. The long hand's angle argument is six times the short
 * hand's, so it turns six times as fast.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;

public class AnimatedClockDrawable extends Drawable
{

    /**
     * The clock is a 16dp square inside 20x16dp intrinsic bounds. draw shifts the canvas right by
     * the 4dp difference, so the clock sits against the right edge.
     */
    private static final int clockWidth = AndroidUtilities.dp(16);
    private static final int clockHeight = clockWidth;
    private final int insWidth = AndroidUtilities.dp(20);
    private final int insHeight = AndroidUtilities.dp(16);

    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int stroke;


    public AnimatedClockDrawable()
    {
        paint.setColor(0xff00CC00);
        paint.setStyle(Paint.Style.STROKE);
        stroke = AndroidUtilities.dp(1.2f);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void update()
    {
        // The counter steps by 2 and wraps at 360, so 358 becomes 360 and then 0. The short hand's
        // argument therefore cycles through 0..358, and the long hand's through six times that.
        progress += 2;
        if (progress >= 360)
            progress = 0;
        invalidateSelf();
    }

    public void draw(@NonNull Canvas canvas)
    {
        // The canvas is translated without save/restore, so the shift applies to the canvas for
        // the rest of this draw.
        canvas.translate(insWidth - clockWidth, 0);

        float cx = clockWidth / 2f;
        float cy = clockHeight / 2f;

        // The radius is half the width minus the stroke, which keeps the 1.2dp stroke inside the
        // 16dp square.
        canvas.drawCircle(cx, cy, cx - stroke, paint);
        float sinNv = (float) Utils.sin(progress * 6);
        float cosNv = (float) Utils.cos(progress * 6);
        float sinHv = (float) Utils.sin(progress);
        float cosHv = (float) Utils.cos(progress);
        // The hand lengths are width/3.5 (about 4.6dp for 16dp) and width/5 (3.2dp), so the faster
        // hand is the longer one.
        canvas.drawLine(cx, cy, cx + (clockWidth / 3.5f) * cosNv, cy + (clockHeight / 3.5f) * sinNv, paint);
        canvas.drawLine(cx, cy, cx + (clockWidth / 5f) * cosHv, cy + (clockHeight / 5f) * sinHv, paint);
        // Schedule the next animation step
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run()
            {
                update();
            }
        });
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
        return -1;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return insWidth;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return insHeight;
    }
}

/*
 * Draws the highlight for the ShowcaseView library. erase fills a bitmap with translucent black,
 * drawShowcase clears a rounded rectangle centred on the target, and drawToCanvas copies the
 * bitmap onto the screen. The size and corner radius start in dp scaled by the display density,
 * and customShowcaseSize replaces the size with values in pixels. The reported width and height
 * are those same values.
 */
package com.talnebex.manmamanam.content.android.showcase;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * The tutorial's highlight: a rounded rectangle of the size given, cut out of a dimmed screen.
 */
public class CustomShowcaseView implements ShowcaseDrawer
{
    /**
     * PorterDuff CLEAR makes every pixel it paints fully transparent, so drawing with this paint
     * punches a hole in the dimmed buffer instead of adding colour.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basic = new Paint();
    private final float radius;
    private float width, height;
    private int backgroundColour = Color.argb(200, 0, 0, 0);

    public CustomShowcaseView(Resources resources)
    {
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // This is 8 dp in pixels, so at density 2 the corners have a 16 px radius.
        radius = 8 * resources.getDisplayMetrics().density;
        width = height = 64 * resources.getDisplayMetrics().density;
    }

    public void customShowcaseSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setShowcaseColour(int color)
    {
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier)
    {
        Canvas canvas = new Canvas(buffer);
        // The rectangle is centred on x, y: a 100 by 40 size at (200, 300) spans 150..250 across
        // and 280..320 down. It must be drawn after erase, because erase would otherwise fill the
        // hole again.
        canvas.drawRoundRect(new RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2), radius, radius, eraser);
    }

    @Override
    public int getShowcaseWidth()
    {
        // The cast truncates, so a width of 100.7 px is reported as 100.
        return (int) width;
    }

    @Override
    public int getShowcaseHeight()
    {
        return (int) height;
    }

    @Override
    public float getBlockedRadius()
    {
        // Half the longer side, so 100 by 40 gives 50 and a circle of that radius spans the
        // rectangle along its longer axis.
        return Math.max(width, height) / 2;
    }

    @Override
    public void setBackgroundColour(int backgroundColor)
    {
        backgroundColour = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmap)
    {
        bitmap.eraseColor(backgroundColour);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmap)
    {
        canvas.drawBitmap(bitmap, 0, 0, basic);
    }
}

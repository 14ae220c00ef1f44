/*
 * A custom view that draws a circular check mark at a fixed square size. The setters store
 * colours, size, inset and whether to outline the empty state, then ask for a redraw, or for a new
 * layout in the case of the size. When checked, it fills a circle with the background colour and
 * draws the check drawable tinted with the check colour. When unchecked, it draws an outline in
 * the check colour, or nothing.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A round check mark: a circle in the background colour with the check drawable on it when
 * checked, an outlined circle when not.
 */
public class CheckBox extends View
{
    private final Drawable check;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 22 dp in pixels. setSize replaces it, and onMeasure always reports it for both sides,
     * whatever the parent allows.
     */
    private int size = AndroidUtilities.dp(22);
    /**
     * In pixels, not dp: the drawable is inset by this much on each side.
     */
    private int checkOffset;
    private boolean drawBackground;
    private int backgroundColor = 0xff3ccaef, checkColor = 0xffffffff;
    private boolean checked;

    public CheckBox(Context context, @DrawableRes int checkDrawable)
    {
        super(context);
        // mutate gives this view its own drawable state, so the colour filter set in onDraw does
        // not tint other users of the same resource.
        check = ContextCompat.getDrawable(context, checkDrawable).mutate();
    }

    /** Size in dp. */
    public void setSize(int size)
    {
        this.size = AndroidUtilities.dp(size);
        // The measured size changes, so a layout pass is needed; invalidate alone would redraw at
        // the old size.
        requestLayout();
    }

    public void setCheckOffset(int offset)
    {
        checkOffset = offset;
        invalidate();
    }

    public void setDrawBackground(boolean drawBackground)
    {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setColor(int backgroundColor, int checkColor)
    {
        this.backgroundColor = backgroundColor;
        this.checkColor = checkColor;
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated)
    {
        this.checked = checked;
        if (animated)
        {
            // The view starts at 80% and grows back to full size over 150 ms.
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1).scaleY(1).setDuration(150);
        }
        invalidate();
    }

    public boolean isChecked()
    {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float radius = getWidth() / 2f;
        if (checked)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(radius, radius, radius, paint);
            // SRC_IN keeps the drawable's shape and replaces its colour with checkColor.
            check.setColorFilter(new PorterDuffColorFilter(checkColor, PorterDuff.Mode.SRC_IN));
            check.setBounds(checkOffset, checkOffset, getWidth() - checkOffset, getHeight() - checkOffset);
            check.draw(canvas);
        }
        else if (drawBackground)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setColor(checkColor);
            // The 2 dp stroke is centred on the circle, so the radius shrinks by half the stroke
            // to keep the ring inside the view. At 44 px wide with density 2, the ring runs from
            // 18 to 22 px out.
            canvas.drawCircle(radius, radius, radius - AndroidUtilities.dp(1), paint);
        }
    }
}

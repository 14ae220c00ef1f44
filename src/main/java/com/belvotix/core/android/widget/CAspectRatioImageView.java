/*
 * Measures an image view so that its height follows the drawable's proportions at the width it is
 * given. The width comes from the spec and is clamped to the max and min width, then the height is
 * scaled from it and capped by the max height. Without a drawable of known width, the view
 * measures as a plain ImageView.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height follows its width in the proportions of its image.
 */
public class CAspectRatioImageView extends ImageView
{
    public CAspectRatioImageView(Context context)
    {
        super(context);
    }

    public CAspectRatioImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getMaxWidth() > 0 && getMaxWidth() < width)
            width = getMaxWidth();
        width = Math.max(width, getMinimumWidth());
        // Integer arithmetic truncates the result. For example, a 400 px width with a 300 by 200
        // drawable gives 400 * 200 / 300 = 266.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        if (getMaxHeight() > 0 && height > getMaxHeight())
            height = getMaxHeight();
        setMeasuredDimension(width, height);
    }
}

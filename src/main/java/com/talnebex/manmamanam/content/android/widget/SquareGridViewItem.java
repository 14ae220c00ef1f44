/*
 * A frame layout whose height is measured with the same constraint as its width.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A grid cell as high as it is wide.
 */
public class SquareGridViewItem extends FrameLayout
{
    public SquareGridViewItem(Context context)
    {
        super(context);
    }

    public SquareGridViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Passing the width spec twice means an exact width of 120 px also gives a height of 120
        // px, whatever the height spec said.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

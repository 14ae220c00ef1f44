/*
 * A RelativeLayout that, unless fill-parent mode is on, replaces its measured size with that of
 * its children laid side by side. The width is the horizontal padding plus the sum of the
 * children's widths, raised to a minimum width. The height is the vertical padding plus the
 * tallest child. setFillParent(true) keeps RelativeLayout's own measurement.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

public class HorizontalChatCellLayout extends RelativeLayout
{
     private boolean fillParent = false;

    public HorizontalChatCellLayout(Context context)
    {
        super(context);
    }

    public HorizontalChatCellLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs,0);
    }

    public HorizontalChatCellLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The super call measures the children first, so their measured sizes can be read in the
        // loop. For example, children 40px and 60px wide with 8px of total padding give w = 108.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!fillParent)
        {
            int w = getPaddingRight() + getPaddingLeft();
            int h = getPaddingTop() + getPaddingBottom();
            int maxH = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                View v = getChildAt(i);
                maxH = Math.max(v.getMeasuredHeight(), maxH);
                w += v.getMeasuredWidth();
            }
            h += maxH;
            int minWidth = 0;
            // getMinimumWidth is read only on API 16 and above; older versions use a fixed 100dp
            // floor.
            if (Build.VERSION.SDK_INT >= 16)
                minWidth = getMinimumWidth();
            else
                minWidth = AndroidUtilities.dp(100);
            if (w < minWidth)
                w = minWidth;

            // The computed size is set directly, without being checked against the incoming
            // measure specs.
            setMeasuredDimension(w, h);
        }
    }

    public void setFillParent(boolean fillParent)
    {
        this.fillParent = fillParent;
    }
}

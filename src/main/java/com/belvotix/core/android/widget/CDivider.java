/*
 * Draws a divider as a view with a translucent black background and a minimum height of one
 * density-scaled pixel.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin grey line between items.
 */
public class CDivider extends View
{
    public CDivider(Context context)
    {
        this(context, null);
    }

    public CDivider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#1F000000"));
        // The height is at least 1 px, so a density below 1 still shows the line. A density of 1.5
        // truncates to 1, and 3 gives 3.
        setMinimumHeight(Math.max(1, (int) context.getResources().getDisplayMetrics().density));
    }
}

/*
 * Builds FrameLayout.LayoutParams from sizes and margins given in dp, converting each with
 * AndroidUtilities.dp.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.widget.FrameLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * Frame layout parameters given in dp (MATCH_PARENT and WRAP_CONTENT stay as they are).
 */
public class LayoutHelper
{
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity, int left, int top, int right, int bottom)
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }

    private static int size(int value)
    {
        // Negative values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
        // unconverted. For example, createFrame(48, WRAP_CONTENT, ...) gives width dp(48) and
        // height -2.
        return value < 0 ? value : AndroidUtilities.dp(value);
    }
}

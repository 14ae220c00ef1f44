/*
 * After each layout pass, reports to a delegate the height of the screen below the visible window
 * frame, taken as the soft keyboard height.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its delegate, on every layout, how much of the screen below it the soft keyboard covers.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout
{
    public interface SizeNotifierRelativeLayoutDelegate
    {
        void onSizeChanged(int keyboardHeight);
    }

    public SizeNotifierRelativeLayoutDelegate delegate;
    /**
     * The Rect is reused on every layout, so no new one is allocated per pass.
     */
    private final Rect visible = new Rect();

    public SizeNotifierRelativeLayout(Context context)
    {
        super(context);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (delegate == null)
            return;
        getRootView().getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        // The value is the root height minus the bottom of the visible frame, clamped at 0. A
        // 1920px root with the frame ending at 1200px reports 720. The delegate hears it on every
        // layout, whether or not it changed.
        delegate.onSizeChanged(Math.max(0, screenHeight - visible.bottom));
    }
}

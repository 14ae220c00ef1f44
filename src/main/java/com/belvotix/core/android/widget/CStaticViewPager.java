/*
 * Lets a ViewPager's touch handling be switched off. While paging is disabled, neither intercept
 * nor touch handling reaches the superclass, so swipes never move the page, but setCurrentItem
 * still does.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager whose swiping can be turned off, so that only its tabs change the page.
 */
public class CStaticViewPager extends ViewPager
{
    private boolean pagingEnabled = true;

    public CStaticViewPager(Context context)
    {
        super(context);
    }

    public CStaticViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled)
    {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // The superclass never sees an event while paging is disabled, so no drag can begin.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return pagingEnabled && super.onTouchEvent(event);
    }
}

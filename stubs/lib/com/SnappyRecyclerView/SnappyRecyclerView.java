/*
 * Stand-in for the SnappyRecyclerView widget, which no registry serves: a horizontal RecyclerView
 * that settles on one page at a time and reports page changes.
 */
package com.SnappyRecyclerView;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SnappyRecyclerView extends RecyclerView
{
    public interface OnPageChangeListener
    {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
    private int currentPosition;

    public SnappyRecyclerView(Context context)
    {
        this(context, null);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (child == null || child.getWidth() == 0)
                    return;
                int position = getChildAdapterPosition(child);
                float offset = Math.abs(child.getLeft()) / (float) child.getWidth();
                for (OnPageChangeListener listener : new ArrayList<>(pageListeners))
                    listener.onPageScrolled(position, offset, Math.abs(child.getLeft()));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                for (OnPageChangeListener listener : new ArrayList<>(pageListeners))
                    listener.onPageScrollStateChanged(newState);
                if (newState != SCROLL_STATE_IDLE || getLayoutManager() == null)
                    return;
                View snapped = snapHelper.findSnapView(getLayoutManager());
                int position = snapped == null ? NO_POSITION : getChildAdapterPosition(snapped);
                if (position != NO_POSITION && position != currentPosition)
                {
                    currentPosition = position;
                    for (OnPageChangeListener listener : new ArrayList<>(pageListeners))
                        listener.onPageSelected(position);
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener)
    {
        pageListeners.add(listener);
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }
}

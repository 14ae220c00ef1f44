/*
 * Turns touches on a RecyclerView into item taps and long presses, using a GestureDetector fed
 * from onInterceptTouchEvent. A tap is reported when the detector confirms a single tap over a
 * child. A long press is reported from the detector's own callback, which looks up the child under
 * the press point. The listener never consumes touches, so scrolling and the items' own handling
 * carry on.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the items of a RecyclerView with their positions.
 */
public class CRecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestures;
    private final OnItemClickListener listener;

    public CRecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener)
    {
        this.listener = listener;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true here makes gestures.onTouchEvent return true for the up event of
                // a tap, which onInterceptTouchEvent uses as its signal to report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && CRecyclerItemClickListener.this.listener != null)
                    CRecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
    {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Events outside any child, or arriving while no listener is set, are never passed to the
        // detector.
        if (child != null && listener != null && gestures.onTouchEvent(e))
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        // Never intercepting means the RecyclerView does not route the gesture to onTouchEvent
        // below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}

/*
 * Stand-in for Telerik's RadListView (UI for Android), which no registry serves: a RecyclerView
 * with behaviours (load on demand, pull to refresh), an empty-content view and item click
 * listeners, written from what the app calls.
 */
package com.telerik.widget.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RadListView extends RecyclerView
{
    public interface ItemClickListener
    {
        void onItemClick(int itemIndex, MotionEvent motionEvent);

        void onItemLongClick(int itemIndex, MotionEvent motionEvent);
    }

    /** Something that works with the list once added to it. */
    public abstract static class ListViewBehavior
    {
        protected RadListView owner;

        public void onAttached(RadListView listView)
        {
            owner = listView;
        }

        public void onDetached(RadListView listView)
        {
            owner = null;
        }
    }

    private final List<ListViewBehavior> behaviors = new ArrayList<>();
    private final List<ItemClickListener> clickListeners = new ArrayList<>();
    private View emptyContent;

    public RadListView(Context context)
    {
        this(context, null);
    }

    public RadListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RadListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        emptyContent = new TextView(context);
        emptyContent.setVisibility(GONE);
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                int position = positionAt(e);
                if (position != NO_POSITION)
                    for (ItemClickListener listener : new ArrayList<>(clickListeners))
                        listener.onItemClick(position, e);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                int position = positionAt(e);
                if (position != NO_POSITION)
                    for (ItemClickListener listener : new ArrayList<>(clickListeners))
                        listener.onItemLongClick(position, e);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                if (!clickListeners.isEmpty())
                    gestures.onTouchEvent(e);
                return false;
            }
        });
    }

    private int positionAt(MotionEvent e)
    {
        View child = findChildViewUnder(e.getX(), e.getY());
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    @Override
    public ListViewAdapter getAdapter()
    {
        return (ListViewAdapter) super.getAdapter();
    }

    public void addBehavior(ListViewBehavior behavior)
    {
        behaviors.add(behavior);
        behavior.onAttached(this);
    }

    public void removeBehavior(ListViewBehavior behavior)
    {
        if (behaviors.remove(behavior))
            behavior.onDetached(this);
    }

    public void addItemClickListener(ItemClickListener listener)
    {
        clickListeners.add(listener);
    }

    /** The view shown in place of an empty list. */
    public View getEmptyContent()
    {
        return emptyContent;
    }

    public void setEmptyContent(View view)
    {
        // This stub only stores the view and never shows it, whereas Telerik's list displays the
        // empty content in place of the items when the adapter has none.
        emptyContent = view;
    }

    /** Straight to the first item, through the layout manager (a subclass's scrollToPosition is not asked). */
    public void scrollToStart()
    {
        if (getLayoutManager() != null)
            getLayoutManager().scrollToPosition(0);
    }

    /** Straight to the last item, through the layout manager, as scrollToStart. */
    public void scrollToEnd()
    {
        if (getLayoutManager() != null && getAdapter() != null && getAdapter().getItemCount() > 0)
            getLayoutManager().scrollToPosition(getAdapter().getItemCount() - 1);
    }
}

/*
 * Stand-in for Telerik's SwipeRefreshBehavior (UI for Android), which no registry serves: pulling
 * the list down from its top asks the listeners to refresh, until endRefresh.
 */
package com.telerik.widget.list;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class SwipeRefreshBehavior extends RadListView.ListViewBehavior
{
    public interface SwipeRefreshListener
    {
        void onRefreshRequested();
    }

    private final List<SwipeRefreshListener> listeners = new ArrayList<>();
    private boolean refreshing;
    private float downY = -1;

    private final RecyclerView.OnItemTouchListener pull = new RecyclerView.SimpleOnItemTouchListener()
    {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
        {
            switch (e.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    downY = view.canScrollVertically(-1) ? -1 : e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float distance = downY < 0 ? 0 : e.getY() - downY;
                    if (distance > 120 * view.getResources().getDisplayMetrics().density)
                        refresh();
                    downY = -1;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void addListener(SwipeRefreshListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onAttached(RadListView listView)
    {
        super.onAttached(listView);
        listView.addOnItemTouchListener(pull);
    }

    @Override
    public void onDetached(RadListView listView)
    {
        listView.removeOnItemTouchListener(pull);
        super.onDetached(listView);
    }

    /** Asks for a refresh, as a pull would. */
    public void refresh()
    {
        if (refreshing)
            return;
        // No refresh indicator is shown here while refreshing, whereas Telerik's behaviour
        // displays one until endRefresh.
        refreshing = true;
        for (SwipeRefreshListener listener : new ArrayList<>(listeners))
            listener.onRefreshRequested();
    }

    public void endRefresh(boolean scrollToStart)
    {
        refreshing = false;
        if (scrollToStart && owner != null)
            owner.scrollToStart();
    }
}

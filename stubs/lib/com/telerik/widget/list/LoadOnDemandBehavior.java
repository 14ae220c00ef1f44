/*
 * Stand-in for Telerik's LoadOnDemandBehavior (UI for Android), which no registry serves: in
 * AUTOMATIC mode, when the list is scrolled to within maxRemainingItems of its end, it tells its
 * listeners to load more, once until the adapter's notifyLoadingFinished.
 */
package com.telerik.widget.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LoadOnDemandBehavior extends RadListView.ListViewBehavior
{
    public enum LoadOnDemandMode
    {
        MANUAL, AUTOMATIC
    }

    public interface LoadOnDemandListener
    {
        void onLoadStarted();

        void onLoadFinished();
    }

    private final List<LoadOnDemandListener> listeners = new ArrayList<>();
    private LoadOnDemandMode mode = LoadOnDemandMode.MANUAL;
    private int maxRemainingItems = 5;
    private boolean enabled = true;
    private boolean loading;
    private ListViewAdapter adapter;

    private final Runnable finished = new Runnable()
    {
        @Override
        public void run()
        {
            if (!loading)
                return;
            loading = false;
            for (LoadOnDemandListener listener : new ArrayList<>(listeners))
                listener.onLoadFinished();
        }
    };

    private final RecyclerView.OnScrollListener scrolled = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            check();
        }
    };

    public void setMode(LoadOnDemandMode mode)
    {
        this.mode = mode;
    }

    public void setMaxRemainingItems(int count)
    {
        maxRemainingItems = count;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void addListener(LoadOnDemandListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onAttached(RadListView listView)
    {
        super.onAttached(listView);
        listView.addOnScrollListener(scrolled);
    }

    @Override
    public void onDetached(RadListView listView)
    {
        listView.removeOnScrollListener(scrolled);
        if (adapter != null)
            adapter.loadingListeners.remove(finished);
        super.onDetached(listView);
    }

    /** Starts a load when the end of the list is near. */
    void check()
    {
        // In MANUAL mode no load ever starts in this stub, whereas Telerik's behaviour shows a
        // load-more button at the end of the list that starts a load when tapped.
        if (owner == null || !enabled || loading || mode != LoadOnDemandMode.AUTOMATIC)
            return;
        ListViewAdapter current = owner.getAdapter();
        if (current == null || !(owner.getLayoutManager() instanceof LinearLayoutManager))
            return;
        if (current != adapter)
        {
            if (adapter != null)
                adapter.loadingListeners.remove(finished);
            adapter = current;
            adapter.loadingListeners.add(finished);
        }
        int last = ((LinearLayoutManager) owner.getLayoutManager()).findLastVisibleItemPosition();
        if (last != RecyclerView.NO_POSITION && current.getItemCount() - 1 - last <= maxRemainingItems)
        {
            loading = true;
            for (LoadOnDemandListener listener : new ArrayList<>(listeners))
                listener.onLoadStarted();
        }
    }
}

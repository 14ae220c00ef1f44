/*
 * Base for paged post lists. A subclass supplies startGetContentTask, which loads the page after
 * lastId, and hands the result to fillContents. initListView wires the adapter, pull-to-refresh
 * and automatic load-on-demand into the list; refresh and load-on-demand both end in
 * startGetContentTask. contents is shared by the adapter, the click handler and fillContents, and
 * lastId follows its last post. An empty page turns load-on-demand off until the next refresh.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.service.ContentService;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.LoadOnDemandBehavior;
import com.telerik.widget.list.RadListView;
import com.telerik.widget.list.SwipeRefreshBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of posts that loads a page at a time from lastId (-1 for the first page): pulling it
 * down reloads it, nearing its end loads the next page, and a tap opens the post among the posts
 * of the list.
 */
public abstract class ContentListFragment extends StandardFragment
{
    protected RotateLoading rotateLoading;
    protected View emptyContentList;
    /**
     * -1 means start from the first page; fillContents sets it to the last loaded post's id.
     */
    protected long lastId = -1;
    /**
     * The same list object backs the adapter, so it is changed in place and never replaced.
     */
    protected final List<Content> contents = new ArrayList<>();
    protected ListViewAdapter adapter;
    protected SwipeRefreshBehavior swipeRefreshBehavior;
    protected LoadOnDemandBehavior loadOnDemandBehavior;

    /** Loads the page after lastId and hands it to fillContents. */
    protected abstract void startGetContentTask();

    /**
     * Subclasses can supply another adapter; fillContents applies the view type only to a
     * ContentListAdapter.
     */
    protected ListViewAdapter getAdapter(List<Content> contents)
    {
        return new ContentListAdapter(contents);
    }

    protected void initListView(RadListView listView)
    {
        adapter = getAdapter(contents);
        listView.setAdapter(adapter);
        swipeRefreshBehavior = new SwipeRefreshBehavior();
        swipeRefreshBehavior.addListener(new SwipeRefreshBehavior.SwipeRefreshListener()
        {
            @Override
            public void onRefreshRequested()
            {
                refreshList();
            }
        });
        listView.addBehavior(swipeRefreshBehavior);
        loadOnDemandBehavior = new LoadOnDemandBehavior();
        loadOnDemandBehavior.setMode(LoadOnDemandBehavior.LoadOnDemandMode.AUTOMATIC);
        // In automatic mode the list asks for the next page by itself as it nears its end; 3 sets
        // how near, in rows.
        loadOnDemandBehavior.setMaxRemainingItems(3);
        loadOnDemandBehavior.addListener(new LoadOnDemandBehavior.LoadOnDemandListener()
        {
            @Override
            public void onLoadStarted()
            {
                startGetContentTask();
            }

            @Override
            public void onLoadFinished()
            {
            }
        });
        listView.addBehavior(loadOnDemandBehavior);
        listView.addItemClickListener(new RadListView.ItemClickListener()
        {
            @Override
            public void onItemClick(int itemIndex, MotionEvent motionEvent)
            {
                // Ids of every loaded post in list order, so the opened post can be paged among
                // them.
                List<Long> ids = new ArrayList<>();
                for (Content content : contents)
                    ids.add(content.PostId);
                itemClicked(contents.get(itemIndex), ids);
            }

            @Override
            public void onItemLongClick(int itemIndex, MotionEvent motionEvent)
            {
            }
        });
    }

    /**
     * Shows a loaded page: appended to the list or in its place. A null page (a failed load)
     * leaves the list as it is. viewType picks the rows' layout.
     */
    protected void fillContents(RadListView listView, List<Content> newContents, boolean append, int viewType)
    {
        // The loading indicators stop for every result, including a failed one.
        if (rotateLoading != null)
            rotateLoading.stop();
        if (swipeRefreshBehavior != null)
            swipeRefreshBehavior.endRefresh(false);
        if (adapter instanceof ContentListAdapter)
            ((ContentListAdapter) adapter).setViewType(viewType);
        if (newContents != null)
        {
            // A replacing page clears the list first; appending keeps earlier pages.
            if (!append)
                contents.clear();
            contents.addAll(newContents);
            if (!contents.isEmpty())
                lastId = contents.get(contents.size() - 1).PostId;
            if (loadOnDemandBehavior != null)
                loadOnDemandBehavior.setEnabled(!newContents.isEmpty());
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        // Sent even for a null page, so the list's loading state always ends.
        if (adapter != null)
            adapter.notifyLoadingFinished();
        if (emptyContentList != null)
            emptyContentList.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads the list again from its first page. */
    protected void refreshList()
    {
        // Reset before the load so the task fetches the first page; clearing the list first keeps
        // old rows from mixing with new ones.
        lastId = -1;
        contents.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (loadOnDemandBehavior != null)
            loadOnDemandBehavior.setEnabled(true);
        startGetContentTask();
    }

    /** Opens the post, among the posts of the list. */
    protected void itemClicked(Content item, List<Long> list)
    {
        Intent intent = new Intent(getActivity(), ContentItemViewPagerActivity.class);
        intent.putExtra("CONTENT_TO_SHOW", item.PostId);
        // The tapped post is passed in full so its page can draw at once.
        intent.putExtra("BASE_CONTENT_TO_SHOW", item);
        // The cast succeeds for the ArrayList the click handler builds.
        intent.putExtra("ViewpagerList", (Serializable) list);
        startActivity(intent);
    }

    /** Loads the next page of the feed. */
    protected class LoadContentTask extends CAsyncTask<Long, Void, List<Content>>
    {
        private final ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);

        @Override
        protected void onPreExecute()
        {
            if (rotateLoading != null)
                rotateLoading.start();
        }

        @Override
        protected List<Content> doInBackground(Long... params)
        {
            // params[0] is the id to load after, as passed by the caller.
            return contentService.getContentList(false, params[0]);
        }

        @Override
        protected void onPostExecute(List<Content> newContents)
        {
            View root = getView();
            // The list is found by searching the current view tree, and a result that arrives
            // after the view is gone is dropped.
            RadListView listView = root == null ? null : findList(root);
            // Loaded pages are always appended and shown as compact rows, type 1.
            if (listView != null)
                fillContents(listView, newContents, true, 1);
        }
    }

    /**
     * Depth-first search that returns the first RadListView found, the view itself included, or
     * null.
     */
    private static RadListView findList(View view)
    {
        if (view instanceof RadListView)
            return (RadListView) view;
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                RadListView found = findList(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}

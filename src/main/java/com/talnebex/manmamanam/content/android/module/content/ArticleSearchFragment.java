/*
 * Shows article search results that arrive as callbacks rather than from a fetch of its own.
 * onCreateView registers the fragment for CallbackCenter.searchResultReceived, and onDestroyView
 * removes every registration, so results are only handled while the view exists. Each callback
 * carries a SearchResult and two flags. The callback posts work to
 * ApplicationContext.applicationHandler, which fills the RadListView through the inherited
 * fillContents, using the adapter returned by getAdapter.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.RadListView;

import java.util.List;

public class ArticleSearchFragment extends ContentListFragment implements CallbackObserver
{
    private RadListView listView;


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView. Without it, a result
        // arriving after the view is torn down would still run and touch the old listView.
        CallbackCenter.getInstance().unregisterAll(this);
    }

    /**
     * Left empty because this list gets its content only from searchResultReceived callbacks.
     */
    @Override
    protected void startGetContentTask()
    {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Registration happens on every onCreateView, so a recreated view registers again;
        // onDestroyView's unregisterAll keeps these from piling up.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.searchResultReceived,this);
        View rootView = inflater.inflate(R.layout.fragment_article_search, container, false);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        emptyContentList = rootView.findViewById(R.id.emptyArticleSearchList);
        listView = (RadListView) rootView.findViewById(R.id.searchArticlesResultList);
        initListView(listView);
        return rootView;
    }

    @Override
    protected void initListView(RadListView listView)
    {
        super.initListView(listView);
        // Removes swipeRefreshBehavior and loadOnDemandBehavior from the list after the base
        // setup, so the list changes only when a callback delivers results.
        listView.removeBehavior(swipeRefreshBehavior);
        listView.removeBehavior(loadOnDemandBehavior);

    }

    @Override
    public void callback(int key, final Object... agrs)
    {
        // The args must be a SearchResult (which may be null) at index 0 and two Booleans at
        // indexes 1 and 2. A missing or differently typed argument throws in the casts below.
        if(key == CallbackCenter.searchResultReceived)
        {
            final SearchResult searchResult = (SearchResult) agrs[0];
            final boolean isNewSearch = (Boolean) agrs[1];
            final boolean isClearSearch = (Boolean) agrs[2];
            // The view updates run on the handler's thread instead of on whatever thread fired the
            // callback.
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(searchResult != null)
                    {
                        List<Content> contents = searchResult.Posts;
                        // The third argument is the negation of isNewSearch, so for a new search
                        // it is false. A null result still calls fillContents with a null list.
                        fillContents(listView, contents, !isNewSearch, 1);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        fillContents(listView, null, !isNewSearch, 1);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // This check runs after the list is filled, so a clear request always wins and
                    // hides both the list and the empty-state view.
                    if(isClearSearch)
                    {
                        listView.setVisibility(View.GONE);
                        emptyContentList.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected ListViewAdapter getAdapter(List<Content> contents)
    {
        return new SimpleContentListAdapter(contents);
    }
}

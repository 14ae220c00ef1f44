/*
 * Lists search results for pages, reusing PageCategoryFragment's registration and cleanup but
 * replacing its callback and view. onCreateView inflates its own layout and registers for
 * searchResultReceived. Each result is posted to the application handler, which refills the pages
 * list, refreshes the adapter and switches between the list and the empty view. Tapping a result
 * opens PagesContentActivity for that page or topic.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.CRecyclerItemClickListener;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * super.onCreateView is not called, so the parent's view fields stay null. This class's callback
 * replaces the parent's, so the connection and subscription keys are not handled.
 */
public class PageSearchFragment extends PageCategoryFragment implements CallbackObserver {

    RadListView listView;
    CRecyclerItemClickListener itemClickListener;

    List<Page> pages;
    View emptyContentList;
    /**
     * Hides the parent's rootView field. The parent's section-building methods read the parent's
     * field, not this one.
     */
    View rootView;

    /**
     * Expects params[0] to be a SearchResult or null and params[2] to be a non-null Boolean.
     * params[1] is not read. A null result is ignored entirely.
     */
    @Override
    public void callback(int key, final Object... params) {
        if (key == CallbackCenter.searchResultReceived) {
            final SearchResult searchResult = (SearchResult) params[0];
            // Unboxed here on the calling thread, so a null third parameter throws before anything
            // is posted.
            final boolean isClearSearch = (Boolean) params[2];
            if (searchResult != null) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyContentList.setVisibility(View.GONE);
                        // Refills the pages list in place. The click handler below reads positions
                        // from this same list.
                        pages.clear();
                        pages.addAll(searchResult.Pages);
                        listView.getAdapter().notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);

                        // The listener is built lazily on the first result and reused afterwards.
                        // Its click handler always reads the current pages list.
                        if (itemClickListener == null) {
                            itemClickListener = new CRecyclerItemClickListener(getActivity(), listView, new CRecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), PagesContentActivity.class);
                                    Page page = pages.get(position);
                                    // Type 1 opens the item as a page, and any other type opens it
                                    // as a topic, each keyed by the page's Id.
                                    if (page.Type == 1)
                                        intent.putExtra("PAGE_TO_SHOW", page.Id);
                                    else
                                        intent.putExtra("TOPIC_TO_SHOW", page.Id);
                                    intent.putExtra("PAGE_COLOR", page.HexBGColor);
                                    intent.putExtra("PAGE_NAME", page.Name);

                                    startActivity(intent);
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {

                                }
                            });
                        }

                        // Removed in the same posted task as it is added, so that however
                        // results arrive it is added exactly once.
                        listView.removeOnItemTouchListener(itemClickListener);
                        listView.addOnItemTouchListener(itemClickListener);

                        // The empty view shows only for a real search with no hits. For example,
                        // with isClearSearch false and zero pages it is shown, and with three
                        // pages it stays hidden.
                        if (!isClearSearch && pages.size() <= 0)
                            emptyContentList.setVisibility(View.VISIBLE);
                        // A clear search hides both the list and the empty view, even though the
                        // list was filled and shown above.
                        if (isClearSearch) {
                            listView.setVisibility(View.GONE);
                            emptyContentList.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page_search, container, false);
        listView = (RadListView) rootView.findViewById(R.id.searchPagesResultList);
        emptyContentList = rootView.findViewById(R.id.emptyPageSearchList);
        // A new list is made for each created view, so results from an earlier view are not
        // carried over.
        pages = new ArrayList<>();
        PageAdapter pageAdapter = new PageAdapter(pages, false, getActivity(), R.layout.category_page_item, R.layout.category_page_item);
        listView.setAdapter(pageAdapter);
        // Registers only for search results. The parent's onDestroyView unregisters this observer
        // through unregisterAll.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.searchResultReceived, this);
        return rootView;
    }
}

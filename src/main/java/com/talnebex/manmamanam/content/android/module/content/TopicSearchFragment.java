/*
 * Shows the topics and pages from a search and opens the chosen one. onCreateView subscribes to
 * searchResultReceived, and callback reads the SearchResult from args[0] and a clear-search flag
 * from args[2]. The UI work is posted to ApplicationContext.applicationHandler, so it runs on that
 * handler's thread. Each result refills the shared topics list, builds a new PageAdapter over it
 * and attaches one reusable click listener. A tap reads the tapped entry from topics and starts
 * PagesContentActivity with its id, color and name.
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

public class TopicSearchFragment extends PageCategoryFragment implements CallbackObserver {
    View rootView;
    RadListView listView;
    CRecyclerItemClickListener itemClickListener;
    View emptyContentList;
    List<Page> topics;

    public TopicSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CallbackCenter.getInstance().registerObserver(CallbackCenter.searchResultReceived, this);
        rootView = inflater.inflate(R.layout.fragment_topic_search, container, false);
        emptyContentList = rootView.findViewById(R.id.emptyTopicSearchList);
        listView = (RadListView) rootView.findViewById(R.id.searchTopicsResultList);
        return rootView;
    }


    @Override
    public void callback(int key, Object... args) {

        if (key == CallbackCenter.searchResultReceived) {

            // Only index 0 and index 2 of args are read here; a null SearchResult is ignored and
            // changes nothing on screen.
            final SearchResult searchResult = (SearchResult) args[0];
            final boolean isClearSearch = (Boolean) args[2];


            if (searchResult != null) {

                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyContentList.setVisibility(View.GONE);

                        // The list is created once and then refilled in place, so the click
                        // listener, which reads topics by position, always indexes the latest
                        // results in the same order as the adapter.
                        if (topics == null) {
                            topics = new ArrayList<Page>(searchResult.Topics);
                        } else {
                            topics.clear();
                            topics.addAll(searchResult.Topics);
                        }
                        // A new adapter is built for every result instead of notifying the old
                        // one; both item layouts passed are the same resource.
                        PageAdapter pageAdapter = new PageAdapter(topics, false, getActivity(), R.layout.category_page_item, R.layout.category_page_item);
                        listView.setAdapter(pageAdapter);
                        listView.setVisibility(View.VISIBLE);

                        // Built only on the first result and reused after that; it reads the
                        // topics field when tapped, so it never needs rebuilding.
                        if (itemClickListener == null) {
                            itemClickListener = new CRecyclerItemClickListener(TopicSearchFragment.this.getActivity(), listView, new CRecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), PagesContentActivity.class);
                                    // The position comes from the list view and matches topics,
                                    // because the adapter was built from this same list.
                                    Page page = topics.get(position);
                                    // type 1 is a page, anything else is a topic
                                    if (page.Type == 1)
                                        intent.putExtra("PAGE_TO_SHOW", page.Id);
                                    else
                                        intent.putExtra("TOPIC_TO_SHOW", page.Id);
                                    // The color and name are passed along so the opened screen can
                                    // show the page's name and color.
                                    intent.putExtra("PAGE_COLOR", page.HexBGColor);
                                    intent.putExtra("PAGE_NAME", page.Name);
                                    startActivity(intent);
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {

                                }
                            });
                        }
                        // Removed in the same posted task as it is added, so the listener is never
                        // attached twice, however results arrive.
                        listView.removeOnItemTouchListener(itemClickListener);
                        listView.addOnItemTouchListener(itemClickListener);

                        // The empty message appears only for a real search that found nothing, for
                        // example isClearSearch false and zero topics.
                        if (!isClearSearch && topics.size() <= 0) {
                            emptyContentList.setVisibility(View.VISIBLE);
                        }

                        // A clear request hides both the list and the empty message, overriding
                        // the visibility set earlier in this same task.
                        if (isClearSearch) {
                            emptyContentList.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

}

/*
 * Lists the user's bookmarked contents, using the list state and helpers inherited from
 * ContentListFragment (contents, adapter, fillContents, lastId, rotateLoading, emptyContentList).
 * Creating the view registers for bookmark-change callbacks, wires the list and starts a
 * background load; destroying the view unregisters. A bookmark callback inserts or removes the
 * item in place through the application handler. A result from the content pager removes an item
 * that was unbookmarked there. Together these keep the list in step with bookmark changes without
 * reloading it.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.service.ContentService;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.RadListView;

import java.io.Serializable;
import java.util.List;

public class ContentBookmarkedFragment extends ContentListFragment implements CallbackObserver
{

    private RadListView listView;

    private ContentService contentService;

    public ContentBookmarkedFragment()
    {
        this.contentService = ApplicationContext.getInstance().getService(ContentService.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered here and released by unregisterAll in onDestroyView, so each view lifetime
        // holds exactly one registration.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.BookmarkDidUpdated, this);
        View rootView = inflater.inflate(R.layout.fragment_content_bookmarked, container, false);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        listView = (RadListView) rootView.findViewById(R.id.contentBookmarkedList);
        emptyContentList = rootView.findViewById(R.id.emptyBookmarkedContentList);
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        initListView(listView);
        startGetContentTask();
        return rootView;
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        CallbackCenter.getInstance().unregisterAll(this);
    }

    @Override protected void startGetContentTask()
    {
        // lastId is passed along, but doInBackground ignores it and loads every bookmarked content
        // in one call.
        new LoadContentTask().execute(lastId);
    }

    @Override
    public void callback(int key, Object... params)
    {
        if (key == CallbackCenter.BookmarkDidUpdated)
        {
            // The callback's first parameter must be the Content whose bookmark changed.
            final Content content = (Content) params[0];
            // Callbacks that arrive before the first load has filled contents are dropped.
            if (contents != null)
            {
                // The change is posted to applicationHandler, so the list and adapter are modified
                // there rather than on the thread that raised the callback.
                ApplicationContext.applicationHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (content.isBookmarked)
                        {
                            int i;
                            // The insert position is the first item published earlier than the new
                            // one, keeping the list newest first. Example: with publish times 10,
                            // 8, 5 and a new item at 7, the loop stops at i=2, placing it between
                            // 8 and 5; if no item is older, i ends at the list size and the item
                            // is appended.
                            for (i = 0; i < contents.size(); i++)
                            {
                                Content cont = contents.get(i);
                                if (cont.PublishDate.getTime() < content.getPublishDate().getTime())
                                {
                                    break;
                                }
                            }
                            emptyContentList.setVisibility(View.GONE);
                            contents.add(i, content);
                            adapter.notifyItemInserted(i);
                        }
                        else
                        {
                            // indexOf matches through Content.equals; -1 means the item is not in
                            // the list, which shows a toast and leaves the screen.
                            int i = contents.indexOf(content);
                            if(i >=0 && i < contents.size())
                                adapter.remove(i);
                            else
                            {
                                Toast.makeText(getActivity(),"مطلب یافت نشد.",Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            }
                            // Shows the empty view once the last bookmark has been removed.
                            if (contents.size() <= 0)
                            {
                                emptyContentList.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            }
        }
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // The list is scrolled to the top only when the adapter exists and has items.
        if (listView != null && listView.getAdapter() != null && listView.getAdapter().getItemCount() != 0)
            listView.scrollToPosition(0);
    }

    @Override
    protected void itemClicked(Content item,List<Long> list)
    {
        Intent intent = new Intent(getActivity(), ContentItemViewPagerActivity.class);
        intent.putExtra("CONTENT_TO_SHOW", item.PostId);
        intent.putExtra("BASE_CONTENT_TO_SHOW", item);
        intent.putExtra("ViewpagerList", (Serializable) list);
        // Request code 50 is the value onActivityResult checks for.
        startActivityForResult(intent, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50 && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.hasExtra("bookmarked") && data.hasExtra("content_id"))
            {
                // The default of true means a missing or unreadable flag never removes anything,
                // and -1 marks an absent post id.
                boolean isBookmarked = data.getBooleanExtra("bookmarked", true);
                long postId = data.getLongExtra("content_id", -1);
                if (!isBookmarked && postId != -1)
                {
                    ListViewAdapter adapter = (ListViewAdapter) listView.getAdapter();
                    List<Content> items = adapter.getItems();
                    // Only the first item with a matching PostId is removed; the loop stops after
                    // it.
                    for (int i = 0; i < items.size(); i++)
                    {
                        Content content = items.get(i);
                        if (content.PostId == postId)
                        {
                            adapter.remove(content);
                            break;
                        }
                    }
                }
            }

        }
    }

    class LoadContentTask extends CAsyncTask<Long, Void, List<Content>>
    {
        @Override protected void onPreExecute()
        {
            // Hides the empty view and starts the spinner before the background load.
            listView.getEmptyContent().setVisibility(View.GONE);
            rotateLoading.start();
        }

        @Override protected List<Content> doInBackground(Long... params)
        {
            return contentService.getBookmarkedContents();
        }

        @Override protected void onPostExecute(List<Content> contentBookmarkedItems)
        {
            // The loaded list is handed to the inherited fillContents, which fills listView with
            // it.
            fillContents(listView, contentBookmarkedItems, true,0);
        }
    }
}

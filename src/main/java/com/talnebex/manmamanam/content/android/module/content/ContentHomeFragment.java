/*
 * Displays the home feed of content items in a RadListView, on top of the loading, filling and
 * refresh logic inherited from ContentListFragment. The view sets the inherited spinner and
 * empty-view fields, then requests the first page from lastId. A subscription change posts
 * refreshList on the application handler, and refresh also scrolls back to the top. Observers are
 * removed in onDestroyView.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.service.ContentService;
import com.telerik.widget.list.RadListView;

import java.util.List;

public class ContentHomeFragment extends ContentListFragment implements CallbackObserver {
    private RadListView listView;
    private ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackCenter.getInstance().unregisterAll(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with each new view and dropped in onDestroyView, so subscription changes are
        // handled only while a view exists.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.SubscribeDidUpdated, this);
        View rootview = inflater.inflate(R.layout.fragment_content_home, container, false);
        // The inherited fields are assigned before initListView and startGetContentTask run.
        rotateLoading = (RotateLoading)rootview.findViewById(R.id.rotateloading);
        listView = (RadListView) rootview.findViewById(R.id.contentHomeList);
        emptyContentList = rootview.findViewById(R.id.emptyHomeContentList);
        initListView(listView);
        startGetContentTask();
        return rootview;
    }

    @Override
    protected void startGetContentTask() {
        new LoadContentTask().execute(lastId);
    }

    class LoadContentTask extends CAsyncTask<Long, Void, List<Content>> {
        /**
         * Always passed as false to getContentList; nothing in this class sets it.
         */
        boolean local = false;

        @Override
        protected void onPreExecute() {
            listView.getEmptyContent().setVisibility(View.GONE);
            rotateLoading.start();
        }

        @Override
        protected List<Content> doInBackground(Long... params) {
            return contentService.getContentList(local, params[0]);
        }

        @Override
        protected void onPostExecute(final List<Content> newContents) {
            fillContents(listView, newContents, true, 2);
            if (newContents != null) {
                if(newContents.isEmpty()) {
                    // Only a non-null, empty page sends emptyContentList, with the argument false;
                    // a null page sends nothing.
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.emptyContentList, false);
                }
            }
        }
    }

    @Override
    public void callback(int key, Object... args) {
        if (key == CallbackCenter.SubscribeDidUpdated) {
            // The refresh is posted to the application handler instead of running inside the
            // notifier's call.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentHomeFragment.this.refreshList();
                }
            });
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The scroll happens only when the list view, its adapter and at least one item exist, so
        // a refresh before the view exists skips it.
        if(listView != null) {
            if (listView.getAdapter() != null) {
                if (listView.getAdapter().getItemCount() != 0) {
                    listView.scrollToPosition(0);
                }
            }
        }
    }
}

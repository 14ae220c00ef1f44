/*
 * Shows the store's content list using the loading and paging logic of ContentListFragment.
 * onCreateView inflates the home layout, stores the spinner and empty-list view in inherited
 * fields, sets up the list with initListView and then starts the first load. Each load runs a
 * LoadContentTask from lastId, so later loads continue after the last item already fetched.
 * refresh runs the base refresh and then scrolls back to the top.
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
import com.talnebex.manmamanam.content.service.ShopService;
import com.telerik.widget.list.RadListView;

public class StoreFragment extends ContentListFragment implements CallbackObserver {
    RadListView listView;
    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every callback registration held by this fragment once its view is gone.
        CallbackCenter.getInstance().unregisterAll(this);
    }

    /**
     * Resolved as the fragment is constructed, so ApplicationContext must already provide
     * ShopService at that point.
     */
    ShopService shopService = ApplicationContext.getInstance().getService(ShopService.class);

    public StoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content_home, container, false);
        // rotateLoading and emptyContentList are inherited fields; they must be set before
        // initListView and startGetContentTask use them.
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        listView = (RadListView) rootView.findViewById(R.id.contentHomeList);
        emptyContentList = rootView.findViewById(R.id.emptyHomeContentList);
        initListView(listView);
        startGetContentTask();
        return rootView;
    }

    @Override
    protected void startGetContentTask() {
        new LoadContentTask().execute(lastId);
    }

    @Override
    public void callback(int key, Object... objArgs) {

    }

    @Override
    public void refresh() {
        super.refresh();
        // Scrolling is skipped when there is no list, no adapter or no items, since there is no
        // position 0 to scroll to.
        if (listView == null || listView.getAdapter() == null || listView.getAdapter().getItemCount() == 0)
            return;
        listView.scrollToPosition(0);
    }

}

/*
 * Shows a bundle of list sections that a BundleLoader loads for the key passed in the fragment
 * arguments. onCreateView wires the views and starts the first load. loadSections and refreshList
 * both record the start time and run LoadSectionsTask. Its onPostExecute filters the result, may
 * prepend a cover section, and refills the shared sections list behind the adapter.
 * Pull-to-refresh, the empty dialog's retry button and throttled refreshBundle callbacks all reuse
 * the same key and loader, and a floating button toggles the adapter between list and grid
 * layouts.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListView;
import com.talnebex.manmamanam.content.android.widget.list.SingleSectionListAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.CoverItem;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.ListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;

import java.util.ArrayList;
import java.util.List;

public class BundleFragment extends AbstractBundleFragment
{
    /**
     * Key read from the ACTION_DATA argument; every load and refresh passes it unchanged to the
     * loader.
     */
    private String data;
    private BundleLoader bundleLoader;
    private TextView bundleTitle;
    private View shareBtn;
    private FloatingActionButton changeLayoutFab;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Layout mode handed to adapter.setLayoutMode; it starts at 0 and the floating button flips
     * it.
     */
    private int state = 0;
    /**
     * Set from the first item of the first loaded section; while false, refreshBundle callbacks
     * are ignored.
     */
    private boolean isRefreshable;
    /**
     * Time in milliseconds at which a load was last started; callback-driven refreshes are
     * throttled against it.
     */
    private long lastRefreshTime;

    @Override
    public void callback(int type, Object... parameters)
    {
        super.callback(type, parameters);
        // Only refreshBundle events trigger a reload here, and only after a load has marked the
        // bundle refreshable.
        if(type == CallbackCenter.refreshBundle && isRefreshable)
        {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs, not when the event arrives. Example: last
                    // load started at 100000 ms and the task runs at 120000 ms; 120000 > 130000 is
                    // false, so the refresh is skipped.
                    if(System.currentTimeMillis() > lastRefreshTime + 30000L)
                    {
                        refreshList();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshBundle, this);
    }

    @Override
    protected BundleLoader getBundleLoader() {
        return bundleLoader;
    }

    @Override
    public void onResume() {
        super.onResume();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.academyItemClicked, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshBundleList, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshBundle, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundle, container, false);
        bundleTitle = (TextView) rootView.findViewById(R.id.bundleTitle);
        shareBtn = rootView.findViewById(R.id.shareBtn);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        academySectionList = (MultiSectionListView) rootView.findViewById(R.id.academySectionList);


        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Refresh items
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        academySectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe should be enabled when the first visible item is on top.
                int topRowVerticalPosition =
                        (academySectionList == null || academySectionList.getChildCount() == 0) ? 0 : academySectionList.getChildAt(0).getTop();
                LinearLayoutManager layoutManager = (LinearLayoutManager) academySectionList.getLayoutManager();

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Example: first visible position 0 with its top at -12 px means the list is
                // partly scrolled, so swipe stays off; with no children the top counts as 0 and
                // swipe is enabled.
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition <= 0 && topRowVerticalPosition >= 0);
            }
        });
        changeLayoutFab = (FloatingActionButton) rootView.findViewById(R.id.changeLayoutFab);

        // The arguments bundle must be set. ACTION_DATA is the load key, TITLE is a placeholder
        // that the loaded bundle's title later replaces, and BUNDLE_LOADER is an optional
        // serialized loader.
        Bundle bundle = getArguments();
        data = bundle.getString("ACTION_DATA");
        bundleTitle.setText(bundle.getString("TITLE", ""));
        bundleLoader = (BundleLoader) bundle.getSerializable("BUNDLE_LOADER");
        // Without a supplied loader the fragment falls back to DynamoBundleLoader.
        if(bundleLoader == null)
            bundleLoader = new DynamoBundleLoader();
        emptyDialog = rootView.findViewById(R.id.emptyDialog);
        emptyDialogBtn = rootView.findViewById(R.id.emptyDialogBtn);
        // Retry path: hides the empty dialog, shows the spinner again and reloads with the same
        // key.
        emptyDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                emptyDialog.setVisibility(View.GONE);
                rotateLoading.setVisibility(View.VISIBLE);
                rotateLoading.start();
                loadSections(data);
            }
        });
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        rotateLoading.start();
        // The adapter is built on this list and never replaced; later loads clear and refill it in
        // place, so it must stay the same instance.
        sections = new ArrayList<>();
        adapter = new MultiSectionListAdapter(sections);
        loadSections(data);
        academySectionList.setAdapter(adapter);
        // Toggles between list and grid modes; the icon is set to the mode that the next tap would
        // switch to.
        changeLayoutFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(state == SingleSectionListAdapter.STATE_LIST)
                {
                    state = SingleSectionListAdapter.STATE_GRID;
                    changeLayoutFab.setImageResource(R.drawable.ic_list_layout_white_24dp);
                }
                else
                {
                    state = SingleSectionListAdapter.STATE_LIST;
                    changeLayoutFab.setImageResource(R.drawable.ic_grid_layout_white_24dp);
                }
                adapter.setLayoutMode(state);
            }
        });

        return rootView;
    }

    @Override
    public void loadSections(String data)
    {
        // The timestamp is taken when the load starts, not when it finishes, so the 30 second
        // throttle counts from the request.
        lastRefreshTime = System.currentTimeMillis();
        new LoadSectionsTask().execute(data);
    }

    @Override
    protected void refreshList() {
        // Same load as loadSections, reusing the stored key, so pull-to-refresh and callbacks also
        // reset the throttle timestamp.
        lastRefreshTime = System.currentTimeMillis();

        new LoadSectionsTask().execute(data);
    }

    /**
     * Runs the fragment's loader with the key and applies the resulting SectionBundle to the views
     * in onPostExecute.
     */
    private class LoadSectionsTask extends CAsyncTask<String, Void, SectionBundle>
    {
        @Override
        protected SectionBundle doInBackground(String... params)
        {
            // Only the first parameter is used as the key; a null result leads to the empty dialog
            // below.
            return bundleLoader.loadBundle(params[0]);
        }

        @Override
        protected void onPostExecute(SectionBundle sections)
        {
            // Stops the pull-to-refresh spinner for every outcome, including a null result.
            swipeRefreshLayout.setRefreshing(false);

            if (sections != null)
            {
                // Sections with no item list are collected first and removed afterwards, so the
                // bundle is not changed while it is iterated. Later steps read Items on every
                // remaining section and rely on this removal.
                List<ListSection> toRemove = new ArrayList<>();
                for (ListSection section : sections)
                {
                    if (section.Items == null)
                        toRemove.add(section);
                }
                sections.removeAll(toRemove);
            }

            if(sections != null)
            {
                emptyDialog.setVisibility(View.GONE);
                if(sections.shareInfo != null)
                {
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Shares the loaded bundle's shareInfo through
                            // ApplicationContext.share, with the captured result rather than the
                            // current list.
                            ApplicationContext.share(getActivity(), "ارسال به", sections.shareInfo);
                        }
                    });
                }
                else
                {
                    shareBtn.setVisibility(View.GONE);
                }

                // isRefreshable follows the first item of the first section: it is true only when
                // that item's action has type 14. If that section has no items, the previous value
                // is kept.
                if(!sections.isEmpty())
                {
                    ItemList itemList = sections.get(0).Items;
                    if(itemList != null && !itemList.isEmpty())
                    {
                        // The cast assumes the first section's items are ListItem instances.
                        ListItem item = (ListItem) itemList.get(0);
                        isRefreshable = item.Action != null && item.Action.Type == 14;
                    }
                }

                // Shows the layout toggle when any section's item list has type -3; nothing here
                // hides it again on later loads.
                for (ListSection listSection : sections)
                {
                    if (listSection.Items.Type == -3)
                        changeLayoutFab.setVisibility(View.VISIBLE);
                }
                bundleTitle.setText(sections.title);
                // The displayed list is rebuilt in place: it is cleared, then gets an optional
                // cover section, then the loaded sections.
                BundleFragment.this.sections.clear();
                // A cover is prepended when the bundle has one and either has no sections or its
                // first section's items are not type 1. Example: a cover plus three sections whose
                // first has type 2 gives four entries, with the cover at index 0.
                if(sections.cover != null && (sections.isEmpty() || sections.get(0).Items.Type != 1))
                {
                    CoverItem coverItem = new CoverItem();
                    coverItem.Cover = sections.cover;
                    ListSection<CoverItem> coverItemListSection = new ListSection<>();
                    // The cover section's item list uses type 15 and holds the single CoverItem.
                    coverItemListSection.Items = new ItemList<>(15, new ArrayList<>());
                    coverItemListSection.Items.add(coverItem);
                    BundleFragment.this.sections.add(coverItemListSection);

                }
                BundleFragment.this.sections.addAll(sections);
                // Creates and binds one view holder per index, from the loaded section count minus
                // one down to 0. Each holder goes into the list's recycled view pool, so layout
                // can take holders from the pool instead of creating them.
                RecyclerView.RecycledViewPool pool = academySectionList.getRecycledViewPool();
                for(int i = sections.size() - 1; i >= 0; i--)
                {
                    ListSectionViewHolder vh = (ListSectionViewHolder) adapter.createViewHolder(academySectionList, adapter.getItemViewType(i));
                    adapter.bindViewHolder(vh, i);
                    pool.putRecycledView(vh);
                }
                adapter.notifyDataSetChanged();
                // Visibility follows the displayed list, which may hold only the cover section.
                if(!BundleFragment.this.sections.isEmpty())
                {
                    academySectionList.setVisibility(View.VISIBLE);
                }
                else
                {
                    academySectionList.setVisibility(View.GONE);
                }
            }
            else
            {
                academySectionList.setVisibility(View.GONE);
                emptyDialog.setVisibility(View.VISIBLE);
            }
            // The loading spinner is hidden and stopped after both success and failure.
            rotateLoading.setVisibility(View.INVISIBLE);
            rotateLoading.stop();
        }
    }


}

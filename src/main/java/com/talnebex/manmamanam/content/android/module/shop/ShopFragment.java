/*
 * Shows the shop showcase as a multi-section list and loads it once the fragment is both visible
 * and has a view. A load can be started from onCreateView, setUserVisibleHint, the
 * connectedToServer callback, the empty-dialog retry button and refreshList. The three automatic
 * starts are skipped while the inherited isLoading or isLoaded flag is set. LoadSectionsTask
 * fetches the showcase from ShopService in the background, then onPostExecute either refills the
 * shared sections list and shows it, or shows the empty dialog. getBundleLoader gives the base
 * class a ShopBundleLoader.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.AbstractBundleFragment;
import com.talnebex.manmamanam.content.android.module.chat.BundleLoader;
import com.talnebex.manmamanam.content.android.widget.list.GridListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.service.ShopService;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends AbstractBundleFragment
{
    /**
     * Fetched once, when the fragment object is constructed.
     */
    private ShopService academyService = ApplicationContext.getInstance().getService(ShopService.class);


    @Override
    public void callback(int id, Object... args)
    {
        super.callback(id, args);
        if (id == CallbackCenter.connectedToServer)
        {
            // Posting to applicationHandler runs the flag check and the load on that handler's
            // thread, not the caller's, and reads the flags when the runnable runs.
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // getUserVisibleHint keeps a hidden tab from loading, and the flags stop a
                    // second load while one is running or after one has succeeded.
                    if (getUserVisibleHint() && !isLoaded && !isLoading)
                    {
                        isLoading = true;
                        loadSections(null);
                    }
                }
            });
        }
        else if(id == CallbackCenter.refreshAcademyTab)
        {
            ApplicationContext.applicationHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshList();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Fragments in a pager get this hint before their view exists; this load then waits
        // for onCreateView.
        if (isVisibleToUser && getView() != null && !isLoaded && !isLoading)
        {
            isLoading = true;
            loadSections(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.academyItemClicked, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.connectedToServer, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshAcademyTab, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshAcademyTab, this);

    }

    @Override
    protected void refreshList()
    {
        // Skips when detached, since the task's result is written into this fragment's views.
        if(getActivity() != null && isAdded())
        {
            // Reloads regardless of isLoaded or isLoading; loadSections ignores its id argument.
            loadSections("");
        }
    }

    //region Sections Loader
    @Override
    public void loadSections(String id)
    {
        // Each call starts a new task, whatever the id.
        new LoadSectionsTask().execute();
    }
    //endregion

    //region create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_academy, container, false);
        academySectionList = (MultiSectionListView) v.findViewById(R.id.academySectionList);
        emptyDialog = v.findViewById(R.id.emptyDialog);
        emptyDialogBtn = v.findViewById(R.id.emptyDialogBtn);
        emptyDialogBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry hides the empty dialog, shows the spinner again and sets isLoading before
                // starting, the same order an automatic start uses.
                emptyDialog.setVisibility(View.GONE);
                rotateLoading.start();
                isLoading = true;
                loadSections(null);
            }
        });

        rotateLoading = (RotateLoading) v.findViewById(R.id.rotateloading);
        rotateLoading.start();

        // The adapter reads this list, and onPostExecute refills this same instance rather than
        // replacing it, so the adapter keeps seeing the current sections.
        sections = new ArrayList<>();
        adapter = new MultiSectionListAdapter(sections);
        // Gives the decoration AndroidUtilities.dp(4) as its fourth argument and zero for the
        // others.
        GridListSectionViewHolder.SpacesItemDecoration decoration = new GridListSectionViewHolder.SpacesItemDecoration(0, 0, 0, AndroidUtilities.dp(4), 0);
        academySectionList.addItemDecoration(decoration);
        academySectionList.setAdapter(adapter);
        if (getUserVisibleHint() && !isLoaded && !isLoading)
        {
            isLoading = true;
            loadSections(null);
        }
        return v;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Scrolls to the top only when the list has an adapter with at least one item.
        if (academySectionList != null && academySectionList.getAdapter() != null && academySectionList.getAdapter().getItemCount() != 0)
            academySectionList.scrollToPosition(0);
    }

    @Override
    protected BundleLoader getBundleLoader()
    {
        return new ShopBundleLoader();
    }

    //endregion
    private class LoadSectionsTask extends CAsyncTask<Void, Void, List<ListSection>>
    {
        @Override
        protected List<ListSection> doInBackground(Void... params)
        {
            return academyService.getShowcase();
        }

        @Override
        protected void onPostExecute(List<ListSection> listSections)
        {
            // Cleared first so that a later trigger can start a new load whichever branch runs
            // below.
            isLoading = false;
            if (listSections != null && !listSections.isEmpty())
            {
                sections.clear();
                sections.addAll(listSections);

                // pre-create and bind a view holder per section into the shared pool
                RecyclerView.RecycledViewPool viewPool = academySectionList.getRecycledViewPool();
                // Goes from the last section to the first. For each index it creates a holder of
                // that section's view type, binds it to the index and puts it into the list's
                // recycled view pool, so the layout after notifyDataSetChanged can take these
                // holders instead of creating new ones. For example, 3 sections give holders for
                // indexes 2, 1 and 0.
                for (int i = listSections.size() - 1; i >= 0; i--)
                {
                    ListSectionViewHolder holder = (ListSectionViewHolder) adapter.createViewHolder(academySectionList, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    viewPool.putRecycledView(holder);
                }

                adapter.notifyDataSetChanged();
                emptyDialog.setVisibility(View.GONE);
                academySectionList.setVisibility(View.VISIBLE);
                isLoaded = true;
            }
            else
            {
                // A null or empty result counts as a failure: isLoaded stays false, so a later
                // visibility change or reconnect can load again, and the empty dialog offers a
                // retry.
                isLoaded = false;
                academySectionList.setVisibility(View.GONE);
                emptyDialog.setVisibility(View.VISIBLE);
            }

            // Runs in both branches, so the spinner never stays visible after a load finishes.
            rotateLoading.setVisibility(View.INVISIBLE);
            rotateLoading.stop();
        }
    }
}

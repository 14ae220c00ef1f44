/*
 * Shows the academy tab: its sections are fetched from AcademyService on a CAsyncTask, and the
 * result either fills the shared section list or shows an empty view with a retry button. The chat
 * service follows tab visibility: it is stopped when the tab is hidden and started when the tab is
 * shown, if servers are configured and it is not already running. A first load begins when the tab
 * becomes visible, when a connectedToServer event arrives, or when retry is pressed. isLoading and
 * isLoaded keep the visibility and connection paths from starting duplicate loads.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.AcademyService;
import com.talnebex.manmamanam.content.service.ChatService;

import java.util.ArrayList;
import java.util.List;

public class AcademyFragment extends AbstractBundleFragment {
    private AcademyService academyService = ApplicationContext.getInstance().getService(AcademyService.class);
    private ChatService chatService;

    public AcademyFragment() {
        chatService = ApplicationContext.getInstance().getService(ChatService.class);
    }

    @Override
    public void callback(int key, Object... params) {
        // The base class handles item clicks and refreshBundleList first, subject to its
        // visibility and back-stack checks. The keys below are handled afterwards.
        super.callback(key, params);
        if (key == CallbackCenter.connectedToServer) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint()) {
                        // Example: with isLoaded and isLoading both false, a connected event sets
                        // isLoading and starts a load. A second event that arrives before
                        // onPostExecute clears isLoading is skipped.
                        if (!isLoaded && !isLoading) {
                            isLoading = true;
                            loadSections(null);
                        }
                    }

                }
            });
        }else if(key == CallbackCenter.refreshAcademyTab){
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            CAsyncTask<Void, Void, Void> asyncTask = new CAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... Void) {
                    // stop runs on the task's background thread instead of the thread that called
                    // setUserVisibleHint.
                    chatService.stop();
                    return null;
                }
            };
            asyncTask.execute();
        } else {
            // The start is skipped when UserConfig.zigorServers is null or empty, and also when
            // the service already reports that it is running.
            if(UserConfig.zigorServers!=null&&!UserConfig.zigorServers.isEmpty()){
                CAsyncTask<Void, Void, Void> asyncTask = new CAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... Void) {
                        if (!chatService.isRunning()) {
                            chatService.start(UserConfig.zigorServers);
                        }
                        return null;
                    }
                };
                asyncTask.execute();
            }

        }
        if (isVisibleToUser) {
            if (!isLoaded && !isLoading) {
                isLoading = true;
                loadSections(null);
            }
        }
    }

    @Override
    protected BundleLoader getBundleLoader() {
        // A new loader is built each time; the base class places it in the nested fragment's
        // arguments.
        return new AcademyBundleLoader();
    }

    @Override
    public void onResume() {
        super.onResume();

        // All three keys are registered on every resume, because the base onPause unregisters
        // everything.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.academyItemClicked, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.connectedToServer, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshAcademyTab, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CallbackCenter.getInstance().registerObserver(CallbackCenter.refreshAcademyTab, this);
    }

    @Override
    protected void refreshList() {
        if (getActivity() != null) {
            if (isAdded()) {
                // The empty string is passed only to satisfy the signature, since loadSections
                // ignores its argument.
                loadSections("");
            }
        }
    }

    @Override
    public void loadSections(String bundleId) {
        // Each call starts its own task; callers use isLoading to avoid overlapping calls.
        new LoadSectionsTask().execute();
    }

    private class LoadSectionsTask extends CAsyncTask<Void, Void, List<ListSection>> {
        @Override
        protected void onPreExecute() {

            if (rotateLoading != null) {
                rotateLoading.setVisibility(View.VISIBLE);
                rotateLoading.start();
            }
        }

        @Override
        protected List<ListSection> doInBackground(Void... params) {
            return academyService.getAcademySections();
        }

        @Override
        protected void onPostExecute(final List<ListSection> sections) {
            // isLoading is cleared whether or not sections came back, so a later trigger can try
            // again.
            isLoading = false;
            if (sections != null) {
                // The list is refilled in place so the adapter, which holds this same list, sees
                // the new data.
                AcademyFragment.this.sections.clear();
                AcademyFragment.this.sections.addAll(sections);
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.RecycledViewPool pool = academySectionList.getRecycledViewPool();
                        TimeTracker tt = TimeTracker.begin("AcademyFragment TotalBind");
                        // One view holder per section is created and bound, from the last index to
                        // the first, and placed in the RecyclerView's recycled pool. The list can
                        // then reuse holders that are already bound when it lays out. TimeTracker
                        // measures this pass.
                        for (int i = sections.size() - 1; i >= 0; i--) {
                            ListSectionViewHolder vh = (ListSectionViewHolder) adapter.createViewHolder(academySectionList, adapter.getItemViewType(i));
                            adapter.bindViewHolder(vh, i);
                            pool.putRecycledView(vh);
                        }
                        TimeTracker.end(tt, null);
                    }
                });
                // The notification runs now, before the posted pre-binding runnable runs.
                adapter.notifyDataSetChanged();
                emptyDialog.setVisibility(View.GONE);
                academySectionList.setVisibility(View.VISIBLE);
                isLoaded = true;

            } else {
                // A null result counts as a failure: the list is hidden and the empty view with
                // its retry button is shown.
                isLoaded = false;
                academySectionList.setVisibility(View.GONE);
                emptyDialog.setVisibility(View.VISIBLE);
            }
            if (rotateLoading != null) {
                rotateLoading.setVisibility(View.GONE);
                rotateLoading.stop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.talnebex.manmamanam.content.android.R.layout.fragment_academy, container, false);
        academySectionList = (MultiSectionListView) rootView.findViewById(com.talnebex.manmamanam.content.android.R.id.academySectionList);
        emptyDialog = rootView.findViewById(com.talnebex.manmamanam.content.android.R.id.emptyDialog);
        emptyDialogBtn = rootView.findViewById(com.talnebex.manmamanam.content.android.R.id.emptyDialogBtn);
        // Retry hides the empty view and marks a load as running before it is started.
        // onPreExecute then shows the spinner again.
        emptyDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyDialog.setVisibility(View.GONE);
                rotateLoading.start();
                isLoading = true;
                loadSections(null);
            }
        });
        rotateLoading = (RotateLoading) rootView.findViewById(com.talnebex.manmamanam.content.android.R.id.rotateloading);
        // This list and adapter are created once per view. LoadSectionsTask fills the list and the
        // base class prunes it.
        sections = new ArrayList<>();
        adapter = new MultiSectionListAdapter(sections);
        academySectionList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (academySectionList != null) {
            if (academySectionList.getAdapter() != null) {
                // Scrolls back to the top only when the list has items.
                if (academySectionList.getAdapter().getItemCount() != 0)
                    academySectionList.scrollToPosition(0);
            }
        }
    }
}

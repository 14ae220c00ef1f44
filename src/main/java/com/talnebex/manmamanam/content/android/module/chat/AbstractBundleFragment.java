/*
 * Shows a sectioned list screen and turns item-click events from the shared CallbackCenter into
 * navigation. A click can prune some elements from its list, open a nested BundleFragment or a
 * ContentItemFragment, reload the list, or pass the action to ActionPerformer. The tag of the
 * child fragment last opened is kept, and it is saved and restored with instance state. While a
 * back-stack entry with that name exists, callbacks are ignored, so the screen underneath does not
 * react to events meant for the child. Subclasses supply loading, refreshing and the BundleLoader,
 * and register their observers. This class unregisters them in onPause and onDestroyView.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.content.ContentItemFragment;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBundleFragment extends StandardFragment implements CallbackObserver{



    protected RotateLoading rotateLoading;
    /**
     * Subclasses set this to true only after a load returns sections. Together with isLoading, it
     * stops a second load from starting while one is running or after one has succeeded.
     */
    protected boolean isLoaded;
    protected boolean isLoading;
    protected MultiSectionListView academySectionList;
    /**
     * The adapter is built over this same list object, so loads must change its contents in place
     * rather than assign a new list.
     */
    protected List<ListSection> sections;
    protected MultiSectionListAdapter adapter;
    protected View emptyDialog;
    protected View emptyDialogBtn;

    /**
     * Holds the unique tag of the fragment this screen last opened. It is compared against
     * back-stack entry names in callback.
     */
    protected String childFragmentTag = "";

    @Override
    public void onDestroyView() {
        // Observers are dropped here as well as in onPause. Subclasses register them again in
        // onResume.
        CallbackCenter.getInstance().unregisterAll(this);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        CallbackCenter.getInstance().unregisterAll(this);
        super.onPause();
    }

    @Override
    public void callback(int key, Object... params) {
        // Callbacks are broadcast to every registered observer, so only the fragment the user can
        // see acts on them.
        if(!getUserVisibleHint())
            return;

        // Ignore callbacks while the child fragment is on the back stack
        FragmentManager fm = getFragmentManager();
        if(fm != null) {
            int count = fm.getBackStackEntryCount();
            // The back stack is scanned from the top entry down, and any entry named with the
            // child tag ends the callback.
            for (int i = count - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
                if (bse.getName().equals(childFragmentTag)) {
                    return;
                }
            }
        }

        if(key==CallbackCenter.academyItemClicked) {
            Context context=getActivity();
            // Callers must pass at least two params, a ClickAction and a Bundle (either may be
            // null). With fewer params the array access throws, and with other types the casts
            // throw.
            ClickAction clickAction=(ClickAction) params[0];
            Bundle bundle= (Bundle) params[1];

            if(params.length >=3 && params[2] instanceof List)
            {
                // Remove non-steady elements of types 2 and 3.
                List<Element> elements= (List<Element>) params[2];
                if(!elements.isEmpty())
                {
                    // Matches are gathered into a separate list and removed afterwards, because
                    // removing during the for-each would throw ConcurrentModificationException.
                    List<Element> toRemove=new ArrayList<>();
                    for(Element element: elements)
                    {
                        if(!element.IsSteady && (element.Type== 2 ||element.Type==3))
                            toRemove.add(element);
                    }
                    if(!toRemove.isEmpty()) {
                        elements.removeAll(toRemove);
                        // The list is changed in place, so the adapter only needs a change
                        // notification, which is posted through the application handler.
                        ApplicationContext.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }

            if(context!=null)
            {
                if(clickAction!=null){
                    if(clickAction.Type== 6){
                        Log.i("BundleActionPerformer","Bundle");

                        StandardFragment fragment = new BundleFragment();
                        // Type 6 opens a nested bundle screen. It needs the loader from this
                        // subclass to fetch its own content. A null bundle is replaced by an
                        // empty one here, as the type 2 branch also allows null.
                        if(bundle==null)
                            bundle=new Bundle();
                        // The loader goes into the child's arguments as a Serializable, so the
                        // nested screen can fetch its own content.
                        bundle.putSerializable("BUNDLE_LOADER",getBundleLoader());
                        fragment.setArguments(bundle);
                        // Recording the tag before the fragment is loaded makes later callbacks
                        // return early while this child sits on the back stack.
                        childFragmentTag = fragment.getUniqueTag();
                        StandardActivity standardActivity = (StandardActivity) context;
                        standardActivity.loadFragment(standardActivity,fragment, R.id.root_layout,true,
                                R.anim.fragment_out,
                                R.anim.fragment_in,
                                R.anim.fragment_pop_out,
                                R.anim.fragment_pop_in);
                    }

                    else if(clickAction.Type==2){
                        Log.i("BundleActionPerformer","Open post");
                        Content content = new Content();
                        // Data must be a decimal number; a non-numeric or null value throws.
                        content.PostId = Long.parseLong(clickAction.Data);
                        if(bundle!=null) {
                            content.FeaturedMedia = (Media) bundle.getSerializable("media");
                            content.Title = bundle.getString("title");
                            content.BriefDescription = bundle.getString("description");
                        }
                        StandardFragment  fragment = ContentItemFragment.newInstance(content);
                        childFragmentTag = fragment.getUniqueTag();
                        StandardActivity standardActivity = (StandardActivity) context;
                        standardActivity.loadFragment(standardActivity,fragment, R.id.root_layout,true,
                                R.anim.fragment_out,
                                R.anim.fragment_in,
                                R.anim.fragment_pop_out,
                                R.anim.fragment_pop_in);
                    }

                    else  if(clickAction.Type==8){
                        Log.i("BundleActionPerformer","Open page");
                    }

                    else if (clickAction.Type == 19) {
                        Log.i("BundleActionPerformer", "Reload");
                        // The subclass decides how the list is reloaded.
                        refreshList();
                    }

                    else {
                        // All other action types go to ActionPerformer with the bundle as it
                        // arrived, which may be null.
                        ActionPerformer.dispatchAction(context,clickAction,bundle);
                    }
                }
                else {
                    Log.i("ActionPerformer", "Null action type");
                }
            }
            else {
                Log.w("AcademyFragment", "Context is null");
            }
        }
        else if(key == CallbackCenter.refreshBundleList) {
            // This is only reached when the fragment is visible and its child is not on the back
            // stack.
            refreshList();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag is restored after recreation, so the back-stack check in callback still matches
        // a child opened before.
        if (savedInstanceState != null) {
            String tag = savedInstanceState.getString("ChildFragmentTag");

            if (tag != null) {
                childFragmentTag = tag;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("ChildFragmentTag", childFragmentTag);
    }

    /**
     * Starts loading section data. AcademyFragment ignores bundleId.
     */
    abstract public void loadSections(String bundleId);

    abstract protected void refreshList();

    protected abstract BundleLoader getBundleLoader();
}

/*
 * Shows a page's categories as stacked sections built by hand from PageCategoryAdapter view
 * holders inside a scroll view, rather than through a list view. Loading starts when the fragment
 * is visible and neither isLoaded nor isLoading is set, either from setUserVisibleHint or from the
 * connectedToServer callback. setPageCategories or setMultiSectionPageCategory then rebuild the
 * container through createSection. createSection records each holder in viewHolderMap under a
 * running counter, and the SubscribeDidUpdated callback walks allPageCategoryAdapter in the same
 * order to find and rebind the holder whose category holds the updated page.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.FullPageCategories;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.service.PageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageCategoryFragment extends StandardFragment implements CallbackObserver {

    protected PageService pageService = ApplicationContext.getInstance().getService(PageService.class);
    protected ScrollView pageCategoryScrollView;
    protected RotateLoading rotateLoading;
    protected View emptyDialog;
    protected View emptyDialogBtn;
    protected View rootView;
    /**
     * Adapters in the order createSection made them. onDestroyView releases them, and the
     * subscription callback depends on this order to rebuild the holder keys.
     */
    List<PageCategoryAdapter> allPageCategoryAdapter = new ArrayList<PageCategoryAdapter>();

    /**
     * isLoaded and isLoading together guard every automatic call to loadPageCategories, so a load
     * starts only when both are false.
     */
    boolean isLoaded = false;
    boolean isLoading = false;
    /**
     * Maps a running item position, counted across all sections, to the holder that renders it.
     */
    Map<Integer , PageCategoryAdapter.AbstractPageCategoryViewHolder> viewHolderMap = new HashMap<>();
    /**
     * Next free key in viewHolderMap. Each category item built by createSection takes one key,
     * whatever its view type.
     */
    int sectionCount = 0;

    /**
     * Both branches post their work to ApplicationContext.applicationHandler instead of touching
     * views on the calling thread.
     */
    @Override
    public void callback(int key, final Object... params) {
        if (key == CallbackCenter.connectedToServer) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked again when the posted task runs, so a reconnect while
                    // the fragment is hidden does not start a load.
                    if (getUserVisibleHint() && !isLoaded && !isLoading){
                        loadPageCategories();
                    }
                }
            });
        }
        else if(key==CallbackCenter.SubscribeDidUpdated)
        {
            // Expects the updated Page as the first parameter. Only its Id is compared.
            final Page page = (Page) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // index advances once per category item, in the order createSection stored
                    // the holders under sectionCount
                    int index = 0;
                    for(PageCategoryAdapter pageCategoryAdapter : allPageCategoryAdapter)
                    {
                        List<PageCategory> pageCategories = pageCategoryAdapter.getItems();
                        for(int i = 0; i < pageCategories.size(); i++)
                        {
                            PageCategory pageCategory = pageCategories.get(i);
                            // Featured categories are never rebound here, but the index below
                            // still advances for them. For example, with two featured items (keys
                            // 0 and 1), a match in the first regular category rebinds key 2.
                            if(!pageCategory.isFeatured) {
                                for (Page p : pageCategory.Pages) {
                                    if (p.Id == page.Id) {
                                        // A null result is tolerated and skips the rebind.
                                        PageCategoryAdapter.AbstractPageCategoryViewHolder pageCategoryViewHolder = viewHolderMap.get(index);
                                        if(pageCategoryViewHolder!=null)
                                            pageCategoryViewHolder.bind(pageCategory);
                                        // Only one page per category needs to match, so the search
                                        // of that category's pages stops at the first hit.
                                        break;
                                    }
                                }
                            }
                            index++;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the fragment becomes visible after its view already exists. The
        // connection callback covers a connection that arrives later.
        if (isVisibleToUser && !isLoaded && !isLoading){
            loadPageCategories();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears the flags so that a recreated view loads again even if an earlier view had
        // loaded.
        isLoaded = false;
        isLoading = false;

        CallbackCenter.getInstance().registerObserver(CallbackCenter.connectedToServer,this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.SubscribeDidUpdated,this);

        rootView = inflater.inflate(R.layout.fragment_page_category, container, false);

        pageCategoryScrollView= (ScrollView) rootView.findViewById(R.id.pageCategoryScrollView);
        emptyDialog = rootView.findViewById(R.id.emptyDialog);
        emptyDialogBtn = rootView.findViewById(R.id.emptyDialogBtn);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // The spinner runs from view creation until setPageCategories stops it, on both its
        // success and its null path.
        rotateLoading.start();

        // Retry hides the empty dialog and restarts the spinner before loading again, without
        // checking the flags.
        emptyDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyDialog.setVisibility(View.GONE);
                rotateLoading.start();
                loadPageCategories();
            }
        });

        return rootView;
    }

    @Override
    public void refresh() {
        // pageCategoryScrollView is null until onCreateView has run, so refresh does nothing
        // before that.
        if(pageCategoryScrollView!=null)
            pageCategoryScrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before releasing the adapters, so no later callback walks adapters that are
        // already released.
        CallbackCenter.getInstance().unregisterAll(this);
        for(PageCategoryAdapter adapter : allPageCategoryAdapter)
        {
            adapter.release();
        }
    }

    /**
     * Only marks a load as started. While isLoading stays true, the visibility and connection
     * triggers skip further calls.
     */
    protected void loadPageCategories() {
        isLoading = true;
    }

    /**
     * Returns null when the fragment has no context. Otherwise it builds one holder per item
     * through the adapter's own onCreateViewHolder and bind, and returns either the bare vertical
     * container or, when a title is given, a padded wrapper holding the title and then the
     * container.
     */
    protected View createSection(String title ,List<PageCategory> items) {
        Context context = getContext();
        if(context==null)
            return null;
        LinearLayout categoryContainer = new LinearLayout(context);
        categoryContainer.setOrientation(LinearLayout.VERTICAL);
        PageCategoryAdapter pageCategoryAdapter = new PageCategoryAdapter(items, context);
        allPageCategoryAdapter.add(pageCategoryAdapter);
        // Each item's view type picks the holder class to cast to. All three branches bind the
        // item, add its view and claim the next key.
        for(int i=0;i<pageCategoryAdapter.getItems().size();i++) {
            int viewType = pageCategoryAdapter.getItemViewType(i);
            PageCategory pageCategory = (PageCategory)pageCategoryAdapter.getItem(i);
            // 3: featured category, 1: regular category, otherwise empty
            if(viewType== 3) {
                PageCategoryAdapter.FeaturedPageCategoryViewHolder pageCategoryViewHolder = (PageCategoryAdapter.FeaturedPageCategoryViewHolder) pageCategoryAdapter.onCreateViewHolder(categoryContainer,viewType);
                pageCategoryViewHolder.bind(pageCategory);
                categoryContainer.addView(pageCategoryViewHolder.itemView);
                viewHolderMap.put(sectionCount++, pageCategoryViewHolder);
            }
            else if(viewType== 1) {
                PageCategoryAdapter.PageCategoryViewHolder pageCategoryViewHolder = (PageCategoryAdapter.PageCategoryViewHolder) pageCategoryAdapter.onCreateViewHolder(categoryContainer,viewType);
                pageCategoryViewHolder.bind(pageCategory);
                categoryContainer.addView(pageCategoryViewHolder.itemView);
                viewHolderMap.put(sectionCount++, pageCategoryViewHolder);
            }
            else {
                PageCategoryAdapter.EmptyCategoryViewHolder emptyCategoryViewHolder = (PageCategoryAdapter.EmptyCategoryViewHolder) pageCategoryAdapter.onCreateViewHolder(categoryContainer,viewType);
                emptyCategoryViewHolder.bind(pageCategory);
                categoryContainer.addView(emptyCategoryViewHolder.itemView);
                viewHolderMap.put(sectionCount++, emptyCategoryViewHolder);
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With no title the category container itself is returned, so featured sections get no
        // padding, no title and no side margin.
        LinearLayout sectionHolder = categoryContainer;
        if(title!=null)
        {
            // The right margin is set only for titled sections, but lp is applied to the container
            // in both cases below.
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_short);
            sectionHolder = new LinearLayout(context);
            sectionHolder.setOrientation(LinearLayout.VERTICAL);
            sectionHolder.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                    AndroidUtilities.dp(15),
                    getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                    AndroidUtilities.dp(15));
            TextView titleView;
            titleView = new TextView(context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(lp1);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setText(title);
            // From API level M (23) setTextAppearance takes only the style. Older levels need the
            // Context overload.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
                titleView.setTextAppearance(R.style.StandardText);
            else
                titleView.setTextAppearance(getContext(),R.style.StandardText);
            // The bold typeface is set after the text appearance, so it overrides any typeface the
            // style sets.
            titleView.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace, Typeface.BOLD);
            sectionHolder.addView(titleView);
            sectionHolder.addView(categoryContainer);
        }
        categoryContainer.setLayoutParams(lp);

        return sectionHolder;
    }

    /**
     * Rebuilds the container in a fixed order: the featured list as an untitled section, then the
     * topics category, then the pages category, each under a fixed title. A section is skipped
     * when its input is null or has no pages. A non-null category must have a non-null Pages list.
     */
    protected void setMultiSectionPageCategory(List<PageCategory> featuredCategories ,PageCategory categoryPages,PageCategory categoryTopics)
    {
        LinearLayout pageCategoryContainer = (LinearLayout) rootView.findViewById(R.id.pageCategoryContainer);
        // Clears any earlier sections so a repeated call replaces the content instead of appending
        // to it.
        pageCategoryContainer.removeAllViews();

        if(featuredCategories!=null && !featuredCategories.isEmpty()) {
            for (PageCategory item : featuredCategories) {
                // The isFeatured flag set here is what the subscription callback reads to skip
                // these items.
                item.isFeatured = true;
            }
            pageCategoryContainer.addView(createSection(null, featuredCategories));
        }

        if(categoryTopics!=null && !categoryTopics.Pages.isEmpty()) {
            categoryTopics.isFeatured = false;
            List<PageCategory> pc = new ArrayList<>();
            pc.add(categoryTopics);
            pageCategoryContainer.addView(createSection("تمامی مجله ها", pc));
        }

        if(categoryPages!=null && !categoryPages.Pages.isEmpty()) {
            categoryPages.isFeatured = false;
            List<PageCategory> pc = new ArrayList<>();
            pc.add(categoryPages);
            pageCategoryContainer.addView(createSection("تمامی موضوعات", pc));
        }
    }

    @Override
    public void fragmentBecameVisible() {
        super.fragmentBecameVisible();

    }

    @Override
    public void fragmentBecameInvisible() {
        super.fragmentBecameInvisible();
    }

    protected void setPageCategories(FullPageCategories fullPageCategories) {
        // Requires rootView from onCreateView and non-null featuredCategories and allCategories
        // lists. An empty featured list still adds an empty untitled section.
        if(fullPageCategories!=null && getContext()!=null) {
            LinearLayout pageCategoryContainer = (LinearLayout) rootView.findViewById(R.id.pageCategoryContainer);
            pageCategoryContainer.removeAllViews();
            for(PageCategory item : fullPageCategories.featuredCategories)
            {
                // isFeatured is set on every item before its section is built, which decides both
                // how it is marked and whether subscription updates rebind it.
                item.isFeatured = true;
            }
            pageCategoryContainer.addView(createSection(null,fullPageCategories.featuredCategories));
            for(PageCategory item : fullPageCategories.allCategories)
            {
                item.isFeatured = false;
            }
            pageCategoryContainer.addView(createSection("دسته بندی ها",fullPageCategories.allCategories));
            rotateLoading.stop();
        }
        else
        {
            // A null result or a missing context only stops the spinner. The container and the
            // empty dialog keep their current state.
            rotateLoading.stop();
        }
    }

}

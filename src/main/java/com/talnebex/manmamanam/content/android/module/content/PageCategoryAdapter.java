/*
 * Shows a list of page categories, each as one of three row kinds picked by getItemViewType: a
 * featured row with a horizontal right-to-left list backed by a nested PageAdapter, a full row
 * whose page views are built by a PageAdapter and added into a LinearLayout, or an empty row with
 * a single button. Tapping a page starts PagesContentActivity with the page or topic id, its
 * colour and its name. Tapping an empty row's button runs GetPageCategoryTask, which fetches the
 * category off the main thread and then pushes a DefaultPageCategoryFragment onto the hosting
 * StandardActivity. The taskStarted flag, shared by every row, stops a second fetch while one is
 * in progress. Adapters built for featured rows are kept in a map so release() can release them.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.CRecyclerItemClickListener;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.common.entity.SinglePageCategories;
import com.talnebex.manmamanam.content.service.PageService;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;
import com.telerik.widget.list.RadListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCategoryAdapter extends ListViewAdapter
{
    protected PageService pageService;

    /**
     * Holds the adapter most recently built for each featured category; put replaces any earlier
     * entry for the same key, and release() walks the values. Full rows build their adapters
     * locally and never add them here.
     */
    private Map<PageCategory, PageAdapter> pageCategoryPageAdapterMap = new HashMap<>();

    MediaController mediaController = MediaController.getInstance();



    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to be distinct.
     */
    public static final int CATEGORY_FULL = 1;
    public static final int CATEGORY_FULL_FEATURED = 3;
    public static final int CATEGORY_EMPTY = 5;

    Context context;
    LayoutInflater inflater;

    /**
     * The context is used to inflate rows, start activities and show dialogs, and is later cast to
     * StandardActivity to load a fragment, so it should be that activity.
     */
    public PageCategoryAdapter(List<PageCategory> items, Context context)
    {
        super(items);
        pageService = ApplicationContext.getInstance().getService(PageService.class);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }


    /**
     * Maps each view type to its layout and holder class. getItemViewType returns only these three
     * values, so the null fallthrough is not reached for this adapter's own types.
     */
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        AbstractPageCategoryViewHolder holder = null;
        if (viewType == CATEGORY_EMPTY)
        {
            View categoryItem = inflater.inflate(R.layout.category_empty_list_item, parent, false);
            holder = new EmptyCategoryViewHolder(categoryItem);
        } else if (viewType == CATEGORY_FULL_FEATURED)
        {
            View categoryItem = inflater.inflate(R.layout.category_full_featured_list_item, parent, false);
            holder = new FeaturedPageCategoryViewHolder(categoryItem);
        } else if (viewType == CATEGORY_FULL)
        {
            View categoryItem = inflater.inflate(R.layout.category_full_list_item, parent, false);
            holder = new PageCategoryViewHolder(categoryItem);
        }

        return holder;
    }

    /**
     * Dispatches on the holder's runtime class; the three holder classes are siblings, so the
     * order of the checks does not matter.
     */
    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        if (holder instanceof FeaturedPageCategoryViewHolder)
        {
            ((FeaturedPageCategoryViewHolder) holder).bind((PageCategory) getItem(position));
        } else if (holder instanceof EmptyCategoryViewHolder)
        {
            ((EmptyCategoryViewHolder) holder).bind((PageCategory) getItem(position));
        } else if (holder instanceof PageCategoryViewHolder)
        {
            ((PageCategoryViewHolder) holder).bind((PageCategory) getItem(position));
        }
    }


    /**
     * Gives the three row holders one type with a default no-op bind, so onCreateViewHolder can
     * keep any of them in one variable.
     */
    public abstract class AbstractPageCategoryViewHolder extends ListViewHolder
    {

        public AbstractPageCategoryViewHolder(View itemView)
        {
            super(itemView);
        }

        public void bind(PageCategory pageCategory)
        {

        }
    }

    public class FeaturedPageCategoryViewHolder extends AbstractPageCategoryViewHolder
    {
        public RadListView pageList;
        public TextView categoryName;
        private PageAdapter pageAdapter;
        private PageCategory boundCategory;

        public FeaturedPageCategoryViewHolder(View itemView)
        {
            super(itemView);
            pageList = (RadListView) itemView.findViewById(R.id.pageList);
            categoryName = (TextView) itemView.findViewById(R.id.categoryName);
        }

        @Override
        public void bind(final PageCategory pageCategory)
        {
            if (pageCategory != null)
            {
                // The adapter is rebuilt whenever the holder is bound to another category. The
                // click listener is added once per holder and reads the bound category's pages.
                if (pageCategory != boundCategory && pageCategory.Pages != null && !pageCategory.Pages.isEmpty())
                {
                    // Read before pageAdapter is replaced, so it is true only the first time this
                    // holder ever builds an adapter.
                    boolean firstBind = pageAdapter == null;
                    // The click listener reads boundCategory when it fires, not when it is
                    // created. If a recycled holder moves from category A to category B, a tap on
                    // position 2 opens B.Pages.get(2), although the listener was created while A
                    // was bound.
                    boundCategory = pageCategory;
                    pageAdapter = new PageAdapter(pageCategory.Pages, true, context, R.layout.category_page_featured_item, R.layout.category_page_topic_item);
                    // Stored so release() can reach this adapter later; rebinding the same
                    // category skips this block entirely and keeps the current adapter.
                    pageCategoryPageAdapterMap.put(pageCategory, pageAdapter);
                    // use a linear layout manager
                    RtlLinearLayoutManager layoutManager = new RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    // Each rebuild gets a new horizontal layout manager whose RTL handling places
                    // the first page at the right edge.
                    pageList.setLayoutManager(layoutManager);
                    pageList.setAdapter(pageAdapter);

                    // Adding the touch listener only on the first bind stops repeated binds
                    // from stacking several listeners that would each start the activity.
                    if (firstBind)
                    pageList.addOnItemTouchListener(new CRecyclerItemClickListener(context, pageList, new CRecyclerItemClickListener.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(View view, int position)
                        {
                            Intent intent = new Intent(context, PagesContentActivity.class);
                            // The position indexes boundCategory.Pages directly, which matches the
                            // adapter because the adapter was built from that same list.
                            Page page = boundCategory.Pages.get(position);
                            // type 1 is a page, anything else a topic
                            if (page.Type == 1)
                            {
                                intent.putExtra("PAGE_TO_SHOW", page.Id);
                            } else
                            {
                                intent.putExtra("TOPIC_TO_SHOW", page.Id);
                            }
                            // Colour and name are sent for both pages and topics; only the id's
                            // extra key depends on Type.
                            intent.putExtra("PAGE_COLOR", page.HexBGColor);
                            intent.putExtra("PAGE_NAME", page.Name);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onItemLongClick(View view, int position)
                        {
                        }
                    }));
                }

                // Set on every bind, including rebinds of the same category that skip the adapter
                // rebuild.
                categoryName.setText(pageCategory.FriendlyName);

            }

        }
    }

    /**
     * Row for a category with no pages to list: a button labelled with the category name, and an
     * icon loaded through MediaController.
     */
    public class EmptyCategoryViewHolder extends AbstractPageCategoryViewHolder
    {
        public Button categoryShowMore;
        public ImageView catIcon;

        public EmptyCategoryViewHolder(View itemView)
        {
            super(itemView);
            categoryShowMore = (Button) itemView.findViewById(R.id.categoryShowMore);
            catIcon = (ImageView) itemView.findViewById(R.id.catIcon);
        }

        @Override
        public void bind(final PageCategory pageCategory)
        {
            if (pageCategory != null)
            {
                // setOnClickListener replaces the previous listener, so a recycled holder fetches
                // the category it is bound to now, not an earlier one.
                categoryShowMore.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showPageCategory(pageCategory);
                    }
                });

                categoryShowMore.setText(pageCategory.FriendlyName);

                mediaController.loadImage(catIcon, pageCategory.IconImage);

            }
        }
    }

    /**
     * Builds one child view per page inside a LinearLayout, using PageAdapter only to create and
     * bind the view holders. The list itself does not scroll or recycle.
     */
    public class PageCategoryViewHolder extends AbstractPageCategoryViewHolder
    {
        LinearLayout pageList;

        public PageCategoryViewHolder(View itemView)
        {
            super(itemView);
            pageList = (LinearLayout) itemView.findViewById(R.id.pageList);
        }

        @Override
        public void bind(final PageCategory pageCategory)
        {
            if (pageCategory != null)
            {
                PageAdapter pageAdapter;
                // This type is chosen only for a category that is not featured and has a non-null,
                // non-empty Pages list, so Pages can be iterated here without a null check.
                pageAdapter = new PageAdapter(pageCategory.Pages, false, context, R.layout.category_page_item, R.layout.category_page_item);

                // Clears the views added by an earlier bind; without it a recycled row would show
                // the previous category's pages followed by this one's.
                pageList.removeAllViews();

                for (int i = 0; i < pageCategory.Pages.size(); i++)
                {
                    int type = pageAdapter.getItemViewType(i);
                    PageAdapter.PagesViewHolder holder = (PageAdapter.PagesViewHolder) pageAdapter.createViewHolder(pageList, type);
                    // Each iteration captures its own final item, so every listener opens the page
                    // it was built for.
                    final Page item = (Page) pageAdapter.getItem(i);
                    holder.bind(item);

                    // Only the page name view takes the tap, not the whole row view.
                    holder.pageName.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context, PagesContentActivity.class);
                            // type 1 is a page, anything else a topic
                            if (item.Type == 1)
                            {
                                intent.putExtra("PAGE_TO_SHOW", item.Id);
                            } else
                            {
                                intent.putExtra("TOPIC_TO_SHOW", item.Id);
                            }
                            intent.putExtra("PAGE_COLOR", item.HexBGColor);
                            intent.putExtra("PAGE_NAME", item.Name);
                            context.startActivity(intent);
                        }
                    });
                    pageList.addView(holder.itemView);
                }


            }

        }
    }

    /**
     * Releases only the featured-row adapters gathered in the map. The map is not cleared, so a
     * later call reaches the same adapters again.
     */
    public void release()
    {
        for (PageAdapter pageAdapter : pageCategoryPageAdapterMap.values())
        {
            pageAdapter.release();
        }
    }

    /**
     * isFeatured is checked first, so a featured category gets CATEGORY_FULL_FEATURED (3) even
     * with no pages. A non-featured category with 2 pages gets CATEGORY_FULL (1), and one with
     * null or empty Pages gets CATEGORY_EMPTY (5).
     */
    @Override
    public int getItemViewType(int position)
    {
        PageCategory item = (PageCategory) getItem(position);
        return item.isFeatured ? CATEGORY_FULL_FEATURED :
                (item.Pages != null && !item.Pages.isEmpty()) ? CATEGORY_FULL : CATEGORY_EMPTY;
    }

    /**
     * Held on the adapter rather than on a task, so every row's button shares it and each
     * GetPageCategoryTask clears it from its callbacks.
     */
    private boolean taskStarted = false;

    private void showPageCategory(PageCategory category)
    {
        // taskStarted stops repeated taps from launching several fetches or pushing several
        // fragments. It is cleared on cancel, on a null result, or 400 ms after the fragment is
        // loaded.
        if (!taskStarted)
        {
            taskStarted = true;
            // Only the category id is sent; the background step loads the full
            // SinglePageCategories for it.
            new GetPageCategoryTask().execute(category.Id);
        }
    }

    /**
     * Fetch of one category's contents. onPreExecute schedules a delayed progress dialog,
     * doInBackground calls PageService, and onPostExecute dismisses the dialog and shows either an
     * error toast or the new fragment.
     */
    public class GetPageCategoryTask extends CAsyncTask<Long, Void, SinglePageCategories>
    {
        /**
         * Set in onPostExecute, so a fetch that ends within 500 ms never shows the dialog. A 200
         * ms fetch shows nothing; an 800 ms fetch shows the dialog at 500 ms and dismisses it at
         * 800 ms.
         */
        private boolean taskCompleted;

        @Override
        protected void onPreExecute()
        {
            taskCompleted = false;
            ApplicationContext.applicationHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the dialog when the host activity is already finishing.
                    if (!taskCompleted && !((context instanceof Activity) && ((Activity) context).isFinishing()))
                    {
                        // show loading process
                        dialog = new ProgressDialog(context);
                        dialog.setMessage("لطفا شکیبا باشید ...");
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                        // When the user cancels the dialog, taskStarted is cleared and
                        // cancel(false) is called, so another tap can start a new fetch.
                        dialog.setCancelable(true);

                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                taskStarted = false;
                                cancel(false);
                            }
                        });
                    }
                }
            }, 500);
        }

        /**
         * Assigned only inside the delayed runnable, so it stays null when the result arrives
         * before 500 ms.
         */
        private ProgressDialog dialog;

        @Override
        protected SinglePageCategories doInBackground(Long... id)
        {
            // Only the first id passed to execute is used.
            return pageService.getPageCategory(id[0]);
        }

        @SuppressLint("PrivateResource")
        @Override
        protected void onPostExecute(SinglePageCategories result)
        {
            // Dismisses only a dialog that is showing, and only while the host activity is not
            // finishing. The field is then nulled in every case.
            if (dialog != null && dialog.isShowing() && (context instanceof Activity) && !((Activity) context).isFinishing())
            {
                dialog.dismiss();
            }
            dialog = null;
            taskCompleted = true;
            // A null result is treated as a failed request: a toast is shown and the flag is
            // cleared so the user can tap again.
            if (result == null)
            {
                Toast.makeText(context, R.string.serverConnectionFailed, Toast.LENGTH_SHORT).show();
                taskStarted = false;
                return;
            }

            PageCategoryFragment fragment = new DefaultPageCategoryFragment();
            Bundle bundle = new Bundle();
            // The key must match the one DefaultPageCategoryFragment reads in onCreateView.
            bundle.putSerializable("PAGE_CATEGORIES_TO_SHOW", result);
            fragment.setArguments(bundle);

            // Throws ClassCastException if the adapter was built with a context that is not a
            // StandardActivity.
            StandardActivity std = (StandardActivity) context;
            std.loadFragment(std, fragment, R.id.fragmentPageCategoryContainer, true, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            // Keeps taskStarted set for 400 ms after the fragment is loaded, so taps during the
            // transition are ignored.
            ApplicationContext.applicationHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    taskStarted = false;
                }
            }, 400);
        }
    }

    /**
     * Shows a category that has already been fetched: its data arrives through the arguments
     * bundle instead of being loaded by the fragment.
     */
    public static class DefaultPageCategoryFragment extends PageCategoryFragment
    {
        SinglePageCategories singlePageCategories;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // When restored from saved state, the fragment backs out through the activity and
            // returns no view instead of rebuilding itself.
            if (savedInstanceState != null)
            {
                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                    activity.onBackPressed();
                }
                return null;
            }
            singlePageCategories = (SinglePageCategories) getArguments().getSerializable("PAGE_CATEGORIES_TO_SHOW");

            // The superclass call runs before the load check, and rootView, returned below, is an
            // inherited field that this class does not assign.
            super.onCreateView(inflater, container, savedInstanceState);
            if (!isLoaded && !isLoading)
            {
                loadPageCategories();
            }
            return rootView;
        }


        /**
         * Replaces loading with the prefetched data. isLoaded becomes true only when that data is
         * present, and nothing is touched while getContext() is null.
         */
        @Override
        protected void loadPageCategories()
        {
            isLoading = false;
            if (getContext() != null)
            {
                if (singlePageCategories != null)
                {
                    isLoaded = true;
                    setMultiSectionPageCategory(singlePageCategories.featured, singlePageCategories.categoryTopics, singlePageCategories.categoryPages);
                } else
                    isLoaded = false;
                rotateLoading.stop();
            }

        }


    }

    /**
     * The constructor sets page.isSubscribed and refreshes the row before any request is made.
     * onPostExecute does nothing with the result.
     */
    private class SubscribeTask extends CAsyncTask<Void, Void, Boolean>
    {

        private boolean subscribe = true;
        private Page page;

        public SubscribeTask(Page page, boolean subscribe)
        {
            this.subscribe = subscribe;
            this.page = page;
            this.page.isSubscribed = subscribe;
            notifyItemChanged(getPosition(page));
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // Calls subscribe or unsubscribe for the page id, depending on the flag given to the
            // constructor.
            return subscribe ? pageService.subscribe(page.Id) : pageService.unsubscribe(page.Id);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
        }
    }

    /**
     * Forces right-to-left layout. In horizontal orientation it swaps the first and last
     * visible-position lookups of the base class; vertical lists pass through unchanged.
     */
    public static class RtlLinearLayoutManager extends LinearLayoutManager
    {
        public RtlLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
        {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public RtlLinearLayoutManager(Context context)
        {
            super(context);
        }

        public RtlLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
        {
            super(context, orientation, reverseLayout);
        }


        /**
         * For horizontal lists this returns what the base class reports as the last visible
         * position.
         */
        @Override
        public int findFirstVisibleItemPosition()
        {
            return this.getOrientation() == HORIZONTAL ? super.findLastVisibleItemPosition() : super.findFirstVisibleItemPosition();
        }

        /**
         * Swapped the same way, for completely visible items.
         */
        @Override
        public int findFirstCompletelyVisibleItemPosition()
        {
            return this.getOrientation() == HORIZONTAL ? super.findLastCompletelyVisibleItemPosition() : super.findFirstCompletelyVisibleItemPosition();
        }

        /**
         * For horizontal lists this returns the base class's first visible position.
         */
        @Override
        public int findLastVisibleItemPosition()
        {
            return this.getOrientation() == HORIZONTAL ? super.findFirstVisibleItemPosition() : super.findLastVisibleItemPosition();
        }

        /**
         * Swapped the same way, for completely visible items.
         */
        @Override
        public int findLastCompletelyVisibleItemPosition()
        {
            return this.getOrientation() == HORIZONTAL ? super.findFirstCompletelyVisibleItemPosition() : super.findLastCompletelyVisibleItemPosition();
        }

        /**
         * Returns true whatever the device's layout direction is, so horizontal lists start from
         * the right edge.
         */
        @Override
        protected boolean isLayoutRTL()
        {
            return true;
        }
    }

}

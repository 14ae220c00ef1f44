/*
 * Builds its screen in code: a coloured title bar, a tab strip, and a ViewPager that fills the
 * rest. The intent's id goes to the tab fragments under the PAGE_TO_SHOW key, whether it names a
 * page or a topic. A page gets a profile tab and a posts tab; a topic gets only the posts tab,
 * with the strip hidden. PagePostsFragment creates the list, the spinner and the empty text that
 * the inherited list code fills, then loads one batch of posts in the background.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.CPagerSlidingTabStrip;
import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.service.ContentService;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page (PAGE_TO_SHOW) or a topic (TOPIC_TO_SHOW): its posts, and for a page its profile too, in
 * tabs under a bar of the page's name and colour (PAGE_NAME, PAGE_COLOR).
 */
public class PagesContentActivity extends StandardActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presence of PAGE_TO_SHOW, not its value, decides between page and topic. Without it
        // the id comes from TOPIC_TO_SHOW, and is 0 if that is missing too.
        boolean isPage = getIntent().hasExtra("PAGE_TO_SHOW");
        long pageId = getIntent().getLongExtra(isPage ? "PAGE_TO_SHOW" : "TOPIC_TO_SHOW", 0);
        // The app's main colour is passed as the fallback for PAGE_COLOR.
        int color = Utils.parseHexColor(getIntent().getStringExtra("PAGE_COLOR"), ContextCompat.getColor(this, R.color.appMainColor), "FF");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView bar = new TextView(this);
        bar.setText(getIntent().getStringExtra("PAGE_NAME"));
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.setTextColor(0xFFFFFFFF);
        bar.setBackgroundColor(color);
        bar.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
        root.addView(bar);
        CPagerSlidingTabStrip tabs = new CPagerSlidingTabStrip(this);
        tabs.setBackgroundColor(color);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
        ViewPager pager = new ViewPager(this);
        // A fragment-hosting ViewPager needs a view id to attach its pages, hence the resource id.
        pager.setId(R.id.pager);
        // Height 0 with weight 1 lets the pager take all the height left under the bar and the
        // tabs.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        List<SearchPagerAdapter.TabPage> pages = new ArrayList<>();
        Bundle arguments = new Bundle();
        // The same key carries a topic id as well, so both fragments read PAGE_TO_SHOW.
        arguments.putLong("PAGE_TO_SHOW", pageId);
        if (isPage)
        {
            PageProfileFragment profile = new PageProfileFragment();
            profile.setArguments(arguments);
            pages.add(new SearchPagerAdapter.TabPage(profile, "درباره", 0xFFFFFFFF));
        }
        PagePostsFragment posts = new PagePostsFragment();
        posts.setArguments(arguments);
        pages.add(new SearchPagerAdapter.TabPage(posts, "مطالب", 0xFFFFFFFF));
        pager.setAdapter(new SearchPagerAdapter(this, pages));
        tabs.setViewPager(pager);
        // the posts, the last page given, at the first position
        pager.setCurrentItem(0);
        // A topic has a single tab, so the strip is hidden.
        tabs.setVisibility(isPage ? View.VISIBLE : View.GONE);
    }

    /** The posts of one page, newest first. */
    public static class PagePostsFragment extends ContentListFragment
    {
        private final ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);
        private RadListView listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            FrameLayout root = new FrameLayout(getContext());
            listView = new RadListView(getContext());
            root.addView(listView);
            rotateLoading = new RotateLoading(getContext());
            root.addView(rotateLoading, new FrameLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48), android.view.Gravity.CENTER));
            TextView empty = new TextView(getContext());
            empty.setText("مطلبی نیست.");
            empty.setVisibility(View.GONE);
            root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            // These inherited fields are set before initListView and the first load run, so the
            // inherited code finds its spinner and empty text.
            emptyContentList = empty;
            initListView(listView);
            startGetContentTask();
            return root;
        }

        @Override
        protected void startGetContentTask()
        {
            final Page page = new Page();
            // The Page carries only the id from the arguments, a page or topic id alike.
            page.Id = getArguments().getLong("PAGE_TO_SHOW");
            new CAsyncTask<Long, Void, List<Content>>()
            {
                @Override
                protected void onPreExecute()
                {
                    rotateLoading.start();
                }

                @Override
                protected List<Content> doInBackground(Long... params)
                {
                    // lastId, inherited and passed in through execute, goes to the service
                    // together with the page.
                    return contentService.getContentList(page, params[0]);
                }

                @Override
                protected void onPostExecute(List<Content> newContents)
                {
                    // If the fragment's view is gone when the request ends, the result is dropped.
                    if (getView() != null)
                        fillContents(listView, newContents, true, 2);
                }
            }.execute(lastId);
        }
    }
}

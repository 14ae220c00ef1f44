/*
 * Pages through posts by id with a ViewPager whose fragments are built on demand from an id list.
 * onCreate reads the opened id, builds a partial post for it, picks the id list and opens the
 * pager at the opened id. Only the opened post carries known details; every other page starts from
 * a new post with just its id.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Reads posts one a page: the post CONTENT_TO_SHOW (with BASE_CONTENT_TO_SHOW, or TITLE,
 * PublishDate and Page, as what is known of it before it loads), among the posts of
 * ViewpagerList when given.
 */
public class ContentItemViewPagerActivity extends StandardActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the extra the id is -1, which then forms a one-page pager of its own.
        final long contentId = getIntent().getLongExtra("CONTENT_TO_SHOW", -1);
        final Content base = baseContent(contentId);
        @SuppressWarnings("unchecked")
        List<Long> listed = (List<Long>) getIntent().getSerializableExtra("ViewpagerList");
        // A list that does not contain the opened id is ignored. With ids [5, 9, 12] and id 9 the
        // pager has three pages; with id 7 it has one. This also keeps indexOf below from
        // returning -1.
        final List<Long> ids = listed != null && listed.contains(contentId) ? new ArrayList<>(listed) : Collections.singletonList(contentId);
        ViewPager pager = new ViewPager(this);
        // A fixed view id lets the fragment adapter save and restore its pages' state with the
        // activity.
        pager.setId(R.id.pager);
        setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                long id = ids.get(position);
                // The opened id reuses the partial post built from the intent; any other id gets a
                // new post with only its id set.
                Content content = id == contentId ? base : new Content();
                content.PostId = id;
                return ContentItemFragment.newInstance(content);
            }

            @Override
            public int getCount()
            {
                return ids.size();
            }
        });
        // Opens on the chosen post: index 1 for id 9 in [5, 9, 12].
        pager.setCurrentItem(ids.indexOf(contentId));
    }

    private Content baseContent(long contentId)
    {
        // A full post handed over wins; the separate extras are used only without it.
        Content base = (Content) getIntent().getSerializableExtra("BASE_CONTENT_TO_SHOW");
        if (base != null)
            return base;
        base = new Content();
        base.PostId = contentId;
        base.Title = getIntent().getStringExtra("TITLE");
        long published = getIntent().getLongExtra("PublishDate", 0);
        // A missing or zero PublishDate leaves the date null, which the fragment shows as empty.
        base.PublishDate = published > 0 ? new Date(published) : null;
        base.Page = (Page) getIntent().getSerializableExtra("Page");
        return base;
    }
}

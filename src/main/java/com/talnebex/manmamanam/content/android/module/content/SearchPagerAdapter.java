/*
 * Wraps CPagerAdapter with a TabPage that always passes 0 for the icon, so callers give only a
 * fragment, a title and a colour.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belvotix.core.android.widget.CPagerAdapter;

import java.util.List;

/**
 * The search result tabs: titled pages without icons.
 */
public class SearchPagerAdapter extends CPagerAdapter
{
    public static class TabPage extends CPagerAdapter.TabPage
    {
        public TabPage(Fragment fragment, String title, int color)
        {
            super(fragment, title, 0, color);
        }
    }

    public SearchPagerAdapter(FragmentActivity activity, List<TabPage> pages)
    {
        // The pages list is handed straight to the base adapter.
        super(activity, pages);
    }
}

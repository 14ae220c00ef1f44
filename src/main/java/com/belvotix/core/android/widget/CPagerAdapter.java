/*
 * Supplies a fragment pager with pages from a list that is read back to front, so position 0 is
 * the last page in the list. Each TabPage bundles its fragment with the title, icon and colour
 * that a tab strip reads through getTabPage and getAccentColorHighlighted.
 */
package com.belvotix.core.android.widget;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with a title, an icon and a colour each, as a CPagerSlidingTabStrip shows
 * them: the selected tab takes getAccentColorHighlighted, the others their own colour. Right to
 * left: the first page given is the rightmost, that is the last position.
 */
public class CPagerAdapter extends FragmentPagerAdapter
{
    public static class TabPage
    {
        public final Fragment fragment;
        public final String title;
        @DrawableRes
        public final int icon;
        public final int color;

        public TabPage(Fragment fragment, String title, @DrawableRes int icon, int color)
        {
            this.fragment = fragment;
            this.title = title;
            this.icon = icon;
            this.color = color;
        }
    }

    /**
     * The list is kept as given and is read again on every call.
     */
    private final List<? extends TabPage> pages;

    public CPagerAdapter(FragmentActivity activity, List<? extends TabPage> pages)
    {
        super(activity.getSupportFragmentManager());
        this.pages = pages;
    }

    /**
     * Maps a pager position to a list index. With three pages, position 0 reads index 2 and
     * position 2 reads index 0. A position outside 0 to size - 1 throws.
     */
    private TabPage page(int position)
    {
        return pages.get(pages.size() - 1 - position);
    }

    @Override
    public Fragment getItem(int position)
    {
        return page(position).fragment;
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return page(position).title;
    }

    public TabPage getTabPage(int position)
    {
        return page(position);
    }

    /** The colour of the selected tab. */
    protected int getAccentColorHighlighted(int position)
    {
        // By default the selected tab uses the page's own colour; a subclass may return another.
        return page(position).color;
    }
}

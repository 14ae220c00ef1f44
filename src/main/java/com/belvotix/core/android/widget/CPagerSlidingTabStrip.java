/*
 * Builds one text tab per page of a ViewPager's adapter inside a horizontal LinearLayout, and
 * draws an indicator bar and dividers over the tabs. setViewPager must be called first. It
 * registers a listener whose scroll offsets move the indicator and whose selections recolour the
 * tabs, then it builds the tabs and jumps to the last page. notifyDataSetChanged rebuilds every
 * tab from the adapter. updateTabs recolours the tabs and sets their icons when the adapter is a
 * CPagerAdapter.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager in one row (its first child holds one view a tab), with an indicator
 * line under the selected one. Tabs of a CPagerAdapter show their icon over their title, coloured
 * as the adapter says; a tap selects the page and is reported to the OnTabClickListener.
 */
public class CPagerSlidingTabStrip extends HorizontalScrollView
{
    public interface OnTabClickListener
    {
        void onTabClick(int position);
    }

    /**
     * This is the scroll view's only child. Every child added to it is a TextView, and both
     * updateTabs and onDraw cast or count on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint divider = new Paint();
    private ViewPager pager;
    private OnTabClickListener tabClickListener;
    /**
     * Holds a colour resource id; 0 leaves the tab backgrounds untouched.
     */
    private int tabBackground;
    /**
     * The fractional tab index under the indicator, for example 1.5 while halfway from page 1 to
     * page 2. onDraw multiplies it by the tab width.
     */
    private float selection;

    public CPagerSlidingTabStrip(Context context)
    {
        this(context, null);
    }

    public CPagerSlidingTabStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the whole width. Turning off
        // will-not-draw is needed for onDraw to run on this container.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(Color.WHITE);
        divider.setColor(Color.TRANSPARENT);
    }

    public void setViewPager(ViewPager pager)
    {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Updated on every scroll frame, so the indicator slides with the finger instead
                // of jumping on selection.
                selection = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position)
            {
                updateTabs();
            }
        });
        // The tabs are built before the jump, so the selection it causes recolours tabs that
        // already exist.
        notifyDataSetChanged();
        // right to left: the first page, at the last position, is where the pager starts
        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0)
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
    }

    public void setOnTabClickListener(OnTabClickListener listener)
    {
        tabClickListener = listener;
    }

    public void setIndicatorColorResource(int colorRes)
    {
        indicator.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setDividerColor(int color)
    {
        divider.setColor(color);
        invalidate();
    }

    /** A colour resource behind every tab. */
    public void setTabBackground(int colorRes)
    {
        tabBackground = colorRes;
        updateTabs();
    }

    public void notifyDataSetChanged()
    {
        tabsContainer.removeAllViews();
        // Must follow setViewPager, because pager is read here without a null check.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            // Copied into a final variable for the click listener, so each tab selects its own
            // position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pager.setCurrentItem(position);
                    if (tabClickListener != null)
                        tabClickListener.onTabClick(position);
                }
            });
            // Zero width with weight 1 splits the row into equal parts, which matches the equal
            // tabWidth that onDraw assumes.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Puts the indicator on the current page before any scroll event arrives.
        selection = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs()
    {
        // pager may still be null if setTabBackground is called before setViewPager. In that case
        // there are no tabs yet, so the loop does nothing.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
        {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (tabBackground != 0)
                tab.setBackgroundColor(ContextCompat.getColor(getContext(), tabBackground));
            int color = Color.WHITE;
            if (adapter instanceof CPagerAdapter)
            {
                CPagerAdapter pages = (CPagerAdapter) adapter;
                // The current page gets the accent colour and the others get their own colour.
                // Without a CPagerAdapter, every tab stays white.
                color = i == pager.getCurrentItem() ? pages.getAccentColorHighlighted(i) : pages.getTabPage(i).color;
                if (pages.getTabPage(i).icon != 0)
                {
                    // mutate gives this tab its own drawable state, so the colour filter does not
                    // tint other uses of the same resource.
                    Drawable icon = ContextCompat.getDrawable(getContext(), pages.getTabPage(i).icon).mutate();
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }
            }
            tab.setTextColor(color);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0)
            return;
        // For example, 3 tabs over 900 px are 300 px each, so a selection of 1.5 draws the bar
        // from 450 to 750, 3 dp high at the bottom edge.
        float tabWidth = (float) tabsContainer.getWidth() / count;
        float height = getHeight(), line = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(selection * tabWidth, height - line, (selection + 1) * tabWidth, height, indicator);
        // Dividers sit between tabs on the middle half of the height. With the default transparent
        // paint they do not show.
        for (int i = 1; i < count; i++)
            canvas.drawLine(i * tabWidth, height / 4, i * tabWidth, height * 3 / 4, divider);
    }
}

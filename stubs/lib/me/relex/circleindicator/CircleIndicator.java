/*
 * Stand-in for me.relex CircleIndicator: the served artifact has no setRecyclerView, which the app
 * calls, so this one is written from its callers. One dot a page of a RecyclerView pager, the
 * current page's dot in its own drawable.
 */
package me.relex.circleindicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout
{
    private int dotWidth = 10, dotHeight = 10, dotMargin = 10;
    private int animatorRes, selectedRes, unselectedRes;
    private RecyclerView recyclerView;
    private int current = -1;

    private final RecyclerView.OnScrollListener scrolled = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy)
        {
            if (view.getLayoutManager() instanceof LinearLayoutManager)
                select(((LinearLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
    };

    public CircleIndicator(Context context)
    {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * animatorReverseResId is ignored here, whereas the library plays the reverse animator on the
     * dot that loses the selection.
     */
    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin, int animatorResId,
                                   int animatorReverseResId, int indicatorBackgroundResId, int indicatorUnselectedBackgroundResId)
    {
        dotWidth = indicatorWidth;
        dotHeight = indicatorHeight;
        dotMargin = indicatorMargin;
        animatorRes = animatorResId;
        selectedRes = indicatorBackgroundResId;
        unselectedRes = indicatorUnselectedBackgroundResId;
    }

    public void setRecyclerView(RecyclerView view)
    {
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrolled);
        recyclerView = view;
        view.addOnScrollListener(scrolled);
        removeAllViews();
        int count = view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
        for (int i = 0; i < count; i++)
        {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotWidth, dotHeight);
            params.leftMargin = params.rightMargin = dotMargin;
            addView(dot, params);
        }
        current = -1;
        select(0);
    }

    private void select(int position)
    {
        if (position < 0 || position >= getChildCount() || position == current)
            return;
        current = position;
        for (int i = 0; i < getChildCount(); i++)
        {
            View dot = getChildAt(i);
            dot.setBackgroundResource(i == position ? selectedRes : unselectedRes);
            dot.setAlpha(i == position ? 1f : 0.5f);
        }
        if (animatorRes != 0)
        {
            Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorRes);
            animator.setTarget(getChildAt(position));
            animator.start();
        }
    }
}

/*
 * Draws the theme's list divider after only the items whose adapter positions are listed.
 * getItemOffsets reserves the divider's intrinsic size below those items, or to their right, and
 * onDraw paints the divider into that space. Any orientation other than vertical is treated as
 * horizontal.
 */
package com.talnebex.dootak.content.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider (the theme's list divider) drawn after the items at the given positions only.
 */
public class CDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final Drawable divider;
    private final int orientation;
    private final int[] positions;

    public CDividerItemDecoration(Context context, int orientation, int[] positions)
    {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        // The array is recycled as soon as the drawable has been read, as TypedArray requires.
        attributes.recycle();
        this.orientation = orientation;
        this.positions = positions;
    }

    /**
     * Scans positions linearly, so duplicates make no difference. A view with no adapter position
     * (-1) matches only if -1 is in the list.
     */
    private boolean after(int position)
    {
        for (int p : positions)
            if (p == position)
                return true;
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // When the theme has no divider, nothing is reserved and the item's offsets stay at zero.
        if (divider == null || !after(parent.getChildAdapterPosition(view)))
            return;
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        if (divider == null)
            return;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if (!after(parent.getChildAdapterPosition(child)))
                continue;
            if (orientation == LinearLayoutManager.VERTICAL)
            {
                // The divider starts at the child's bottom edge, inside the gap that
                // getItemOffsets left, and spans the parent's width between its paddings.
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            }
            else
            {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}

/*
 * Lays chip text views out in rows that start at the right edge and wrap to a new row when the
 * next chip does not fit the width. onMeasure and onLayout walk the children with the same wrap
 * rule, so the height that is measured matches the rows that are placed.
 */
package com.belvotix.core.android.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out in rows that wrap, right to left, each a rounded chip.
 */
public class TagView extends ViewGroup
{
    /**
     * Spacing between chips and between rows, in pixels: 6 dp scaled by the screen density, e.g.
     * 18 px at density 3. It also sets each chip's padding and corner radius.
     */
    private final int gap;

    public TagView(Context context)
    {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gap = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void addTag(Tag tag)
    {
        TextView chip = new TextView(getContext());
        chip.setText(tag.text);
        chip.setTextColor(tag.tagTextColor);
        // Horizontal padding is twice the gap and vertical padding is half of it, e.g. 36 and 9 px
        // at a gap of 18.
        chip.setPadding(gap * 2, gap / 2, gap * 2, gap / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(gap * 2);
        chip.setBackground(background);
        addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A new row starts only when the current row already holds a chip, so a chip wider
            // than the view sits alone on its own row.
            if (x > 0 && x + child.getMeasuredWidth() > width)
            {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is always the size the parent offers. The height is the last row's top plus
        // its tallest chip, clamped by the height spec.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > width)
            {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // Positions are counted from the right: with width 300, chip width 100 and gap 18, the
            // first chip spans 200 to 300 and the next chip ends at 182.
            child.layout(width - x - w, y, width - x, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

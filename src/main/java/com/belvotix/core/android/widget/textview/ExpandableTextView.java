/*
 * Limits a text view to four lines, and each tap switches between that limit and no limit.
 */
package com.belvotix.core.android.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text view that shows its first lines and opens to the whole text, and closes again, when
 * tapped.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener
{
    private static final int COLLAPSED_LINES = 4;
    private boolean expanded;

    public ExpandableTextView(Context context)
    {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        // The view is its own click listener, so a later setOnClickListener replaces it and stops
        // the toggling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}

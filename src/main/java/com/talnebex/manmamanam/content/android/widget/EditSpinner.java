/*
 * An auto-complete field used as an editable spinner. Typing never filters or opens suggestions;
 * only a finished tap opens the full list. The flag set by enableDropDown and disableDropDown
 * decides whether taps do so.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * A text field that also offers its adapter's values in a drop-down, opened by a tap while
 * enabled.
 */
public class EditSpinner extends AutoCompleteTextView
{
    private boolean dropDownEnabled = true;

    public EditSpinner(Context context)
    {
        this(context, null);
    }

    public EditSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // With the threshold at the largest int, no typed text is ever long enough to open the
        // suggestion list.
        setThreshold(Integer.MAX_VALUE);
    }

    public void enableDropDown()
    {
        dropDownEnabled = true;
    }

    public void disableDropDown()
    {
        dropDownEnabled = false;
        dismissDropDown();
        // Clears every compound drawable, not just the end one. enableDropDown does not restore
        // it, so setDropDownDrawable must be called again.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /** The drop-down mark at the field's end. */
    public void setDropDownDrawable(Drawable drawable)
    {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The list opens only when the finger lifts, and only with a non-empty adapter. super
        // still handles the event, so the cursor and keyboard behave as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && dropDownEnabled && getAdapter() != null && getAdapter().getCount() > 0)
            showDropDown();
        return super.onTouchEvent(event);
    }
}

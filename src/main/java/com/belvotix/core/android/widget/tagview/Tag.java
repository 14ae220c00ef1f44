/*
 * Holds one tag's text and its background and text colours, which TagView.addTag reads once when
 * it builds that tag's chip.
 */
package com.belvotix.core.android.widget.tagview;

import android.graphics.Color;

/**
 * One tag of a TagView: its text and colours.
 */
public class Tag
{
    public String text;
    public int layoutColor = Color.parseColor("#EEEEEE");
    public int tagTextColor = Color.parseColor("#424242");

    public Tag(String text)
    {
        this.text = text;
    }
}

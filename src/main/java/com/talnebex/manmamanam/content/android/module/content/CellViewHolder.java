/*
 * Holds the views of a post row as public fields for the list adapter to fill. The constructor
 * sets none of them, so each must be assigned before binding reads it.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telerik.widget.list.ListViewHolder;

/**
 * The views of a post's row: its date, page, title, image and the video/audio mark.
 */
public abstract class CellViewHolder extends ListViewHolder
{
    public TextView contentDate;
    public TextView supplierName;
    public TextView contentTitle;
    public ImageView featuredMedia;
    public View contentTypeLayout;
    public ImageView imgVideo;
    public ImageView imgAudio;

    public CellViewHolder(View itemView)
    {
        super(itemView);
    }
}

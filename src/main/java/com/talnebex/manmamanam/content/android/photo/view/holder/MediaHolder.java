/*
 * Base for list item holders that show one MediaWrapper; each subclass builds its own views and
 * fills them in bind.
 */
package com.talnebex.manmamanam.content.android.photo.view.holder;

import android.view.View;

import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.telerik.widget.list.ListViewHolder;

public abstract class MediaHolder extends ListViewHolder
{
    public MediaHolder(View itemView)
    {
        super(itemView);
    }

    public abstract void bind(MediaWrapper media);
}

/*
 * Stand-in for Telerik's ListViewHolder (UI for Android), which no registry serves: the view holder
 * of a RadListView's adapter.
 */
package com.telerik.widget.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListViewHolder extends RecyclerView.ViewHolder
{
    public ListViewHolder(View itemView)
    {
        super(itemView);
    }
}

/*
 * Stand-in for Telerik's ListViewDataSourceAdapter (UI for Android), which no registry serves: an
 * adapter whose items are bound by onCreateItemViewHolder and onBindItemViewHolder, with group
 * headers by the group holders when items are grouped (they are not, unless a subclass groups).
 */
package com.telerik.widget.list;

import android.view.ViewGroup;

import java.util.List;

public abstract class ListViewDataSourceAdapter extends ListViewAdapter
{
    public ListViewDataSourceAdapter(List items)
    {
        super(items);
    }

    public abstract ListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(ListViewHolder holder, Object item);

    public ListViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType)
    {
        return onCreateItemViewHolder(parent, viewType);
    }

    public void onBindGroupViewHolder(ListViewHolder holder, Object group)
    {
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        onBindItemViewHolder(holder, getItem(position));
    }
}

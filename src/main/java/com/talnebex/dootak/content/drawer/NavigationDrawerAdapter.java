/*
 * Lists navigation drawer entries through the shared CRecyclerViewAdapter base, using
 * NavigationDrawerItemViewHolder rows that are built in code rather than inflated from a layout.
 */
package com.talnebex.dootak.content.drawer;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;

import java.util.List;

public class NavigationDrawerAdapter extends CRecyclerViewAdapter<NavigationDrawerItem> {

    public NavigationDrawerAdapter(List<NavigationDrawerItem> items) {
        super(items);
    }

    @Override
    public CViewHolder<NavigationDrawerItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        NavigationDrawerItemViewHolder viewHolder = NavigationDrawerItemViewHolder.create(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CViewHolder<NavigationDrawerItem> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base class binding, then fills the row with the item at this position.
        holder.bind(getItem(position));
    }
}

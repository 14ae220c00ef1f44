/*
 * Shows a section of Hierarchy entries as a horizontal strip of text links. create builds the
 * RecyclerView with its own adapter over an empty list and a horizontal layout manager, and the
 * holder only wraps it. bind then hands that adapter and the section to notifyChangesIfNeeded.
 * Each entry is a nested Item whose root view is the text itself and whose click posts the entry's
 * Action, bundle and Elements to CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Hierarchy;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SimpleListItem;

import java.util.ArrayList;
import java.util.List;

public class HierarchyListSectionViewHolder extends ListSectionViewHolder<Hierarchy>
{
    private CRecyclerView listView;

    public HierarchyListSectionViewHolder(View itemView)
    {
        super(itemView);
        // Unlike the grid holder, the constructor only casts, so it relies on create having set
        // the adapter and layout manager.
        listView = (CRecyclerView) itemView;
    }

    public static HierarchyListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        List<SimpleListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SimpleListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);
        CRecyclerView listView = new CRecyclerView(context);

        // Horizontal and not reversed; any right-to-left placement comes from
        // PageCategoryAdapter's manager.
        LinearLayoutManager layoutManager = new PageCategoryAdapter.RtlLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);


        listView.setLayoutManager(layoutManager);

        listView.setAdapter(listAdapter);
        // Full width, and only as tall as its content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        return new HierarchyListSectionViewHolder(listView);
    }

    @Override
    public void bind(ListSection<Hierarchy> section)
    {
        super.bind(section);
        // Fetches the adapter from the view and passes it on, where the grid holder passes the
        // view itself.
        SingleSectionListAdapter adapter = (SingleSectionListAdapter) listView.getAdapter();
        notifyChangesIfNeeded(adapter, section);
    }

    public static class Item extends ListSectionViewHolder.SimpleLinkItem<Hierarchy>
    {
        public TextView title;

        public Item(android.view.View itemView)
        {
            super(itemView);
        }

        public static HierarchyListSectionViewHolder.Item create(ViewGroup parent)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            android.view.View v = inflater.inflate(R.layout.ls_vh_hierarchy, parent, false);
            HierarchyListSectionViewHolder.Item item = new HierarchyListSectionViewHolder.Item(v);
            return item;
        }

        @Override
        public void bind(final Hierarchy item)
        {
            // Binds only when needBind accepts the item. The root inflated from ls_vh_hierarchy is
            // cast straight to TextView, so that layout's root must be a TextView.
            if(needBind(item))
            {
                super.bind(item);
                ((TextView)itemView).setText(item.Title);
                itemView.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(android.view.View v)
                    {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle, item.Elements);
                    }
                }
                );
            }
        }

        /**
         * Returning false reports the menu click as not handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return false;
        }
    }
}

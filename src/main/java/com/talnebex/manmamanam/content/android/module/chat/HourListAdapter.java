/*
 * Adapts a list of HourTimeTable items to Telerik list rows, one TimeTableHourViewHolder each.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.view.ViewGroup;

import com.talnebex.manmamanam.content.common.entity.HourTimeTable;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

/**
 * The open hours of one day, a row each.
 */
public class HourListAdapter extends ListViewAdapter
{
    public HourListAdapter(List<HourTimeTable> items)
    {
        super(items);
    }

    /**
     * The view type is passed through unchanged to TimeTableHourViewHolder.create.
     */
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return TimeTableHourViewHolder.create(parent, viewType);
    }

    /**
     * Every item must be an HourTimeTable and every holder one made by onCreateViewHolder, or the
     * casts throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        ((TimeTableHourViewHolder) holder).bind((HourTimeTable) getItem(position));
    }
}

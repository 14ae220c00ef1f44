/*
 * Adapts SelectableMedia items for the media grid: MediaViewHolder builds each cell, and every
 * cell gets a view type that encodes single or multiple selection.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;

import java.util.List;

public class MediaAdapter extends CRecyclerViewAdapter<SelectableMedia> {

    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 1 << 1;
    public static final int MODE_SINGLE = 1 << 4;
    public static final int MODE_MULTIPLE = 1 << 5;

    /**
     * Bit flags; the constructor sets exactly one of MODE_SINGLE (16) or MODE_MULTIPLE (32).
     */
    private int mode = 0;

    /**
     * Create a new adapter.
     *
     * @param items list of items which will act as the data source.
     */
    public MediaAdapter(List<SelectableMedia> items, MediaPicker.Info mediaPickerInfo) {
        super(items);
        if (mediaPickerInfo.isSingleMode())
            mode |= MODE_SINGLE;
        else
            mode |= MODE_MULTIPLE;
    }

    @Override
    public CViewHolder<SelectableMedia> onCreateViewHolder(ViewGroup parent, int viewType) {
        return MediaViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CViewHolder<SelectableMedia> holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so MediaViewHolder.create receives viewType 16 or
        // 32 for all cells.
        return mode;
    }
}

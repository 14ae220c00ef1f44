/*
 * Adapts a list of MediaAlbumEntity albums into grid cells: AlbumViewHolder.create builds each
 * cell, and binding runs the base class step first, then hands the album at that position to the
 * holder's bind.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;

import java.util.List;

public class AlbumAdapter extends CRecyclerViewAdapter<MediaAlbumEntity> {

    public AlbumAdapter(List<MediaAlbumEntity> items) {
        super(items);
    }

    @Override
    public CViewHolder<MediaAlbumEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return AlbumViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CViewHolder<MediaAlbumEntity> holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }
}

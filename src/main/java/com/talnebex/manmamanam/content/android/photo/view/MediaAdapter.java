/*
 * Adapts a list of MediaWrapper to list holders, picking the holder from each item's media Type
 * and passing one shared PhotoActionListener into every holder it creates.
 */
package com.talnebex.manmamanam.content.android.photo.view;

import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.photo.view.holder.ImageHolder;
import com.talnebex.manmamanam.content.android.photo.view.holder.MediaHolder;
import com.talnebex.manmamanam.content.android.photoview.PhotoViewer;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class MediaAdapter extends ListViewAdapter {
    private PhotoViewer.PhotoActionListener photoActionListener;

    public MediaAdapter(List<MediaWrapper> items, PhotoViewer.PhotoActionListener photoActionListener) {
        super(items);
        this.photoActionListener = photoActionListener;
    }

    @Override
    public void onBindViewHolder(ListViewHolder viewHolder, int position) {
        // The cast relies on every holder made by onCreateViewHolder being a MediaHolder.
        MediaHolder holder = ((MediaHolder) viewHolder);
        holder.bind(getItem(position));
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 is handled: an item whose media.Type is 1 gets an ImageHolder, while
        // Type 2, for example, reaches the throw below.
        switch (viewType) {
            case 1:
                return ImageHolder.create(parent, photoActionListener);
        }
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public int getItemViewType(int position) {
        MediaWrapper wrapper = getItem(position);
        // The raw Type value serves as the view type; an item with null media fails here.
        return wrapper.media.Type;
    }

    @Override
    public MediaWrapper getItem(int position) {
        // The list given to the constructor must hold only MediaWrapper items, or this cast fails.
        return (MediaWrapper) super.getItem(position);
    }
}

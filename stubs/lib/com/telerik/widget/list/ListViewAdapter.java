/*
 * Stand-in for Telerik's ListViewAdapter (UI for Android), which no registry serves: a
 * RecyclerView adapter over a list of items that it changes and notifies in one step, and that
 * tells its load-on-demand and refresh behaviours when loading has finished.
 */
package com.telerik.widget.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewHolder>
{
    private List items;
    final List<Runnable> loadingListeners = new ArrayList<>();

    public ListViewAdapter(List items)
    {
        this.items = items != null ? items : new ArrayList();
    }

    public List getItems()
    {
        return items;
    }

    public void setItems(List items)
    {
        this.items = items != null ? items : new ArrayList();
        notifyDataSetChanged();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public int getPosition(Object item)
    {
        return items.indexOf(item);
    }

    /** An item's id: its position unless a subclass names items otherwise. */
    public long getItemId(Object item)
    {
        return items.indexOf(item);
    }

    /** The item of that id, or null. */
    public Object getItem(long id)
    {
        int position = getPosition(id);
        return position < 0 ? null : items.get(position);
    }

    public int getPosition(long id)
    {
        for (int i = 0; i < items.size(); i++)
            if (getItemId(items.get(i)) == id)
                return i;
        return -1;
    }

    @SuppressWarnings("unchecked")
    public void add(Object item)
    {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public void add(int index, Object item)
    {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public boolean remove(Object item)
    {
        int index = items.indexOf(item);
        if (index < 0)
            return false;
        items.remove(index);
        notifyItemRemoved(index);
        return true;
    }

    public Object remove(int index)
    {
        Object item = items.remove(index);
        notifyItemRemoved(index);
        return item;
    }

    /** Ends a load on demand, so that the next one may start. */
    public void notifyLoadingFinished()
    {
        for (Runnable listener : new ArrayList<>(loadingListeners))
            listener.run();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ListViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        if (holder.itemView instanceof TextView)
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position)));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}

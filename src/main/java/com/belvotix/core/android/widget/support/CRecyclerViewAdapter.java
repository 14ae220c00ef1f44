/*
 * An adapter that keeps a caller-supplied list and serves item counts and lookups from it. On each
 * bind, it hands its current click listener to the holder. Replacing the list through setItems
 * stores the new reference and asks the view to rebind every row.
 */
package com.belvotix.core.android.widget.support;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class CRecyclerViewAdapter<T> extends RecyclerView.Adapter<CViewHolder<T>> {
    private List<T> items;
    private OnItemClickListener onItemClickListener;

    public CRecyclerViewAdapter(List<T> items) {
        setItems(items);
    }

    @Override
    public CViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        CViewHolder<T> vh= null;
        return vh;
    }

    @Override
    public void onBindViewHolder(CViewHolder<T> holder, int position) {
        // The listener is reattached on every bind, so holders reused for other positions pick up
        // whatever listener was set last.
        holder.setClickActionListener(onItemClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by this point; a null list throws here.
        return getItems().size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position){
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
        // notifyDataSetChanged computes no difference between the lists, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }
}

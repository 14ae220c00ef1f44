/*
 * Feeds a list of address wrappers to the list view. It creates one address row holder per item
 * and hands each bind the item, its index and the single listener given at construction.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.view.ViewGroup;

import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class AddressListAdapter extends ListViewAdapter
{
    private SelectAddressListener selectAddressListener;

    public AddressListAdapter(List<SelectAddressFragment.AddressWrapper> addresses,
                              SelectAddressListener selectAddressListener)
    {
        super(addresses);
        this.selectAddressListener = selectAddressListener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType)
    {
        return AddressItemViewHolder.create(viewGroup);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder returns only this holder type.
        AddressItemViewHolder viewHolder = (AddressItemViewHolder) holder;
        viewHolder.bind(getItem(position), position, selectAddressListener);
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public SelectAddressFragment.AddressWrapper getItem(int position)
    {
        return (SelectAddressFragment.AddressWrapper) super.getItem(position);
    }

    /**
     * Each callback receives only the row position that was passed to bind, so the implementer
     * must map it back to its own address list.
     */
    public interface SelectAddressListener
    {
        void onSelectAddress(int position);

        void onEditAddress(int position);

        void onRemoveAddress(int position);
    }
}

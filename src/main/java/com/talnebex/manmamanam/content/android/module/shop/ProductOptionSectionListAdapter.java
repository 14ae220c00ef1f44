/*
 * Top-level adapter listing a product's option sections, each shown as a holder with its own
 * nested list of choices. A section's position in this list becomes its section number. The single
 * listener given here is passed to every section, so choice taps from all sections arrive at one
 * callback.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.view.ViewGroup;

import com.talnebex.manmamanam.content.common.entity.OptionSection;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class ProductOptionSectionListAdapter extends ListViewAdapter
{
    private ProductOptionSectionSelectListener productOptionSectionSelectListener;

    public ProductOptionSectionListAdapter(List<OptionSection> optionSections,
                                           ProductOptionSectionSelectListener productOptionSectionSelectListener)
    {
        super(optionSections);
        this.productOptionSectionSelectListener = productOptionSectionSelectListener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType)
    {
        return ProductOptionSectionViewHolder.create(viewGroup);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        // The cast is valid because onCreateViewHolder builds only this holder type.
        ProductOptionSectionViewHolder viewHolder = (ProductOptionSectionViewHolder) holder;
        viewHolder.bind(getItem(position), position, productOptionSectionSelectListener);
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public OptionSection getItem(int position)
    {
        return (OptionSection) super.getItem(position);
    }
}

/*
 * Adapter for the horizontal row of choices inside one option section. Each bind gives the holder
 * the component, the section index, the listener and the row position. With that pair of indexes,
 * one shared listener can tell which section and which choice was tapped.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.view.ViewGroup;

import com.talnebex.manmamanam.content.common.entity.OptionSection;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class ProductOptionSectionComponentListAdapter extends ListViewAdapter
{
    /**
     * This stays -1 until setProductOptionSectionSelectListener is called. Rows bound before then
     * carry -1, and while no listener is set, their clicks are not reported.
     */
    private int sectionNumber = -1;
    private ProductOptionSectionSelectListener productOptionSectionSelectListener;

    public ProductOptionSectionComponentListAdapter(List<OptionSection.Component> componentList)
    {
        super(componentList);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType)
    {
        return ProductOptionSectionComponentViewHolder.create(viewGroup, itemType);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        ProductOptionSectionComponentViewHolder viewHolder = (ProductOptionSectionComponentViewHolder) holder;
        viewHolder.bind(getItem(position), sectionNumber, productOptionSectionSelectListener, position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public OptionSection.Component getItem(int position)
    {
        return (OptionSection.Component) super.getItem(position);
    }

    /**
     * The listener and section number are stored together because the holder needs both to
     * identify a choice. Rows bound after this call pick up the new values, while rows already on
     * screen keep the old ones until they are rebound.
     */
    public void setProductOptionSectionSelectListener(int sectionNumber, ProductOptionSectionSelectListener productOptionSectionSelectListener)
    {
        this.productOptionSectionSelectListener = productOptionSectionSelectListener;
        this.sectionNumber = sectionNumber;
    }
}

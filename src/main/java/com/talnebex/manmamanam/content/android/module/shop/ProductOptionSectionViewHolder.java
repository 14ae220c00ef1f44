/*
 * Holder for one option section: a title, a description and a nested horizontal list of that
 * section's choices. The constructor sets up the nested list once, with a horizontal layout
 * manager, change animations turned off and an empty component adapter. Bind then swaps the
 * section's components into that adapter and passes down the section number and listener, which
 * the component rows report back on click.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.entity.OptionSection;
import com.telerik.widget.list.ListViewHolder;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionSectionViewHolder extends ListViewHolder
{
    private RadListView componentList;
    private TextView componentTitle;
    private TextView componentDesc;

    public ProductOptionSectionViewHolder(View itemView)
    {
        super(itemView);

        componentList = (RadListView) itemView.findViewById(R.id.componentList);
        componentTitle = (TextView) itemView.findViewById(R.id.componentTitle);
        componentDesc = (TextView) itemView.findViewById(R.id.componentDesc);
        // The layout manager is created once per holder, because a recycled holder keeps its
        // nested list and only the data in it changes.
        LinearLayoutManager layoutManager = new PageCategoryAdapter.RtlLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        componentList.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = componentList.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when they are rebound as
        // changed, for example after a selection.
        if (itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // The list starts empty so that the first bind compares against a real list. This adapter
        // instance lives as long as the holder does.
        List<OptionSection.Component> items = new ArrayList<>();
        ProductOptionSectionComponentListAdapter listAdapter = new ProductOptionSectionComponentListAdapter(items);
        componentList.setAdapter(listAdapter);
    }

    public static ProductOptionSectionViewHolder create(ViewGroup parent)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.select_product_specs_item, parent, false);
        return new ProductOptionSectionViewHolder(view);
    }

    public void bind(OptionSection optionSection, int sectionNumber, ProductOptionSectionSelectListener productOptionSectionSelectListener)
    {
        componentTitle.setText(optionSection.Title);
        componentDesc.setText(optionSection.Description);

        ProductOptionSectionComponentListAdapter adapter = (ProductOptionSectionComponentListAdapter) componentList.getAdapter();
        // Items and listener are replaced only when the section has components that differ from
        // the current list by equals. A null component list leaves the adapter's previous items
        // and listener in place.
        if (optionSection.Components != null && !adapter.getItems().equals(optionSection.Components))
        {
            adapter.setItems(optionSection.Components);
            adapter.setProductOptionSectionSelectListener(sectionNumber, productOptionSectionSelectListener);
        }
        // This runs on every bind so the rows redraw their selection state even when the item list
        // itself was kept.
        adapter.notifyDataSetChanged();
    }
}

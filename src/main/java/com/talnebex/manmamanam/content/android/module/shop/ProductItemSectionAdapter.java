/*
 * Maps each section of the product detail screen to a holder by its view type. getItemViewType
 * asks a product section for its own type and otherwise falls back to the base adapter.
 * onCreateViewHolder then turns the six codes -1024 through -1019 into media, title, link,
 * description, rating and specifications holders, and passes any other code to the base adapter.
 * Binding is left entirely to the base class.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.list.MultiSectionListAdapter;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemDescriptionSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemMediaListViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemRatingSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemSimpleLinkSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemSpecificationsSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemTitleSectionViewHolder;
import com.talnebex.manmamanam.content.android.widget.productList.ProductListSection;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.List;

public class ProductItemSectionAdapter extends MultiSectionListAdapter
{
    public ProductItemSectionAdapter(List<ListSection> items)
    {
        super(items);
    }

    @Override
    public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ListSectionViewHolder viewHolder;

        // These codes must match what ProductListSection.getType returns for each kind of section.
        // For example, a section of type -1021 gets a description holder, while -1018 would go to
        // the base adapter.
        switch (viewType)
        {
            case -1024:
                viewHolder = ProductItemMediaListViewHolder.create(parent, viewType);
                break;
            case -1023:
                viewHolder = ProductItemTitleSectionViewHolder.create(parent, viewType);
                break;
            case -1022:
                viewHolder = ProductItemSimpleLinkSectionViewHolder.create(parent, viewType);
                break;
            case -1021:
                viewHolder = ProductItemDescriptionSectionViewHolder.create(parent, viewType);
                break;
            case -1020:
                viewHolder = ProductItemRatingSectionViewHolder.create(parent, viewType);
                break;
            case -1019:
                viewHolder = ProductItemSpecificationsSectionViewHolder.create(parent, viewType);
                break;
            default:
                // The cast assumes the base adapter also returns a ListSectionViewHolder for the
                // types it handles.
                viewHolder = (ListSectionViewHolder) super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CViewHolder viewHolder, int position)
    {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemViewType(int position)
    {
        ListSection item = (ListSection) getItem(position);
        // Sections that are not product sections keep the base adapter's type, so one list can mix
        // both kinds.
        return item instanceof ProductListSection ? ((ProductListSection) item).getType() : super.getItemViewType(position);
    }
}

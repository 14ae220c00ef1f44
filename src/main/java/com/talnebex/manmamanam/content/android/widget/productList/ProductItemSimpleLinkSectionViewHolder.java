/*
 * Shows a simple link row and makes the whole row clickable. bind first runs the base binding,
 * then sets a listener that reads the section's linkType on each tap. Only
 * TYPE_LINK_FULL_DESCRIPTION does anything: it broadcasts openWebViewLink with a fixed web address
 * through CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class ProductItemSimpleLinkSectionViewHolder extends ListSectionViewHolder<BannerListItem> {
    public ProductItemSimpleLinkSectionViewHolder(View itemView) {
        super(itemView);

    }

    public static ProductItemSimpleLinkSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_simple_link, parent, false);
        return new ProductItemSimpleLinkSectionViewHolder((itemView));

    }

    @Override
    public void bind(ListSection<BannerListItem> section) {
        super.bind(section);

        // The cast is unchecked, so this holder must be bound to a ProductItemSimpleLinkSection.
        final ProductItemSimpleLinkSection productItemSimpleLinkSection = (ProductItemSimpleLinkSection)section;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other linkType, a tap has no effect.
                if(productItemSimpleLinkSection.linkType == ProductItemSimpleLinkSection.TYPE_LINK_FULL_DESCRIPTION)
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.openWebViewLink,"http://www.storefront.example");
            }
        });
    }
}

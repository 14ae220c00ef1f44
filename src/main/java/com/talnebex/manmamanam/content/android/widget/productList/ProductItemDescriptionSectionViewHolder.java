/*
 * Shows a product description section: create inflates the description box layout and wraps it,
 * the constructor finds the expandable text view once, and bind copies the section's description
 * into it. bind casts the section without checking, so it must be given a
 * ProductItemDescriptionListSection.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.textview.ExpandableTextView;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class ProductItemDescriptionSectionViewHolder extends ListSectionViewHolder {

    private ExpandableTextView descriptionView;

    public ProductItemDescriptionSectionViewHolder(View itemView) {
        super(itemView);
        // Looked up once here, so each rebind only has to set the text.
        descriptionView = (ExpandableTextView)itemView.findViewById(R.id.txtDesc);
    }

    public static ProductItemDescriptionSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_description_box, parent, false);
        return new ProductItemDescriptionSectionViewHolder(itemView);
    }

    @Override
    public void bind(ListSection section) {
        descriptionView.setText(((ProductItemDescriptionListSection)section).description);
    }
}

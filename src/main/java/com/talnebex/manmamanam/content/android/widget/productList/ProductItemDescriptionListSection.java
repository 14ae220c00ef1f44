/*
 * Holds the plain description text for one product page section and reports the item-description
 * type, so the section gets its own row.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

public class ProductItemDescriptionListSection extends ProductListSection {

    public String description;

    @Override
    public int getType() {
        return TYPE_ITEM_DESCRIPTION;
    }

    public ProductItemDescriptionListSection(String description){
        this.description = description;
    }
}

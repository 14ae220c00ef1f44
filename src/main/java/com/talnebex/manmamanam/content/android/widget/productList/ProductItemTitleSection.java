/*
 * Carries what the title row shows: the main and English titles, the price, and whether the
 * product is liked. The view holder reads the price fields directly, so price must not be null.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import com.talnebex.manmamanam.content.common.entity.Price;

public class ProductItemTitleSection extends ProductListSection {

    public String title;

    public String englishTitle;

    public Price price;

    public boolean isLiked;

    @Override
    public int getType() {
        return TYPE_ITEM_TITLE;
    }

    public ProductItemTitleSection(String title, String englishTitle, Price price, boolean isLiked) {
        this.title = title;
        this.englishTitle = englishTitle;
        this.price = price;
        this.isLiked = isLiked;
    }
}

/*
 * Wraps a product's reviews data so the rating row can show the rate summary, the review count and
 * the individual reviews.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import com.talnebex.manmamanam.content.common.entity.Product;

public class ProductItemRatingSection extends ProductListSection {

    public Product.Reviews reviews;

    @Override
    public int getType() {
        return TYPE_ITEM_RATING;
    }

    public ProductItemRatingSection(Product.Reviews reviews){
        this.reviews = reviews;
    }
}

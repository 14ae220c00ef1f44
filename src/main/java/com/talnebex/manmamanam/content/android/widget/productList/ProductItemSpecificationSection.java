/*
 * Carries a product's specification entries for the specification row; the view holder iterates
 * the list directly, so it must not be null.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import com.talnebex.manmamanam.content.common.entity.Product;

import java.util.List;

public class ProductItemSpecificationSection extends ProductListSection {

    public List<Product.Specification> specification;

    @Override
    public int getType() {
        return TYPE_ITEM_SPECIFICATION;
    }

    public ProductItemSpecificationSection(List<Product.Specification> specification){
        this.specification = specification;
    }
}

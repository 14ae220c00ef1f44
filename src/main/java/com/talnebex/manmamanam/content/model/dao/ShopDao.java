/*
 * Declares shop calls for product details and specs, showcase and related sections, keyed bundles,
 * likes, a user product feed, and invoice creation.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;

import java.util.List;

public interface ShopDao {
    List<Product.Specification> getProductSpecs(long productId);

    List<ListSection> getShowcase();

    Product getProduct(long productId);

    /**
     * Returns a boxed Boolean, which can be null; unboxing a null into a boolean throws
     * NullPointerException.
     */
    Boolean likeProduct(long productId);
    Boolean unLikeProduct(long productId);

    List<Product> getProductFeedForUser(long userId);

    PaymentMethodOptions createProductInvoice(long productId);

    SectionBundle getBundle(String key);

    List<ListSection> getProductRelatedSections(long productId);
}

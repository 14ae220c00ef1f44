/*
 * Fetches shop data from the server over HTTP and turns each reply into the shop entities the
 * ShopDao contract returns. Every method follows the same path: the query builder from
 * serverManager builds an HttpRequest, serverManager.getResponse sends it, and the body string
 * goes to the inherited deserializeJson. The result is typed as one of the nested response
 * classes, or as a response class borrowed from RemoteAcademyDaoImpl. Most methods then hand the
 * parsed object to processResponse before unwrapping a payload field. A null parse result makes
 * every method return null.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.dao.ShopDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteShopDaoImpl extends RemoteBaseDaoImpl implements ShopDao {

    /**
     * Returns the product field whenever a response object was parsed, without checking
     * isSuccessful, so a parsed failure still returns whatever product the body carried.
     */
    @Override
    public Product getProduct(long id) {
        HttpRequest req = serverManager.getQueryBuilder().singleProductByIdQuery(id);
        String responseStr = serverManager.getResponse(req).body;
        SingleProductResponse singleProductResponse = deserializeJson(responseStr, SingleProductResponse.class);
        processResponse(singleProductResponse);
        return singleProductResponse != null ? singleProductResponse.product : null;
    }

    /**
     * Reuses the academy bundle response shape, so this reply carries sections plus title,
     * shareInfo, description and cover. A SectionBundle is built only when the parse succeeded,
     * isSuccessful is true and sections is non-null. It is returned through the List<ListSection>
     * return type. Any other case gives null rather than an empty list.
     */
    @Override
    public List<ListSection> getProductRelatedSections(long id) {
        HttpRequest req = serverManager.getQueryBuilder().getProductRelatedSectionsQuery(id);
        String responseStr = serverManager.getResponse(req).body;
        RemoteAcademyDaoImpl.GetAcademyBundleResponse getAcademySectionsResponse = deserializeJson(responseStr, RemoteAcademyDaoImpl.GetAcademyBundleResponse.class);
        processResponse(getAcademySectionsResponse);
        SectionBundle bundle;
        if (getAcademySectionsResponse != null && getAcademySectionsResponse.isSuccessful && getAcademySectionsResponse.sections != null) {
            bundle = new SectionBundle(getAcademySectionsResponse.sections);
            bundle.title = getAcademySectionsResponse.title;
            bundle.shareInfo = getAcademySectionsResponse.shareInfo;
            bundle.description = getAcademySectionsResponse.description;
            bundle.cover = getAcademySectionsResponse.cover;
        } else {
            bundle = null;
        }
        return bundle;
    }

    /**
     * The specifications list is returned as parsed whenever a response object exists, again
     * regardless of isSuccessful.
     */
    @Override
    public List<Product.Specification> getProductSpecs(long id) {
        HttpRequest req = serverManager.getQueryBuilder().getProductSpecs(id);
        String responseStr = serverManager.getResponse(req).body;
        GetProductSpecsResponse getProductSpecsResponse = deserializeJson(responseStr, GetProductSpecsResponse.class);
        processResponse(getProductSpecsResponse);
        return getProductSpecsResponse != null ? getProductSpecsResponse.specifications : null;
    }

    /**
     * Tri-state result: TRUE or FALSE mirrors isSuccessful, and null means no response object
     * could be parsed. For example, a body with isSuccessful false yields FALSE, not null.
     */
    @Override
    public Boolean likeProduct(long id) {
        final HttpRequest req = serverManager.getQueryBuilder().likeQuery(id);
        final String responseStr = this.serverManager.getResponse(req).body;
        final SimpleResponse likeResponse = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(likeResponse);
        return likeResponse != null ? likeResponse.isSuccessful : null;
    }

    /**
     * Mirrors likeProduct with the unlike query and has the same TRUE, FALSE or null outcome.
     */
    @Override
    public Boolean unLikeProduct(long id) {
        final HttpRequest req = serverManager.getQueryBuilder().unlikeQuery(id);
        final String responseStr = this.serverManager.getResponse(req).body;
        final SimpleResponse unlikeResponse = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(unlikeResponse);
        return unlikeResponse != null ? unlikeResponse.isSuccessful : null;
    }

    /**
     * lastId is passed unchanged to the feed query. The product list is read from the capitalised
     * Posts field of the parsed body.
     */
    @Override
    public List<Product> getProductFeedForUser(long lastId) {
        HttpRequest req = serverManager.getQueryBuilder().productFeedForUserQuery(lastId);
        String responseStr = serverManager.getResponse(req).body;
        GetProductResponse getProductResponse = deserializeJson(responseStr, GetProductResponse.class);
        processResponse(getProductResponse);
        return getProductResponse != null ? getProductResponse.Posts : null;
    }

    /**
     * Packs the invoice and the pay gate groups from a successful reply into a new
     * PaymentMethodOptions. A parsed reply with isSuccessful false gives null, the same as no
     * reply.
     */
    @Override
    public PaymentMethodOptions createProductInvoice(long id) {
        HttpRequest req = serverManager.getQueryBuilder().createProductInvoiceQuery(id);
        String responseStr = serverManager.getResponse(req).body;
        CreateProductInvoiceResponse getProductResponse = deserializeJson(responseStr, CreateProductInvoiceResponse.class);
        processResponse(getProductResponse);
        PaymentMethodOptions options;
        if (getProductResponse != null && getProductResponse.isSuccessful) {
            options = new PaymentMethodOptions();
            options.invoice = getProductResponse.invoice;
            options.payGateGroups = getProductResponse.payGateGroups;
        } else {
            options = null;
        }
        return options;
    }

    /**
     * The showcase uses the academy sections response type and returns its sections with no
     * success check.
     */
    @Override
    public List<ListSection> getShowcase() {
        HttpRequest req = serverManager.getQueryBuilder().getShopShowcaseQuery();
        String responseStr = serverManager.getResponse(req).body;
        RemoteAcademyDaoImpl.GetAcademySectionsResponse getAcademySectionsResponse = deserializeJson(responseStr, RemoteAcademyDaoImpl.GetAcademySectionsResponse.class);
        processResponse(getAcademySectionsResponse);
        return getAcademySectionsResponse == null ? null : getAcademySectionsResponse.sections;
    }

    /**
     * Same bundle assembly as getProductRelatedSections, but keyed by a String id through the shop
     * bundle query.
     */
    @Override
    public SectionBundle getBundle(String id) {
        HttpRequest req = serverManager.getQueryBuilder().getShopBundleQuery(id);
        String responseStr = serverManager.getResponse(req).body;
        RemoteAcademyDaoImpl.GetAcademyBundleResponse getAcademySectionsResponse = deserializeJson(responseStr, RemoteAcademyDaoImpl.GetAcademyBundleResponse.class);
        processResponse(getAcademySectionsResponse);
        SectionBundle bundle;
        if (getAcademySectionsResponse != null && getAcademySectionsResponse.isSuccessful && getAcademySectionsResponse.sections != null) {
            bundle = new SectionBundle(getAcademySectionsResponse.sections);
            bundle.title = getAcademySectionsResponse.title;
            bundle.shareInfo = getAcademySectionsResponse.shareInfo;
            bundle.description = getAcademySectionsResponse.description;
            bundle.cover = getAcademySectionsResponse.cover;
        } else {
            bundle = null;
        }
        return bundle;
    }


    /**
     * Deserialization target for the product feed. The list lives in Posts, which is the field
     * getProductFeedForUser reads.
     */
    public static class GetProductResponse extends SimpleResponse {
        public List<Product> Posts;
    }

    public static class SingleProductResponse extends SimpleResponse {
        public Product product;
    }

    /**
     * Carries the invoice and the pay gate choices that createProductInvoice copies into
     * PaymentMethodOptions.
     */
    public static class CreateProductInvoiceResponse extends SimpleResponse {
        public Invoice invoice;
        public List<PayGateGroup> payGateGroups;
    }

    public static class GetProductSpecsResponse extends SimpleResponse {
        public List<Product.Specification> specifications;
    }
}

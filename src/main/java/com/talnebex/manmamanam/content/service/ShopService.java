/*
 * Serves the shop screens: the product feed, product details, specs, likes and invoices come from
 * the remote shop DAO and are returned as is. The showcase and bundle lists are reworked in place
 * before they are returned. Sections with no items are dropped. In bundles, each section whose
 * item list has type 7 is expanded into a header section plus one single-item section per original
 * item.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.ListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.ShopDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteShopDaoImpl;

import java.util.List;

public class ShopService extends AbsService{

    private ShopDao remoteDao = daoManager.getDao(RemoteShopDaoImpl.class,
            ServerType.REMOTE);

    public ShopService(){
    }

    public List<Product> getProductList(long beforeId){
        return remoteDao.getProductFeedForUser(beforeId);
    }

    public Product getProduct(long productId) {
        return remoteDao.getProduct(productId);
    }

    public List<ListSection> getProductRelatedSections(long productId){
        return remoteDao.getProductRelatedSections(productId);
    }

    public List<Product.Specification> getProductSpecs(long productId)
    {
        return remoteDao.getProductSpecs(productId);
    }

    public Boolean likeProduct(long productId){
        return remoteDao.likeProduct(productId);
    }

    public Boolean unLikeProduct(long productId){
       return remoteDao.unLikeProduct(productId);
    }

    public PaymentMethodOptions createProductInvoice(long productId) {
        return remoteDao.createProductInvoice(productId);
    }

    public List<ListSection> getShowcase(){
        List<ListSection> response =  remoteDao.getShowcase();
        if(response != null)
        {
            // Removing at i and then decrementing i makes the loop re-check slot i, which now
            // holds the next section. With [empty, empty, full], both empty sections go and the
            // full one stays. The DAO's own list is modified, and a null response is returned as
            // null.
            for(int i = 0 ; i < response.size() ; i++)
            {
                ListSection section = response.get(i);
                if(section.Items == null || section.Items.isEmpty())
                    response.remove(i--);
            }
        }
        return response;
    }

    public SectionBundle getBundle(String friendlyUrl){
        SectionBundle response =  remoteDao.getBundle(friendlyUrl);

        if(response == null)
            return  null;

        // Same in-place pruning as getShowcase. Empty or null item lists are removed before the
        // type check, so only sections with items reach the expansion.
        for(int i = 0 ; i < response.size() ; i++)
        {
            ListSection section = response.get(i);
            if(section.Items == null || section.Items.isEmpty())
                response.remove(i--);
            else
            {
                // A type 7 section is split into a header section followed by one section per item
                if(section.Items.Type == 7)
                {
                    ItemList oldItems = section.Items;

                    // The header copies the section's title, image, description, more flag and
                    // action. It holds one blank ListItem in a type 0 list so that it is not
                    // empty.
                    ListSection headerSection = new ListSection();
                    headerSection.TitleImage = section.TitleImage;
                    headerSection.Title = section.Title;
                    headerSection.Description = section.Description;
                    headerSection.HasMore = section.HasMore;
                    headerSection.Items = new ItemList<>();
                    headerSection.Items.Type = 0;
                    headerSection.Items.add(new ListItem());
                    headerSection.MoreAction = section.MoreAction;
                    
                    // Index trace for [S7 with items a,b, T] at i=0: the header goes in at 0 and i
                    // becomes 1. Then a and b are inserted at 1 and 2, leaving i at 3. The
                    // original S7 now sits at 3 and is removed, i drops to 2, and the loop's
                    // increment lands on T at 3.
                    response.add(i++, headerSection);

                    for(int j = 0 ; j < oldItems.size() ; j++)
                    {
                        Object item = oldItems.get(j);
                        section = new ListSection();

                        section.Items = new ItemList<>();
                        // Each per-item section is marked type -7 and has no title, carrying only
                        // its single item.
                        section.Items.Type = -7;
                        section.Items.add(item);
                        response.add(i++,section);
                    }
                    response.remove(i--);

                }
            }
        }

        return  response;
    }
}

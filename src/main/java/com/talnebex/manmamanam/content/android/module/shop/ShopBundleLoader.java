/*
 * Supplies a section bundle for an id by delegating the lookup to ShopService, fetching the
 * service again if the field is null.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.module.chat.BundleLoader;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.service.ShopService;

public class ShopBundleLoader implements BundleLoader
{
    /**
     * Looked up once at construction. Because it is transient, it is null after deserialization,
     * and loadBundle then fetches it again.
     */
    private transient ShopService shopService = ApplicationContext.getInstance().getService(ShopService.class);

    @Override
    public SectionBundle loadBundle(String id)
    {
        // Fetches the service only when the field is null, checking again inside the lock on
        // ShopService.class so concurrent callers do the lookup once.
        if (shopService == null)
        {
            synchronized (ShopService.class)
            {
                if (shopService == null)
                    shopService = ApplicationContext.getInstance().getService(ShopService.class);
            }
        }
        return shopService.getBundle(id);
    }
}

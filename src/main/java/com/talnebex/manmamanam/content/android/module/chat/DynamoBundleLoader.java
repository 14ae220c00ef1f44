/*
 * Implements BundleLoader by asking DynamoCaseService for the SectionBundle of a key. The service
 * is looked up from ApplicationContext only when first needed.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.service.DynamoCaseService;

/**
 * Loads the bundles of the home showcase (Dynamo).
 */
public class DynamoBundleLoader implements BundleLoader
{
    /**
     * Transient, so a deserialized loader fetches the service again.
     */
    private transient DynamoCaseService dynamoCaseService;

    @Override
    public SectionBundle loadBundle(String key)
    {
        // The field is null on first use and after deserialization; the lookup then runs once and
        // its result is kept.
        if (dynamoCaseService == null)
            dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);
        return dynamoCaseService.getDynamoBundle(key);
    }
}

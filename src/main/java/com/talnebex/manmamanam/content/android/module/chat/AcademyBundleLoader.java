/*
 * Fetches an academy SectionBundle by id through AcademyService. The service field is transient,
 * so it is not serialized with the loader; after the loader is restored from a Bundle, loadBundle
 * looks the service up again.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.widget.SectionBundle;
import com.talnebex.manmamanam.content.service.AcademyService;

public class AcademyBundleLoader implements BundleLoader {

    private transient AcademyService academyService =ApplicationContext.getInstance().getService(AcademyService.class);

    @Override
    public SectionBundle loadBundle(String bundleId) {
        if(academyService==null) synchronized (AcademyBundleLoader.class) {
            if (academyService == null)
                academyService = ApplicationContext.getInstance().getService(AcademyService.class);
        }
        return  academyService.getAcademyBundle(bundleId);
    }
}

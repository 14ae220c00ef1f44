/*
 * Declares page loading, page categories, subscription toggles, intro data and page profiles.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.FullPageCategories;
import com.talnebex.manmamanam.content.common.entity.IntroData;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.SinglePageCategories;

import java.util.List;

public interface PageDao {

    /**
     * These page ids are boxed Long, so null can be passed, while getPageCategory and
     * getPageProfile take primitive long ids.
     */
    Page load(Long id);
    SinglePageCategories getPageCategory(long categoryId);
    FullPageCategories getPageCategories();

    boolean subscribe(Long normalPageId);
    boolean unsubscribe(Long normalPageId);
    IntroData getIntroData();
    /**
     * Takes the chosen intro topics as a list and reports a boolean.
     */
    boolean setIntroData(List<IntroTopic> introTopics);

    PageProfile getPageProfile(long pageId);
}

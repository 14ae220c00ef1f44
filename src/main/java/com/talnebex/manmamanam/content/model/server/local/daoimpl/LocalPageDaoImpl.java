/*
 * Local PageDao bound to the Page table. No method here reads or writes that table: subscribe and
 * unsubscribe always report success, setIntroData always reports failure, and every lookup returns
 * null.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.FullPageCategories;
import com.talnebex.manmamanam.content.common.entity.IntroData;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.SinglePageCategories;
import com.talnebex.manmamanam.content.model.dao.PageDao;

import java.sql.SQLException;
import java.util.List;

public class LocalPageDaoImpl extends LocalBaseDaoImpl<Page, Long> implements PageDao {
    public LocalPageDaoImpl(ConnectionSource connectionSource, Class<Page> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public boolean subscribe(Long pageId) {
        // Returns true for any page id, including null, and records nothing.
        return true;
    }

    @Override
    public boolean unsubscribe(Long pageID) {
        return true;
    }

    @Override
    public FullPageCategories getPageCategories() {
        return null;
    }

    @Override
    public Page load(Long pageID) {
        // Page rows are not read here, so a page id that is in the table still yields null.
        return null;
    }

    @Override
    public SinglePageCategories getPageCategory(long pageCategoryId) {
        return null;
    }

    @Override
    public PageProfile getPageProfile(long pageId) {
        return null;
    }

    @Override
    public boolean setIntroData(List<IntroTopic> selectedTopics) {
        // The selected topics are not stored, so false is returned for any list.
        return false;
    }

    @Override
    public IntroData getIntroData() {
        return null;
    }
}

/*
 * Gives callers page data: categories, single pages, profiles, intro topics and subscriptions.
 * Reads and most writes go straight to the remote page DAO. Subscribe and unsubscribe also repeat
 * a successful change in the local DAO, so local state changes only after the remote call
 * succeeds. Both DAOs are taken from DaoManager.getInstance() when an instance is built. A private
 * builder also produces a fixed in-memory category list with sequential page ids.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.FullPageCategories;
import com.talnebex.manmamanam.content.common.entity.IntroData;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.SinglePageCategories;
import com.talnebex.manmamanam.content.common.entity.SupplierPage;
import com.talnebex.manmamanam.content.common.entity.TopicPage;
import com.talnebex.manmamanam.content.model.DaoManager;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.PageDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemotePageDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalPageDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class PageService extends AbsService {
    /**
     * Field initializers run on every construction, so each PageService looks up its own DAO
     * references; this remote one is used by every public method.
     */
    PageDao remoteDao=DaoManager.getInstance().getDao(RemotePageDaoImpl.class, ServerType.REMOTE);
    /**
     * The local DAO is used only by subscribe and unsubscribe, and only after the remote call
     * reports success.
     */
    PageDao localDao=DaoManager.getInstance().getDao(LocalPageDaoImpl.class, ServerType.LOCAL);

    public FullPageCategories getPageCategories(){
        return remoteDao.getPageCategories();
    }

    /**
     * Builds eight categories. The first holds eleven SupplierPage entries and the second holds
     * three TopicPage entries. The last six have no Pages list at all, which the id loop below
     * tolerates.
     */
    private List<PageCategory> getSampleCategories()
    {
        List<PageCategory> categories = new ArrayList<>();

        PageCategory pc = new PageCategory();
        pc.FriendlyName = "صفحات پیشنهادی";
        List<Page> pages = new ArrayList<>();

        Page p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);
        p = new SupplierPage();
        p.Name = "نام1";
        pages.add(p);

        pc.Pages = pages;

        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "موضوعات پیشنهادی";
        pages = new ArrayList<>();

        p = new TopicPage();
        p.Name = "نام1";
        pages.add(p);
        p = new TopicPage();
        p.Name = "نام1";
        pages.add(p);
        p = new TopicPage();
        p.Name = "نام1";
        pages.add(p);

        pc.Pages = pages;

        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 1";
        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 2";
        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 3";
        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 4";
        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 5";
        categories.add(pc);

        pc = new PageCategory();
        pc.FriendlyName = "خالی 6";
        categories.add(pc);

        // One running counter spans all categories, so ids are unique across the list: the
        // supplier pages get 1 to 11 and the topic pages 12 to 14. Categories whose Pages is null
        // are skipped.
        int counter = 0;
        for (PageCategory  category : categories) {
            if (category.Pages != null)
                for (Page p2 : category.Pages)     p2.Id = ++counter;

        }

        return categories;
    }

    /**
     * The remote result is what gets returned. The local subscribe runs only when that result is
     * true, and its own outcome does not change the return value.
     */
    public boolean subscribe(Long pageId){
        boolean result=remoteDao.subscribe(pageId);
        if(result)
            localDao.subscribe(pageId);
        return result;
    }


    public IntroData getIntroData() {
        return remoteDao.getIntroData();
    }

    public boolean setIntroData(List<IntroTopic> introTopics) {
        return remoteDao.setIntroData( introTopics);
    }

    /**
     * Same order as subscribe: the local unsubscribe follows only a successful remote one.
     */
    public boolean unsubscribe(Long pageId){
        boolean result=remoteDao.unsubscribe(pageId);
        if(result)
            localDao.unsubscribe(pageId);
        return result;
    }

    public Page load(Long channelId){
        return remoteDao.load(channelId);
    }

    public SinglePageCategories getPageCategory(long categoryId){
        return remoteDao.getPageCategory(categoryId);
    }

    /**
     * The id is made non-negative before the lookup, so -42 and 42 fetch the same profile.
     * Long.MIN_VALUE stays negative because Math.abs cannot represent its absolute value.
     */
    public PageProfile getPageProfile(long pageId){
        return remoteDao.getPageProfile(Math.abs(pageId));
    }
}

/*
 * Handles page calls against the server: subscriptions, category listings, page profiles and intro
 * topics. Each method builds a request with the query builder, takes the response body and parses
 * it into one of the SimpleResponse subclasses nested here. Some methods then copy the fields into
 * a client entity. Failure shows up as false or null, never as an exception raised here. load is a
 * thin layer over getPageProfile.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.FullPageCategories;
import com.talnebex.manmamanam.content.common.entity.IntroData;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.SinglePageCategories;
import com.talnebex.manmamanam.content.model.dao.PageDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemotePageDaoImpl extends RemoteBaseDaoImpl implements PageDao
{
    @Override
    public boolean subscribe(Long pageId)
    {
        HttpRequest query = serverManager.getQueryBuilder().subscribePageQuery(pageId);
        String response = (serverManager.getResponse(query)).body;
        SimpleResponse simpleResponse = deserializeJson(response, SimpleResponse.class);
        // processResponse is called before the null and success checks, so it also receives a null
        // result when the body does not parse.
        processResponse(simpleResponse);
        // Returns true only when the body parsed and the server set isSuccessful.
        return simpleResponse != null && simpleResponse.isSuccessful;
    }

    @Override
    public boolean unsubscribe(Long pageId)
    {
        HttpRequest query = serverManager.getQueryBuilder().unsubscribePageQuery(pageId);
        String response = (serverManager.getResponse(query)).body;
        SimpleResponse simpleResponse = deserializeJson(response, SimpleResponse.class);
        processResponse(simpleResponse);
        // Same rule as subscribe: a parse failure and a server-side failure both give false.
        return simpleResponse != null && simpleResponse.isSuccessful;
    }

    @Override
    public FullPageCategories getPageCategories()
    {

        HttpRequest query = serverManager.getQueryBuilder().getPageCategoriesQuery();
        String response = (serverManager.getResponse(query)).body;
        GetPageCategoriesResponse getPageCategoriesResponse = deserializeJson(response, GetPageCategoriesResponse.class);
        processResponse(getPageCategoriesResponse);
        // A null parse and an unsuccessful answer both give null, so the caller cannot tell them
        // apart.
        if (getPageCategoriesResponse != null && getPageCategoriesResponse.isSuccessful)
        {
            FullPageCategories fullPageCategories = new FullPageCategories();
            // The lists are assigned by reference from the parsed response, not copied.
            fullPageCategories.allCategories = getPageCategoriesResponse.allCategories;
            fullPageCategories.featuredCategories = getPageCategoriesResponse.featuredCategories;
            return fullPageCategories;
        }
        return null;
    }

    @Override
    public SinglePageCategories getPageCategory(long pageCategoryId)
    {
        HttpRequest query = serverManager.getQueryBuilder().getPageCategoryQuery(pageCategoryId);
        String response = (serverManager.getResponse(query)).body;
        GetPageCategoryResponse getPageCategoriesResponse = deserializeJson(response, GetPageCategoryResponse.class);
        processResponse(getPageCategoriesResponse);
        if (getPageCategoriesResponse != null && getPageCategoriesResponse.isSuccessful)
        {
            SinglePageCategories singlePageCategory = new SinglePageCategories();
            // categoryPages and categoryTopics are single PageCategory objects, while featured is
            // a list of them.
            singlePageCategory.categoryPages = getPageCategoriesResponse.categoryPages;
            singlePageCategory.categoryTopics = getPageCategoriesResponse.categoryTopics;
            singlePageCategory.featured = getPageCategoriesResponse.featured;
            return singlePageCategory;
        }
        return null;
    }


    @Override
    public PageProfile getPageProfile(long pageId)
    {
        HttpRequest query = serverManager.getQueryBuilder().getPageProfileQuery(pageId);
        String response = (serverManager.getResponse(query)).body;
        GetPageProfileResponse getPageProfileResponse = deserializeJson(response, GetPageProfileResponse.class);
        processResponse(getPageProfileResponse);
        // Unlike the category methods, isSuccessful is not checked here; the profile field is
        // returned whenever the body parsed, and it may itself be null.
        return getPageProfileResponse != null ? getPageProfileResponse.PageProfile : null;
    }

    @Override
    public boolean setIntroData(List<IntroTopic> introTopics) {
        HttpRequest query = serverManager.getQueryBuilder().setIntroDataQuery(introTopics);
        String response = (serverManager.getResponse(query)).body;
        SetIntroDataResponse setIntroDataResponse = deserializeJson(response , SetIntroDataResponse.class);
        // Both intro-data methods skip processResponse, so only the parse result and isSuccessful
        // decide the outcome.
        return setIntroDataResponse != null && setIntroDataResponse.isSuccessful;
    }

    @Override
    public synchronized IntroData getIntroData()
    {
        HttpRequest query = serverManager.getQueryBuilder().getIntroDataQuery();
        String response = (serverManager.getResponse(query)).body;
        GetIntroDataResponse getIntroDataResponse = deserializeJson(response, GetIntroDataResponse.class);
        if (getIntroDataResponse != null && getIntroDataResponse.isSuccessful)
        {
            IntroData introData = new IntroData();
            introData.topics = getIntroDataResponse.topics;
            return introData;
        }
        return null;
    }

    @Override
    public Page load(Long pageId)
    {
        PageProfile pageProfile = getPageProfile(pageId);
        // Each load makes one profile request and returns its Page, or null when the profile or
        // its Page is missing.
        return pageProfile != null && pageProfile.Page != null ? pageProfile.Page : null;
    }


    /**
     * Holds the profile that getPageProfile returns as it stands.
     */
    public static class GetPageProfileResponse extends SimpleResponse
    {
        public PageProfile PageProfile;
    }

    public static class GetPageCategoriesResponse extends SimpleResponse
    {
        public List<PageCategory> allCategories;
        public List<PageCategory> featuredCategories;
    }

    /**
     * Parsed by getPageCategory and copied field by field into SinglePageCategories.
     */
    public static class GetPageCategoryResponse extends SimpleResponse
    {
        public PageCategory categoryPages;
        public PageCategory categoryTopics;
        public List<PageCategory> featured;
    }

    /**
     * Declares no fields of its own; setIntroData reads only the inherited success flag.
     */
    public static class SetIntroDataResponse extends SimpleResponse {
    }


    public static class GetIntroDataResponse extends SimpleResponse
    {
        public List<IntroTopic> topics;
    }
}

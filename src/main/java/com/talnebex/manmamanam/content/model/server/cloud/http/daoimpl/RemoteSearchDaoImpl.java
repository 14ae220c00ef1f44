/*
 * Sends a text search to the server and repackages the Pages, Topics and Posts lists of the reply
 * into a SearchResult. The result is null when the body does not parse or the server reports
 * failure.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.talnebex.manmamanam.content.model.dao.SearchDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteSearchDaoImpl extends RemoteBaseDaoImpl implements SearchDao
{

    @Override
    public SearchResult getSearchResult(String text)
    {
        //Create http request
        HttpRequest query = serverManager.getQueryBuilder().searchQuery(text);
        //Get response
        String responseStr = (serverManager.getResponse(query)).body;
        SearchResultResponse searchesResultResponse = deserializeJson(responseStr, SearchResultResponse.class);
        // processResponse runs before the success check, so it also sees unsuccessful or null
        // results.
        processResponse(searchesResultResponse);
        if (searchesResultResponse != null && searchesResultResponse.isSuccessful)
        {
            SearchResult searchResult = new SearchResult();
            // The lists are handed over by reference; Topics is parsed as Page objects, the same
            // type as Pages.
            searchResult.Pages = searchesResultResponse.Pages;
            searchResult.Topics = searchesResultResponse.Topics;
            searchResult.Posts = searchesResultResponse.Posts;
            return searchResult;
        }
        return null;
    }

    public static class SearchResultResponse extends SimpleResponse
    {
        public List<Page> Pages;
        public List<Page> Topics;
        public List<Content> Posts;
    }
}

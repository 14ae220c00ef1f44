/*
 * Reads content feeds, paged lists, single items, bookmarks and related items from the server, and
 * pushes like and bookmark changes for a Content item. Reading methods share one path: the query
 * builder makes an HttpRequest, and getResponse returns a body. That body is deserialized into a
 * nested response class and passed to processResponse, and the method returns its Posts or Post
 * field, or null when parsing gave nothing. Every request goes through the private serverManager,
 * so setServerManager must be called first. like and unlike change the item locally without
 * checking any reply, while bookmark and unBookmark change it only after a successful reply.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.dao.ContentDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;
import com.talnebex.manmamanam.content.model.server.cloud.http.RemoteServerManager;

import java.util.List;

public class RemoteContentDaoImpl extends RemoteBaseDaoImpl implements ContentDao {
    /**
     * Assigned only by setServerManager, and every remote method here dereferences it, so each
     * throws NullPointerException if called before that setter. It hides the inherited field of
     * the same name, and the methods in this class read only this one.
     */
    private RemoteServerManager serverManager;

    /**
     * Bookmark listing reply; Posts holds the items, the same shape as GetContentResponse.
     */
    public static class GetBookmarksResponse extends SimpleResponse{
        public List<Content> Posts;
    }

    public static class SingleContentResponse extends SimpleResponse{
        public Content Post;
    }

    public static class LikeResponse extends SimpleResponse{
        public int likeCount;
    }

    public static class GetContentResponse extends SimpleResponse {
        public List<Content> Posts;
    }

    @Override
    public List<Content> getContentFeedForUser(long lastId) {
        HttpRequest query = serverManager.getQueryBuilder().contentFeedForUserQuery(lastId);
        String responseStr = serverManager.getResponse(query).body;
        GetContentResponse getContentResponse = deserializeJson(responseStr, GetContentResponse.class);
        processResponse(getContentResponse);

        return getContentResponse != null ? getContentResponse.Posts : null;
    }


    @Override
    public List<Content> getContentList(Page page, long lastIndex) {
        HttpRequest query = serverManager.getQueryBuilder().contentListQuery(page, lastIndex);
        String responseStr = serverManager.getResponse(query).body;
        GetContentResponse getContentResponse = deserializeJson(responseStr, GetContentResponse.class);
        processResponse(getContentResponse);

        return getContentResponse != null ? getContentResponse.Posts : null;
    }

    /**
     * Same null rule for a single item: the Post field is returned from any parsed reply, and null
     * is returned only when parsing failed.
     */
    @Override
    public Content getContent(long id) {
        HttpRequest query = serverManager.getQueryBuilder().singleContentById(id);
        String responseStr = serverManager.getResponse(query).body;
        SingleContentResponse singleContentResponse = deserializeJson(responseStr, SingleContentResponse.class);
        processResponse(singleContentResponse);

        return singleContentResponse != null ? singleContentResponse.Post : null;
    }

    @Override
    public boolean save(List<Content> contents) {
        return false;
    }

    @Override
    public boolean save(Content content) {
        return false;
    }

    @Override
    public void setServerManager(IServerManager serverManager) {
        // The cast throws ClassCastException for any IServerManager that is not a
        // RemoteServerManager, and in that case the field keeps its previous value.
        this.serverManager = (RemoteServerManager) serverManager;
    }

    @Override
    public int like(Content item) {
        HttpRequest query = serverManager.getQueryBuilder().likeQuery(item.LLID);
        serverManager.sendCommand(query);
        item.setLiked(true);
        // PeopleParam may be null; the count is then left alone and -1 is returned below.
        if (item.PeopleParam != null) {
            item.PeopleParam.LikeCount++;
        }

        // The returned value is the updated stored count: a count of
        // 4 becomes 5 on the item and 5 is returned. -1 is returned when PeopleParam is null.
        return item.getPeopleParam() != null ? item.getPeopleParam().getLikeCount() : -1;
    }

    @Override
    public int unlike(Content item) {
        HttpRequest query = serverManager.getQueryBuilder().unlikeQuery(item.LLID);
        serverManager.sendCommand(query);
        item.setLiked(false);
        if (item.PeopleParam != null) {
            item.PeopleParam.LikeCount--;
        }
        // Mirrors like: a stored count of 5 becomes 4 and 4 is returned.
        return item.getPeopleParam() != null ? item.getPeopleParam().getLikeCount() : -1;
    }


    @Override
    public void clear() {

    }

    @Override
    public Content remove(Content content) {
        return null;
    }

    @Override
    public void retain(long numOfRows) {

    }

    @Override
    public void bookmark(Content item) {
        HttpRequest query = serverManager.getQueryBuilder().bookmarkQuery(item);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse bookmarkResponse = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(bookmarkResponse);
        if(bookmarkResponse != null && bookmarkResponse.isSuccessful) {
            item.setIsBookmarked(true);
        }
    }

    @Override
    public void unBookmark(Content item) {
        HttpRequest query = serverManager.getQueryBuilder().unBookmarkQuery(item);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse unbookmarkResponse = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(unbookmarkResponse);
        if(unbookmarkResponse != null && unbookmarkResponse.isSuccessful) {
            item.setIsBookmarked(false);
        }
    }

    @Override
    public List<Content> getBookmarkedContents() {
        HttpRequest query = serverManager.getQueryBuilder().myBookmarksQuery(-1L);
        String responseStr = serverManager.getResponse(query).body;
        GetBookmarksResponse getBookmarksResponse = deserializeJson(responseStr, GetBookmarksResponse.class);
        processResponse(getBookmarksResponse);

        return getBookmarksResponse == null ? null : getBookmarksResponse.Posts;
    }

    @Override
    public List<Content> getRelatedContent(long id) {
        HttpRequest query = serverManager.getQueryBuilder().getContentQueryRelated(id);
        String responseStr = serverManager.getResponse(query).body;
        GetContentResponse getContentResponse = deserializeJson(responseStr, GetContentResponse.class);
        processResponse(getContentResponse);
        return getContentResponse != null ? getContentResponse.Posts : null;
    }
}

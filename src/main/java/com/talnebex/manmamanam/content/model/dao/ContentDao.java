/*
 * Declares storage and feed calls for Content, including save and remove, bookmarks, likes and
 * related content.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;

import java.util.List;

public interface ContentDao {
    boolean save(Content content);
    /**
     * Overload of save that takes a whole list and reports one boolean for it.
     */
    boolean save(List<Content> contents);
    void bookmark(Content content);
    void unBookmark(Content content);
    List<Content> getBookmarkedContents();
    List<Content> getContentList(Page page, long position);
    Content getContent(long contentId);
    Content remove(Content content);
    List<Content> getRelatedContent(long contentId);
    void retain(long contentId);
    void clear();
    /**
     * like and unlike return an int; the interface does not define what that number holds.
     */
    int like(Content content);
    int unlike(Content content);
    List<Content> getContentFeedForUser(long userId);
}

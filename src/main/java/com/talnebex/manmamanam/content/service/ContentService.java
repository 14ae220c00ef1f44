/*
 * Serves content by reading from a remote DAO and a local DAO, both taken from daoManager in the
 * constructor. Remote results are returned directly, and background threads then mirror them into
 * the local store through cascadeStoreLocal. Because the feed and bookmark readers return before
 * those threads finish, a returned list may not yet reflect the local writes, and its items may
 * still be changed afterwards. Fetching full content caches purchased posts and their media links
 * on the calling thread when content caching is enabled. Like, unlike, bookmark and unbookmark
 * write to both stores.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.ContentMedia;
import com.talnebex.manmamanam.content.common.entity.MediaContainer;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.RelatedContentsWrapper;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.dao.ContentDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteContentDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalContentDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalPostMediaDaoImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContentService extends AbsService {
    private ContentDao remoteDao;
    private ContentDao localDao;
    private LocalPostMediaDaoImpl localPostMediaDao;
    private final static boolean APPEND_CONTENTS=true;
    /**
     * Gates the remote bookmark sync in getBookmarkedContents; it starts true.
     */
    boolean isItFirstTime=true;
    /**
     * Resolves all three DAOs from the inherited daoManager, so every method below can use them
     * straight after construction.
     */
    public ContentService() {
        remoteDao = daoManager.getDao(RemoteContentDaoImpl.class, ServerType.REMOTE);
        localDao = daoManager.getDao(LocalContentDaoImpl.class, ServerType.LOCAL);
        localPostMediaDao =  daoManager.getDao(LocalPostMediaDaoImpl.class,ServerType.LOCAL);
    }

    /**
     * With local true only the local feed is read. Otherwise the remote feed after lastId is
     * returned at once while a thread stores it locally, and a null remote result falls back to
     * the local feed for the same lastId.
     */
    public List<Content> getContentList(boolean local, long lastId) {
        List<Content> contentList;
        // Load from local db
        if (local) {
            contentList = localDao.getContentFeedForUser(lastId);
        }
        // Load from server
        else {
            final List<Content> remoteContentList = remoteDao.getContentFeedForUser(lastId);
            contentList=remoteContentList;
            // Store fetched contents (bookmark status and other content attributes are updated here)
            if (remoteContentList != null) {
                // For each remote item, a locally bookmarked row with the same PostId gets the
                // remote display fields copied onto it and is re-stored, so the bookmark survives.
                // Unmatched items are stored over any existing local row. The thread also sets
                // isBookmarked on items the caller already holds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Content> localBookmarkedList = localDao.getBookmarkedContents();
                        Content l = null;
                        for (Content c2 : remoteContentList) {
                            for (Content b : localBookmarkedList) {
                                if (c2.PostId == b.PostId) {
                                    l = b;
                                    break;
                                }
                            }

                            if (l != null) {
                                c2.isBookmarked = true;
                                l.isBookmarked = true;
                                l.BriefDescription=c2.BriefDescription;
                                l.Title=c2.Title;
                                l.MainContentType=c2.MainContentType;
                                l.isFeatured=c2.isFeatured;
                                l.Page=c2.Page;
                                l.PublishDate=c2.PublishDate;
                                try {
                                    cascadeStoreLocal(Content.class, l, l);
                                } catch (IllegalAccessException|SQLException e) {
                                    e.printStackTrace();
                                }
                                // l is shared across outer iterations, so it must be reset after a
                                // match; otherwise the next unmatched item would overwrite the
                                // previous bookmark again.
                                l = null;
                            } else {
                                try {
                                    Content localContent=localDao.getContent(c2.PostId);
                                    // The existing local row, or the remote item itself when none
                                    // exists, is passed as the third argument.
                                    cascadeStoreLocal(Content.class, c2,localContent!=null?localContent:c2);
                                } catch (IllegalAccessException|SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            } else {
                contentList = localDao.getContentFeedForUser(lastId);
            }
        }

        return contentList;
    }

    /**
     * Page-scoped listing is remote only, with no local fallback or caching.
     */
    public List<Content> getContentList(Page source, long lastIndex) {
        List<Content> remoteContentList = remoteDao.getContentList(source, lastIndex);
        return remoteContentList;
    }

    /**
     * The sign of id is dropped, so -5 and 5 fetch the same post, and it is always fetched from
     * the server rather than from local first.
     */
    public Content getContent(long id) {
        return getContentFromServer(Math.abs(id));
    }

    /**
     * Returns null when the server has nothing; otherwise marks the content as full. Caching
     * happens only when caching is enabled and the post is purchased. Any exception while caching
     * is printed and swallowed, so the caller still receives c.
     */
    private Content getContentFromServer(long id) {
        Content c = remoteDao.getContent(Math.abs(id));
        if (c == null)
            return null;

        c.isFullContent = true;
        try {
            // Cache if possible
            if (UserConfig.cacheSettings.contentCacheEnabled&&c.PurchaseInfo.IsPurchased) {
                Content local=localDao.getContent(id);
                cascadeStoreLocal(Content.class, c, local);
                if(c.PostMedias != null && !c.PostMedias.isEmpty()) {
                    // Local containers are read before deleteMedias so that each remote media can
                    // be re-linked to the container already stored with the same MediaId; only
                    // unmatched media link to the remote container.
                    List<MediaContainer> localMedias = localPostMediaDao.getMedias(c);
                    localPostMediaDao.deleteMedias(c);
                    for(MediaContainer m : c.PostMedias) {
                        ContentMedia localContentMedia = new ContentMedia();
                        boolean found=false;
                        for(MediaContainer mc : localMedias){
                            if(m.Media.MediaId==mc.Media.MediaId){
                                localContentMedia.media = mc;
                                found=true;
                                break;
                            }
                        }
                        if(!found)
                            localContentMedia.media=m;
                        localContentMedia.content = c;
                        // The container id mirrors its MediaId; OptimizeService relies on this
                        // when it compares container ids against Media.MediaId during pruning.
                        m.id = m.Media.MediaId;
                        cascadeStoreLocal(ContentMedia.class, localContentMedia, null);
                    }
                }else{
                    // With no remote media, old local links are cleared so stale attachments don't
                    // remain.
                    localPostMediaDao.deleteMedias(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Runs the fetch-and-cache path off the calling thread only for its caching side effect; the
     * content it returns is discarded.
     */
    private void startGetContentRemoteThread(final long id) {
       new Thread(new Runnable() {
            @Override
            public void run() {
                getContentFromServer(id);
            }
        }).start();
    }

    /**
     * Returns the remote status code; the local like is written whatever that code is. unlike
     * follows the same pattern.
     */
    public int like(Content item) {
        int statusCode = remoteDao.like(item);
        localDao.like(item);
        return statusCode;
    }

    public int unlike(Content item) {
        int statusCode = remoteDao.unlike(item);
        localDao.unlike(item);
        return statusCode;
    }

    /**
     * The local bookmark is written before the remote call, and no result is reported.
     */
    public void bookmark(Content content) {
        localDao.bookmark(content);
        remoteDao.bookmark(content);
    }

    public void unBookmark(Content content) {
        localDao.unBookmark(content);
        remoteDao.unBookmark(content);
        // If the object still reports isBookmarked after both calls, the local bookmark is
        // restored.
        if(content.isBookmarked) {
            localDao.bookmark(content);
        }
    }

    /**
     * Returns the local bookmarks immediately. While isItFirstTime is true, a thread also fetches
     * remote bookmarks, marks each one bookmarked, copies display fields onto the matching local
     * row, or stores the remote item when no local row matches.
     */
    public List<Content> getBookmarkedContents(){
        List<Content> result= localDao.getBookmarkedContents();
        if(isItFirstTime){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Content> remoteBookmarkedContents=remoteDao.getBookmarkedContents();
                    List<Content> localBookmarkedList=localDao.getBookmarkedContents();
                    if(remoteBookmarkedContents!=null) {
                        for (Content c : remoteBookmarkedContents) {
                            Content l=null;
                            for (Content localBookmarkedList2 : localBookmarkedList) {
                                if (c.PostId == localBookmarkedList2.PostId) {
                                    l = localBookmarkedList2;
                                    break;
                                }
                            }
                            c.isBookmarked = true;
                            if(l!=null){
                                l.isBookmarked = true;
                                l.BriefDescription = c.BriefDescription;
                                l.Title = c.Title;
                                l.MainContentType = c.MainContentType;
                                l.isFeatured = c.isFeatured;
                                l.Page = c.Page;
                                l.PublishDate = c.PublishDate;
                                try {
                                    cascadeStoreLocal(Content.class, l, l);
                                } catch (IllegalAccessException|SQLException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    cascadeStoreLocal(Content.class, c, c);
                                } catch (IllegalAccessException|SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
        return result;
    }


    /**
     * Yields null when the remote call returns null; otherwise a wrapper over a fresh ArrayList
     * copy, so an empty result gives a wrapper with an empty list.
     */
    public RelatedContentsWrapper getRelatedContents(Long postId) {
        final List<Content> relatedContentList = remoteDao.getRelatedContent(postId);
        RelatedContentsWrapper relatedContentsWrapper = null;
        if(relatedContentList!=null) {
            relatedContentsWrapper = new RelatedContentsWrapper();
            relatedContentsWrapper.relatedContents = new ArrayList<>(relatedContentList);
        }
        return relatedContentsWrapper;
    }


}

/*
 * Prunes the local ORMLite database in dependency order: content first, then users and profiles,
 * then pages, links, containers and media that nothing remaining refers to. Each delete uses NOT
 * IN subqueries over tables that earlier steps have already trimmed, so reordering the steps would
 * keep orphans that the later checks rely on being gone. Media is handled last because it is
 * checked against content, pages, containers and users. optimize returns the total number of rows
 * deleted across all steps.
 */
package com.talnebex.manmamanam.content.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.ContentMedia;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaContainer;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalContentDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalPageDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalPostMediaDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalUserDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalUserProfileDaoImpl;

import java.sql.SQLException;

public class OptimizeService extends AbsService {
    private LocalContentDaoImpl localContentDao;
    private LocalUserDaoImpl localUserDao;
    private LocalUserProfileDaoImpl localUserProfileDao;
    private LocalPageDaoImpl localPageDao;
    private LocalPostMediaDaoImpl localPostMediaDao;

    /**
     * Plain ORMLite DAOs are created for the tables that have no local DAO class; they are used
     * only to build subqueries and deletes.
     */
    private Dao<Media, Long> localMedia;
    private Dao<MediaContainer, Long> localMediaContainerDao;
    private Dao<ContentMedia, Long> localContentMediaDao;

    public OptimizeService() {
        super();

        localContentDao = daoManager.getDao(LocalContentDaoImpl.class, ServerType.LOCAL);
        localUserDao =  daoManager.getDao(LocalUserDaoImpl.class, ServerType.LOCAL);
        localUserProfileDao = daoManager.getDao(LocalUserProfileDaoImpl.class, ServerType.LOCAL);
        localPageDao =  daoManager.getDao(LocalPageDaoImpl.class, ServerType.LOCAL);
        localPostMediaDao = daoManager.getDao(LocalPostMediaDaoImpl.class, ServerType.LOCAL);

        localMedia = daoManager.createDao(Media.class);
        localMediaContainerDao = daoManager.createDao(MediaContainer.class);
        localContentMediaDao = daoManager.createDao(ContentMedia.class);
    }

    /**
     * Each step runs as its own delete with no enclosing transaction here, so an SQLException from
     * a later step leaves the earlier deletions in place.
     */
    public int optimize() throws SQLException {
        int result = 0;

        // Selects the PostIds of the 20 newest posts; false makes PublishDate descending.
        QueryBuilder<Content, Long> contentIdQueryBuilder = localContentDao.queryBuilder()
                .selectColumns("PostId")
                .limit(20L)
                .orderBy("PublishDate", false);
        DeleteBuilder<Content, Long> contentDeleteBuilder = localContentDao.deleteBuilder();
        // Removes every unbookmarked post outside those 20, and bookmarked posts are kept whatever
        // their age. Example: with 50 posts, 5 of them bookmarked among the 30 oldest, 25 are kept
        // and 25 deleted.
        contentDeleteBuilder.where().eq("isBookmarked", false).and().notIn("PostId", contentIdQueryBuilder);
        result += contentDeleteBuilder.delete();

        DeleteBuilder<User, Long> userDeleteBuilder = localUserDao.deleteBuilder();
        // With no session, no WHERE clause is set, so every user row is deleted; with a session,
        // every row except the current user's. Profiles follow the same rule.
        if(UserConfig.currentUserSession != null)
            userDeleteBuilder.where().not().eq("UserId", UserConfig.currentUserSession.getUser().UserId);
        result += userDeleteBuilder.delete();

        DeleteBuilder<UserProfile, Long> userProfileDeleteBuilder = localUserProfileDao.deleteBuilder();
        if(UserConfig.currentUserSession != null)
            userProfileDeleteBuilder.where().not().eq("User_id", UserConfig.currentUserSession.getUser().UserId);
        result += userProfileDeleteBuilder.delete();

        // Pages are kept only if some surviving post still points at them through Page_id.
        contentIdQueryBuilder = localContentDao.queryBuilder().selectColumns("Page_id");
        DeleteBuilder<Page, Long> pageDeleteBuilder = localPageDao.deleteBuilder();
        pageDeleteBuilder.where().notIn("Id", contentIdQueryBuilder);
        result += pageDeleteBuilder.delete();

        // Drops content-media links whose post was deleted above.
        contentIdQueryBuilder = localContentDao.queryBuilder().selectColumns("PostId");
        DeleteBuilder<ContentMedia, Long> contentMediaDeleteBuilder = localPostMediaDao.deleteBuilder();
        contentMediaDeleteBuilder.where().notIn("content_id", contentIdQueryBuilder);
        result += contentMediaDeleteBuilder.delete();

        // Containers are kept only while a surviving link references them through media_id.
        QueryBuilder<ContentMedia, Long> contentMediaIdQueryBuilder = localContentMediaDao.queryBuilder()
                .selectColumns("media_id");
        DeleteBuilder<MediaContainer, Long> mediaContainerDeleteBuilder = localMediaContainerDao.deleteBuilder();
        mediaContainerDeleteBuilder.where().notIn("id", contentMediaIdQueryBuilder);
        result += mediaContainerDeleteBuilder.delete();

        // The content query builder is reused, here for featured media references.
        contentIdQueryBuilder = localContentDao.queryBuilder().selectColumns("FeaturedMedia_id");

        QueryBuilder<User, Long> userIdQueryBuilder = localUserDao.queryBuilder().selectColumns("ProfilePic_id");

        QueryBuilder<Page, Long> pageIdQueryBuilder = localPageDao.queryBuilder().selectColumns("ProfilePic_id");

        QueryBuilder<MediaContainer, Long> mediaContainerIdQueryBuilder = localMediaContainerDao.queryBuilder()
                .selectColumns("id");
        DeleteBuilder<Media, Long> mediaDeleteBuilder = localMedia.deleteBuilder();
        // A media row survives if it is the featured media of a post, a page or user profile
        // picture, or the id of a container; container ids equal MediaIds because ContentService
        // assigns them that way.
        mediaDeleteBuilder.where().notIn("MediaId", contentIdQueryBuilder)
                    .and().notIn("MediaId", pageIdQueryBuilder)
                    .and().notIn("MediaId", mediaContainerIdQueryBuilder)
                    .and().notIn("MediaId", userIdQueryBuilder);
        result += mediaDeleteBuilder.delete();

        return result;
    }
}

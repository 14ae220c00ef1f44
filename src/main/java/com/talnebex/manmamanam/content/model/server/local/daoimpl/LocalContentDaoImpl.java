/*
 * Keeps a local cache of Content posts in an ORMLite table and serves the feed, bookmarks and like
 * state from it. Writes go through createOrUpdate, so saving a post whose id already exists
 * overwrites that row. retain prunes the table down to the newest posts by PublishDate, and clear
 * rebuilds the table empty. SQL failures are printed and reported as null, false or an unchanged
 * state rather than thrown.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.dao.ContentDao;

import java.sql.SQLException;
import java.util.List;

public class LocalContentDaoImpl extends LocalBaseDaoImpl<Content, Long> implements ContentDao {

    /**
     * Caps the first feed page: getContentFeedForUser returns at most this many of the newest
     * posts.
     */
    public static final long RETAIN_COUNT = 20;

    public LocalContentDaoImpl(ConnectionSource connectionSource, Class<Content> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public List<Content> getContentFeedForUser(long lastIndex) {
        List<Content> contentList = null;
        // Only the first page is served locally: lastIndex -1 yields up to 20 posts, newest
        // PublishDate first, and any other value returns null.
        if (lastIndex == -1) {
            try {
                contentList = query(queryBuilder().limit(RETAIN_COUNT).orderBy("PublishDate", false).prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contentList;
    }

    @Override
    public List<Content> getContentList(Page page, long lastIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Content getContent(long PostId) {
        Content content = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            content = queryForId(PostId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public boolean save(List<Content> contentList) {
        try {
            // Rows are written one at a time with no transaction. If the third of five posts
            // fails, the first two stay saved and the method returns false. A null list throws
            // NullPointerException.
            for (Content content : contentList) {
                createOrUpdate(content);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean save(Content newContent) {
        try {
            // A null post is not an error; it simply returns false.
            if (newContent != null) {
                createOrUpdate(newContent);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int like(Content item) {
        UpdateBuilder<Content, Long> updateBuilder = updateBuilder();
        try {
            // Every row whose PostId matches has isLiked set, and the count of updated rows is not
            // checked.
            updateBuilder.where().eq("PostId", item.PostId);
            updateBuilder.updateColumnValue("isLiked", true);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The returned count is read from the item as passed and is not changed by this method; -1
        // means the item has no people data.
        int likeCount = -1;
        if (item.getPeopleParam() != null)
            likeCount = item.getPeopleParam().getLikeCount();
        return likeCount;
    }

    @Override
    public int unlike(Content item) {
        UpdateBuilder<Content, Long> updateBuilder = updateBuilder();
        try {
            updateBuilder.where().eq("PostId", item.PostId);
            updateBuilder.updateColumnValue("isLiked", false);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Like the like method, this returns the item's existing count, or -1 when the item has no
        // people data.
        int likesCount = -1;
        if (item.getPeopleParam() != null)
            likesCount = item.getPeopleParam().getLikeCount();
        return likesCount;
    }


    @Override
    public void clear() {
        try {
            // The third argument is ORMLite's ignore-errors flag. With DEBUG_MODE on, a failed
            // drop throws, and createTable is then skipped; with it off, drop errors are ignored
            // and the table is always recreated empty.
            TableUtils.dropTable(getConnectionSource(), Content.class, !UserConfig.DEBUG_MODE);
            TableUtils.createTable(getConnectionSource(), Content.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Content remove(Content content) {
        try {
            // Deletes by the object's id. The argument is returned whatever the outcome, so the
            // return value does not show whether a row was removed.
            delete(content);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public void retain(long count) {
        try {
            QueryBuilder<Content, Long> queryBuilder = queryBuilder();
            // The subquery keeps the count rows with the newest PublishDate; every other row is deleted.
            // With count 20 and 50 rows, rows past the 20 newest are dropped.
            queryBuilder.limit(count);
            queryBuilder.orderBy("PublishDate", false);
            // Building the delete with the query as a subquery keeps the whole prune to a single
            // DELETE statement.
            DeleteBuilder<Content, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().notIn("Id", queryBuilder);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bookmark(Content content) {
        // The old flag is saved so that a failed write can restore it, keeping the in-memory
        // object in line with the stored row.
        boolean temp = content.isBookmarked();
        try {
            content.setIsBookmarked(true);
            createOrUpdate(content);
        } catch (SQLException e) {
            e.printStackTrace();
            content.setIsBookmarked(temp);
        }
    }

    @Override
    public void unBookmark(Content content) {
        boolean temp = content.isBookmarked();
        try {
            content.setIsBookmarked(false);
            // As in bookmark, a failed write puts the flag back to the value it had before the
            // call.
            createOrUpdate(content);
        } catch (SQLException e) {
            e.printStackTrace();
            content.setIsBookmarked(temp);
        }
    }

    @Override
    public List<Content> getBookmarkedContents() {
        List<Content> contentList = null;
        try {
            // Only bookmarked rows are returned, newest PublishDate first; the result is null if
            // the query fails.
            contentList = query(queryBuilder().orderBy("PublishDate", false).where().eq("isBookmarked", true).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contentList;
    }

    @Override
    public List<Content> getRelatedContent(long PostId) {
        // No related posts are looked up locally; callers always get null.
        return null;
    }
}

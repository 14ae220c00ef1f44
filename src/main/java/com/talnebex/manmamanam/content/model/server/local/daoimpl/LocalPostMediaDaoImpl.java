/*
 * Maintains the link table between Content posts and Media through ContentMedia rows, keyed by the
 * content_id and media_id columns. getMedias and getPosts follow the link in opposite directions
 * and collect the object stored in each row. deleteMedias removes only link rows, so a later
 * getMedias for that post returns an empty list.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.ContentMedia;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaContainer;
import com.talnebex.manmamanam.content.model.dao.PostMediaDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocalPostMediaDaoImpl extends LocalBaseDaoImpl<ContentMedia, Long> implements PostMediaDao {
    public LocalPostMediaDaoImpl(ConnectionSource connectionSource, Class<ContentMedia> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public List<MediaContainer> getMedias(Content content) {
        List<MediaContainer> medias = null;
        try {
            // Rows are matched on the post's PostId. A post with three linked media gives a list
            // of three, in the order the query returns them.
            List<ContentMedia> contentMedias = queryForEq("content_id", content.PostId);
            // Sized from the query result; an SQL failure skips this and the method returns null,
            // not an empty list.
            medias = new ArrayList<>(contentMedias.size());
            for (ContentMedia cm : contentMedias) {
                medias.add(cm.media);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return medias;
    }

    @Override
    public void deleteMedias(Content content) {
        DeleteBuilder<ContentMedia, Long> deleteBuilder = deleteBuilder();
        try {
            // Removes every link row for this post id; the Content and Media rows stay in their
            // own tables.
            deleteBuilder.where().eq("content_id", content.PostId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Content> getPosts(Media media) {
        List<Content> posts = null;
        try {
            // The inverse of getMedias: it collects the post of each link row that points at this
            // MediaId. It returns an empty list when the media has no links and null when the
            // query fails.
            List<ContentMedia> contentMedias = queryForEq("media_id", media.MediaId);
            posts = new ArrayList<>(contentMedias.size());
            for (ContentMedia cm : contentMedias) {
                posts.add(cm.content);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return posts;
    }
}

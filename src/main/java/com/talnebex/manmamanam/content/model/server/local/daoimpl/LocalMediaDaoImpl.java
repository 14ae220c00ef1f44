/*
 * Stores and reloads Media rows by id in a local ORMLite table. File info, profile-picture upload
 * and the emoji path are not available here and return null.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import android.graphics.Bitmap;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.dao.MediaDao;

import java.io.IOException;
import java.sql.SQLException;

public class LocalMediaDaoImpl extends LocalBaseDaoImpl<Media, Long> implements MediaDao {
    public LocalMediaDaoImpl(ConnectionSource connectionSource, Class<Media> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public Media saveMedia(Media media) {
        try {
            // createOrUpdate inserts or replaces the row with this MediaId.
            createOrUpdate(media);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The argument comes back even when the write failed, so a non-null result does not prove
        // the media was saved.
        return media;
    }

    @Override
    public Media loadMedia(Media media) throws IOException
    {
        Media result = null;
        try {
            // Looks up by the passed media's MediaId and returns the stored copy, not the
            // argument. The result is null when no row exists or the query fails.
            result = queryForId(media.MediaId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public FileInfo getMediaInfo(Media media) throws IOException {
        return null;
    }

    @Override
    public Media uploadProfilePic(long userId, Bitmap bitmap) {
        return null;
    }

    @Override
    public String getEmojiesPath()
    {
        return null;
    }


}

/*
 * Declares loading, describing, saving and profile upload of media, and a path for emojis.
 */
package com.talnebex.manmamanam.content.model.dao;

import android.graphics.Bitmap;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.FileInfo;

import java.io.IOException;

public interface MediaDao {
    /**
     * Both load calls can throw IOException, which callers must catch or declare.
     */
    Media loadMedia(Media media) throws IOException;

    FileInfo getMediaInfo(Media media) throws IOException;

    Media saveMedia(Media media);

    Media uploadProfilePic(long userId, Bitmap file);

    String getEmojiesPath();
}

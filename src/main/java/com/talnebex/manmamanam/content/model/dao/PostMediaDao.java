/*
 * Links posts to their media in both directions. It extends ServerDao, so an implementation also
 * receives an IServerManager.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaContainer;

import java.util.List;

public interface PostMediaDao extends ServerDao {
    List<MediaContainer> getMedias(Content posts);

    void deleteMedias(Content posts);

    List<Content> getPosts(Media media);
}

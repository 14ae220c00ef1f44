/*
 * Holds one media folder: its bucket id, its display title, and the items added to it in insertion
 * order.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import com.talnebex.manmamanam.content.common.entity.StandardEntity;

import java.util.ArrayList;
import java.util.List;

public class MediaAlbumEntity extends StandardEntity {
    public int bucketId;
    public String title;
    /**
     * Stays null until the first addPhoto call creates it.
     */
    public List<SelectableMedia> allMedia;

    public void addPhoto(SelectableMedia photoEntry) {
        if (allMedia == null) {
            allMedia = new ArrayList<>();
        }
        allMedia.add(photoEntry);
    }
}

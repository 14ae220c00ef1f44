/*
 * Carries a product's media list and an optional video for the cover row; the view holder shows
 * its play button only when video is not null.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import com.talnebex.manmamanam.content.common.entity.Media;

import java.util.List;

public class ProductItemMediaListSection extends ProductListSection {

    public List<Media> media;

    public Media video;

    public ProductItemMediaListSection(List<Media> media, Media video){
        this.media = media;
        this.video = video;
    }

    @Override
    public int getType() {
        return TYPE_MEDIA_LIST_COVER;
    }
}

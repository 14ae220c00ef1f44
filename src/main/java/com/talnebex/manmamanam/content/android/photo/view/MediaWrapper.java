package com.talnebex.manmamanam.content.android.photo.view;

import com.talnebex.manmamanam.content.common.entity.Media;

/**
 * Public-field holder pairing a Media entity with its caption and title.
 */
public class MediaWrapper {
    public Media media;
    public String caption;
    public String title;
}

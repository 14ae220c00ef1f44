/*
 * Holds a Media together with an upload URI string, with no persistence or JSON annotations.
 */
package com.talnebex.manmamanam.content.common.entity;

public class MediaUploadSlot extends StandardEntity
{
    public Media media;
    public String uploadUri;
}

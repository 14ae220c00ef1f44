/*
 * Describes one piece of media (image, video, audio or voice), stored by ORMLite in the Media
 * table and keyed on a supplied MediaId, with thumbnail and media URLs. The GUID bytes and
 * MediaInfo come from custom EntityUtils deserializers and are not columns. The thumbnail flag and
 * an optional InputStream exist only in memory. Equality combines MediaId, the thumbnail flag and
 * Info, so a thumbnail and the full version of the same media compare unequal.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

import java.io.InputStream;

@DatabaseTable(tableName = "Media")
@DatabaseVersion(version = 6)
public class Media extends StandardEntity {
    /**
     * The type codes are distinct powers of two, so each one occupies its own bit. For example,
     * image together with audio would be 1 | 4 = 5.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_VOICE = 64;

    @DatabaseField
    public int Type;

    @DatabaseField
    public boolean isExpandable;

    @DatabaseField
    public String tUrl;

    @DatabaseField(id = true)
    public long MediaId;

    @DatabaseField
    public String mediaUrl;

    /**
     * This is filled only by the custom GUID deserializer and is not a database column.
     */
    @JsonDeserialize(using = EntityUtils.CustomGUIDDeserializer.class)
    public byte[] mGUID;

    @JsonDeserialize(using = EntityUtils.CustomJsonMediaInfoDeserializer.class)
    public MediaInfo Info = new MediaInfo();

    @JsonIgnore
    public boolean isThumbnail;

    /**
     * This holds whatever stream the caller sets; nothing in this class opens or closes it.
     */
    @JsonIgnore
    private InputStream inputStream;

    @JsonIgnore
    public long getMediaId() {
        return MediaId;
    }

    @JsonIgnore
    public void setMediaId(long mediaId) {
        MediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @JsonIgnore
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @JsonIgnore
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is used rather than a class check, so an instance of a subclass can equal a
        // plain Media.
        if (o instanceof Media) {
            Media media = (Media) o;
            if (MediaId != media.MediaId) return false;
            if (isThumbnail != media.isThumbnail) return false;
            if (Info != null) {
                if (!Info.equals(media.Info)) return false;
            } else if (media.Info != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, combined with the multiplier 31, so
        // equal objects hash alike.
        int result = (int) (MediaId ^ (MediaId >>> 32));
        result = 31 * result + (Info != null ? Info.hashCode() : 0);
        result = 31 * result + (isThumbnail ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The string shows only MediaId, mediaUrl and isThumbnail, leaving out Type, the thumbnail
        // URL and Info.
        return "Media{" +
                "MediaId=" + MediaId +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", isThumbnail=" + isThumbnail +
                '}';
    }
}

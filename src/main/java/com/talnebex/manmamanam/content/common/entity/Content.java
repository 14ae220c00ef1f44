/*
 * Represents a post: title, brief text, body, featured media, owning page, publish date, and like,
 * bookmark and featured flags. ORMLite stores it in the Content table, keyed on PostId. Media,
 * Page and PeopleParam are foreign rows that are refreshed automatically on read. Purchase info,
 * click action, post medias, point and the ad flag have no DatabaseField, so they exist only in
 * memory and in JSON. Unknown JSON properties are ignored, so extra fields in incoming JSON do not
 * make parsing fail. Equality and hashing depend on PostId alone.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.common.widget.ClickAction;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Content")
@DatabaseVersion(version = 6)
public class Content extends StandardEntity {
    /**
     * This is stored in the table but excluded from JSON, so it is never read from or written to
     * incoming or outgoing JSON.
     */
    @JsonIgnore
    @DatabaseField
    public boolean isFullContent;

    @DatabaseField
    public long CLID;

    /**
     * PostId is a supplied primary key, not a generated one, so it must be set before the row is
     * saved.
     */
    @DatabaseField(id = true)
    public long PostId;

    @DatabaseField
    public String Title;

    @DatabaseField
    public String BriefDescription;

    @DatabaseField
    public int MainContentType;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media FeaturedMedia;

    @DatabaseField
    public String Content;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Page Page;

    /**
     * Dates go through EntityUtils' custom converters in both directions, so their JSON form is
     * defined there.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    @DatabaseField
    public Date PublishDate;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PeopleParam PeopleParam;

    /**
     * Like CLID, this is a plain long column with no accessor logic.
     */
    @DatabaseField
    public long LLID;

    @DatabaseField
    public boolean isBookmarked;

    @DatabaseField
    public boolean isLiked;

    @DatabaseField
    public boolean isFeatured;

    /**
     * None of the fields from here down are columns, so they are lost when a Content is reloaded
     * from the database.
     */
    public PurchaseInfo PurchaseInfo;

    /**
     * Only a deserializer is declared, so serializing this field uses Jackson's default handling
     * for ClickAction.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
    public ClickAction Action;

    /**
     * These medias are not stored on this row; ContentMedia rows link Content to MediaContainer in
     * the database.
     */
    public List<MediaContainer> PostMedias;

    public long Point;

    public boolean IsAd;

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public long getCLID() {
        return CLID;
    }

    public void setCLID(long CLID) {
        this.CLID = CLID;
    }

    public long getPostId() {
        return PostId;
    }

    /**
     * This takes an int, which is widened to the long field, so only ids within int range can be
     * set through this method.
     */
    public void setPostId(int postId) {
        this.PostId = postId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getBriefDescription() {
        return BriefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.BriefDescription = briefDescription;
    }

    public int getMainContentType() {
        return this.MainContentType;
    }

    public void setMainContentType(int mainContentType) {
        this.MainContentType = mainContentType;
    }

    public Media getFeaturedMedia() {
        return FeaturedMedia;
    }

    public void setFeaturedMedia(Media featuredMedia) {
        this.FeaturedMedia = featuredMedia;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public Date getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.PublishDate = publishDate;
    }

    public PeopleParam getPeopleParam() {
        return PeopleParam;
    }

    public void setPeopleParam(PeopleParam peopleParam) {
        this.PeopleParam = peopleParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Content content = (Content) o;

        // Only PostId is compared, so two copies of a post with different flags or text are still
        // equal.
        if (PostId != content.PostId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit PostId into 32 bits by XORing its high and low halves. For example,
        // PostId 5 gives 5, and 2^32 + 5 gives 1 ^ 5 = 4.
        return (int) (PostId ^ (PostId >>> 32));
    }

    /**
     * This returns the constant 0, whatever the value of MainContentType.
     */
    public int getType() {
        return 0;
    }

}

/*
 * Holds one comment as a row in the Comment table: the author as a foreign User, a timestamp, the
 * text, and a CommentConfig with its permission flags. ORMLite loads the CommentConfig
 * automatically when the comment is read. The date and the config go through EntityUtils' custom
 * Jackson converters. The reply count and nested replies are not columns. Equality and hashing
 * depend on Id alone.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName="Comment")
@DatabaseVersion(version = 1)
public class Comment extends StandardEntity {
    /**
     * With id = true the key is supplied rather than generated, so Id must be set before the row
     * is inserted.
     */
    @DatabaseField(id = true)
    public int Id;

    /**
     * There is no foreignAutoRefresh, so after a query only the id of this User is filled in.
     */
    @DatabaseField(foreign = true)
    public User User;

    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    @DatabaseField
    public Date Date;

    @DatabaseField
    public String Text;

    @JsonDeserialize(using = EntityUtils.CustomJsonCommentConfigDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonCommentConfigSerializer.class)
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    public CommentConfig commentConfig;

    public int ReplyCount;

    /**
     * This is not a column, so replies are never read from or written to the Comment table through
     * this field.
     */
    public List<Comment> Replies;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        if (Id != comment.Id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returning Id directly matches equals, so comments with the same Id hash alike.
        return Id;
    }
}

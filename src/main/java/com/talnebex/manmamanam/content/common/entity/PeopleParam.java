/*
 * The like count of a post, read from JSON and kept in its own table.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * What people did with a post: how many liked it.
 */
@DatabaseTable(tableName = "PeopleParam")
@DatabaseVersion(version = 6)
public class PeopleParam extends StandardEntity
{
    /**
     * Assigned by the database on insert; JsonIgnore keeps it out of JSON in both directions.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public int LikeCount;

    public int getLikeCount()
    {
        return LikeCount;
    }
}

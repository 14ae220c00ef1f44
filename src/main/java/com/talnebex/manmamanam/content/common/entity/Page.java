/*
 * Maps a page record to the OrmLite Page table and to JSON, with identity defined only by Id.
 * equals and hashCode both use Id alone, so two Page objects with the same Id but different names
 * are equal and land in the same hash bucket.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * Pojo Class
 * Identity : Id
 */
@JsonPropertyOrder({ "Id","Name","Username","isSubscribed","ProfilePic","Owner","Type","HexBGColor" })
@DatabaseTable(tableName = "Page")
@DatabaseVersion(version = 6)
public class Page extends StandardEntity
{
    // Caller-assigned primary key and the only input to equals and hashCode.
    @DatabaseField(id = true)
    public long Id;

    @DatabaseField
    public String Name;

    @DatabaseField
    public String IssueName;

    @DatabaseField
    public String Username;

    @DatabaseField
    public boolean isSubscribed;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media ProfilePic;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media Icon;

    @DatabaseField
    public int Type;

    @DatabaseField
    public String HexBGColor;

    // TitleImage has no DatabaseField, so it is absent when a Page is read back from the database.
    public Media TitleImage;

    @DatabaseField
    public boolean isFeatured;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The getClass comparison means a SupplierPage or TopicPage never equals a Page with the
        // same Id, even though their hash codes match.
        if (o == null || getClass() != o.getClass()) return false;

        Page page = (Page) o;

        if (Id != page.Id) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit Id into an int by XOR of its halves, as Long.hashCode does; e.g. Id
        // 0x100000001 gives 1 ^ 1 = 0.
        return (int) (Id ^ (Id >>> 32));
    }
}

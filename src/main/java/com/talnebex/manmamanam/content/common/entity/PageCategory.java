/*
 * Groups a list of Page records under a category id, friendly name, username, icon and featured
 * flag. It carries OrmLite table annotations, but none of its fields has a DatabaseField
 * annotation.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

import java.util.List;

/**
 * Pojo Class
 * Identity : Id
 */
@JsonPropertyOrder({ "Id","FriendlyName","Username","Pages","isFeatured"})
@DatabaseTable(tableName = "PageCategory")
@DatabaseVersion(version = 1)
public class PageCategory extends StandardEntity
{
    public long Id;

    public String FriendlyName;

    public String Username;

    public List<Page> Pages;

    public boolean isFeatured;

    public Media IconImage;

}

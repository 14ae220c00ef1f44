/*
 * Extends Comment with an integer Rate and maps it to its own OrmLite Review table.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

@DatabaseTable(tableName = "Review")
@DatabaseVersion(version = 1)
public class Review extends Comment
{
    @DatabaseField
    public int Rate;
}

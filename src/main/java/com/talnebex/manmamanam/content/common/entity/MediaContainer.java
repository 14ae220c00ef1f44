/*
 * Stores one Media reference and an Importancy value as an OrmLite row keyed by id, and lets
 * Jackson skip unknown JSON properties when filling it.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * Identity = id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "MediaContainer")
@DatabaseVersion(version = 6)
public class MediaContainer extends StandardEntity
{
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public int Importancy;
    /**
     * OrmLite stores only the Media id in this table, and foreignAutoRefresh loads the full Media
     * row on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media Media;
}

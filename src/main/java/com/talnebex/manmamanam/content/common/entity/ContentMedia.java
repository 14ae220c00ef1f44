/*
 * Join row in the ContentMedia table that links one Content to one MediaContainer, with a
 * generated id. On read, the media side is fully loaded and the content side holds only its id.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

@DatabaseTable(tableName = "ContentMedia")
@DatabaseVersion(version = 6)
public class ContentMedia extends StandardEntity {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true)
    public Content content;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public MediaContainer media;
}

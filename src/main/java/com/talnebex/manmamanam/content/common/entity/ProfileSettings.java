/*
 * Maps one row of the ProfileSettings table, versioned 6 for the schema, holding a single flag
 * about editing; the generated row id stays out of JSON.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * Whether the part of a profile that holds it may be edited by the user.
 */
@DatabaseTable(tableName = "ProfileSettings")
@DatabaseVersion(version = 6)
public class ProfileSettings extends StandardEntity
{
    /**
     * ORMLite assigns this key on insert, and JsonIgnore keeps it out of JSON in both directions,
     * so it exists only locally.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    public long id;

    /**
     * Stored as its own column and defaults to false until set.
     */
    @DatabaseField
    public boolean isEditable;
}

/*
 * Maps a child record both to the ORMLite table Child and to JSON through Jackson, with getters
 * and setters over the public fields. All three dates go through custom serializers in EntityUtils
 * in both directions. The parent and the picture are stored as foreign references to their own
 * tables.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

import java.util.Date;

@DatabaseTable(tableName = "Child")
@DatabaseVersion(version = 6)
public class Child extends StandardEntity {
    /**
     * Primary key whose value comes from the record itself, not generated by the database.
     */
    @DatabaseField(id = true)
    public long Id;
    /**
     * Stored as the parent's id column; without auto-refresh, a loaded child's Parent holds only
     * that id until refreshed.
     */
    @DatabaseField(foreign = true)
    public User Parent;
    @DatabaseField
    public String Name;
    @DatabaseField
    public int Gender;
    @DatabaseField
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    public Date BirthDate;
    @DatabaseField
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    public Date RegisterDate;
    @DatabaseField
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    public Date LastPeriodDate;
    /**
     * Auto-refresh makes each Child query also load its Media row, costing an extra query per
     * child.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media Picture;

    /**
     * ORMLite and Jackson both create instances through this no-argument constructor.
     */
    public Child() {
    }

    public Media getPicture() {
        return this.Picture;
    }

    public void setPicture(Media picture) {
        this.Picture = picture;
    }

    public long getId() {
        return this.Id;
    }

    /**
     * Takes an int that widens to the long Id, so ids beyond the int range must be assigned
     * through the field directly.
     */
    public void setId(int id) {
        this.Id = id;
    }

    public User getParent()
    {
        return this.Parent;
    }

    public void setParent(User parent)
    {
        this.Parent = parent;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public int getGender()
    {
        return this.Gender;
    }

    public void setGender(int gender)
    {
        this.Gender = gender;
    }

    public Date getBirthDate() {
        return this.BirthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.BirthDate = birthDate;
    }

    public Date getRegisterDate() {
        return this.RegisterDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.RegisterDate = registerDate;
    }

    public Date getLastPeriodDate() {
        return this.LastPeriodDate;
    }

    public void setLastPeriodDate(Date lastPeriodDate) {
        this.LastPeriodDate = lastPeriodDate;
    }
}

/*
 * Keeps a user's family-planning state in the ChildrenInfo table through ORMLite: whether they
 * want children, have children or are pregnant, and the last period date. The public fields are
 * the ORMLite columns. The accessors expose them to other code, and several of them are hidden
 * from JSON. The list of children is kept only on the object.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "ChildrenInfo")
@DatabaseVersion(version = 6)
public class ChildrenInfo extends StandardEntity{

    /**
     * The database assigns this id on insert, and it is kept out of JSON.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public boolean wantsToHaveKids;

    @DatabaseField
    public boolean hasKids;

    @DatabaseField
    public boolean isPregnant;

    @DatabaseField
    public Date LastPeriodDate;

    /**
     * This list has no DatabaseField, so ORMLite neither stores nor loads it with the row.
     */
    public List<Child> Children;

    public List<Child> getChildren() {
        return Children;
    }

    public void setChildren(List<Child> children) {
        this.Children = children;
    }

    /**
     * The getter is hidden from JSON, but the public field it returns is not annotated.
     */
    @JsonIgnore
    public Date getLastPeriodDate() {
        return LastPeriodDate;
    }

    public void setLastPeriodDate(Date lastPeriodDate) {
        this.LastPeriodDate = lastPeriodDate;
    }

    @JsonIgnore
    public long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(long id) {
        this.id = id;
    }

    /**
     * This is not named in getter style, so it is not a standard bean accessor for the field.
     */
    @JsonIgnore
    public boolean wantsToHaveKids() {
        return wantsToHaveKids;
    }

    public void setWantsToHaveKids(boolean wantsToHaveKids) {
        this.wantsToHaveKids = wantsToHaveKids;
    }

    @JsonIgnore
    public boolean isPregnant() {
        return isPregnant;
    }

    public void setIsPregnant(boolean isPregnant) {
        this.isPregnant = isPregnant;
    }

    @JsonIgnore
    public boolean hasKids() {
        return hasKids;
    }

    public void setHasKids(boolean hasKids) {
        this.hasKids = hasKids;
    }

}

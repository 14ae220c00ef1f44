/*
 * Maps a user's profile to the OrmLite UserProfile table keyed by UserId. Settings, contact,
 * connectivity, children info and the User are linked as foreign rows that OrmLite loads on read.
 * Both dates pass through custom EntityUtils converters in each direction. JSON uses the public
 * fields, and every accessor except getSettings and setSettings is JsonIgnore.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

import java.util.Date;

/**
 * Identity: UserId
 */

@DatabaseTable(tableName = "UserProfile")
@DatabaseVersion(version = 6)
public class UserProfile extends StandardEntity
{
    /**
     * Caller-assigned primary key, held apart from User.UserId; this class does not keep the two
     * equal.
     */
    @DatabaseField(id = true)
    public long UserId;
    @DatabaseField
    public String BirthPlace;
    /**
     * A plain int with no constants defined here, so any int value is accepted.
     */
    @DatabaseField
    public int Gender;
    /**
     * Custom EntityUtils serializer and deserializer replace Jackson's default Date handling both
     * ways, so the JSON date format is set there.
     */
    @DatabaseField
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    public Date BirthDate;
    /**
     * Uses the same date converters as BirthDate.
     */
    @DatabaseField
    @JsonDeserialize(using = EntityUtils.CustomJsonDateDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonDateSerializer.class)
    public Date JoinDate;

    /**
     * Only the ProfileSettings id is stored here; foreignAutoRefresh loads the full row on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ProfileSettings Settings;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ContactInfo ContactInfo;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ConnectivityInfo ConnectivityInfo;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ChildrenInfo ChildrenInfo;

    /**
     * Foreign User row loaded on read; its UserId is independent of this profile's UserId.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User User;

    /**
     * JsonIgnore on the accessors keeps them out of JSON, leaving the capitalised public fields as
     * the JSON properties.
     */
    @JsonIgnore
    public long getUserId() {
        return UserId;
    }
    @JsonIgnore
    public void setUserId(long userId) {
        UserId = userId;
    }
    @JsonIgnore
    public String getBirthPlace() {
        return BirthPlace;
    }
    @JsonIgnore
    public void setBirthPlace(String birthPlace) {
        BirthPlace = birthPlace;
    }
    @JsonIgnore
    public int getGender() {
        return Gender;
    }
    @JsonIgnore
    public void setGender(int gender) {
        Gender = gender;
    }
    /**
     * Returns the stored Date itself, not a copy, so changing it changes this profile.
     */
    @JsonIgnore
    public Date getBirthDate() {
        return BirthDate;
    }
    @JsonIgnore
    public void setBirthDate(Date birthDate) {
        BirthDate = birthDate;
    }
    @JsonIgnore
    public Date getJoinDate() {
        return JoinDate;
    }
    @JsonIgnore
    public void setJoinDate(Date joinDate) {
        JoinDate = joinDate;
    }

    /**
     * With no JsonIgnore, Jackson treats this getter and setter as a property named settings,
     * alongside the Settings field.
     */
    public ProfileSettings getSettings() {
        return Settings;
    }

    public void setSettings(ProfileSettings settings) {
        Settings = settings;
    }

    @JsonIgnore
    public ContactInfo getContactInfo() {
        return ContactInfo;
    }
    @JsonIgnore
    public void setContactInfo(ContactInfo contactInfo) {
        ContactInfo = contactInfo;
    }
    @JsonIgnore
    public ConnectivityInfo getConnectivityInfo() {
        return ConnectivityInfo;
    }
    @JsonIgnore
    public void setConnectivityInfo(ConnectivityInfo connectivityInfo) {
        ConnectivityInfo = connectivityInfo;
    }
    @JsonIgnore
    public ChildrenInfo getChildrenInfo() {
        return ChildrenInfo;
    }
    @JsonIgnore
    public void setChildrenInfo(ChildrenInfo childrenInfo) {
        ChildrenInfo = childrenInfo;
    }


}

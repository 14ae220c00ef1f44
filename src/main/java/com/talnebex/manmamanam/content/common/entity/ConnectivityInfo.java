/*
 * Stores follower and following counts in the ConnectivityInfo table, linked to a ProfileSettings
 * row that ORMLite loads along with it. The generated id and every accessor are hidden from JSON.
 * The public count fields and the settings field carry no such annotation.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

@DatabaseTable(tableName = "ConnectivityInfo")
@DatabaseVersion(version = 6)
public class ConnectivityInfo extends StandardEntity {

    @JsonIgnore(true)
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public int Followers;

    @DatabaseField
    public int Following;

    /**
     * foreignAutoRefresh makes reading a row also fetch the full ProfileSettings, not only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ProfileSettings Settings;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public ConnectivityInfo() {

    }

    @JsonIgnore(true)
    public int getFollowers() {
        return Followers;
    }

    @JsonIgnore(true)
    public void setFollowers(int followers) {
        Followers = followers;
    }

    @JsonIgnore(true)
    public int getFollowing() {
        return Following;
    }

    @JsonIgnore(true)
    public void setFollowing(int following) {
        Following = following;
    }

    @JsonIgnore(true)
    public ProfileSettings getSettings() {
        return Settings;
    }

    @JsonIgnore(true)
    public void setSettings(ProfileSettings settings) {
        Settings = settings;
    }
}

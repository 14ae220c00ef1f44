/*
 * Maps a user to the OrmLite User table and to JSON, with identity defined only by UserId. Jackson
 * works through the public capitalised fields. Every getter and setter is JsonIgnore, so they
 * serve Java callers and add no lower-case JSON properties. equals, hashCode and toString all use
 * UserId, and toString also shows Nickname.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * Pojo Class
  */
@DatabaseTable(tableName = "User")
@DatabaseVersion(version = 6)
public class User extends StandardEntity
{
    /**
     * Caller-assigned primary key and the only value compared by equals and hashed by hashCode.
     */
    @DatabaseField(id = true)
    public long UserId;
    @DatabaseField
    public String UserName;
    @DatabaseField
    public String FirstName;
    @DatabaseField
    public String LastName;
    @DatabaseField
    public String Nickname;
    /**
     * Only the Media id is stored in this table; foreignAutoRefresh makes OrmLite load the full
     * Media on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Media ProfilePic;



    @JsonIgnore
    public String getNickname() {
        return Nickname;
    }
    @JsonIgnore
    public void setNickname(String nickname) {
        Nickname = nickname;
    }
    @JsonIgnore
    public String getFirstName() {
        return FirstName;
    }
    @JsonIgnore
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }
    @JsonIgnore
    public String getLastName() {
        return LastName;
    }
    @JsonIgnore
    public void setLastName(String lastName) {
        LastName = lastName;
    }
    @JsonIgnore
    public long getUserId() {
        return UserId;
    }
    @JsonIgnore
    public void setUserId(long userId) {
        UserId = userId;
    }
    @JsonIgnore
    public Media getProfilePic() {
        return ProfilePic;
    }
    @JsonIgnore
    public void setProfilePic(Media profilePic) {
        ProfilePic = profilePic;
    }
    @JsonIgnore
    public String getUserName() {
        return UserName;
    }
    @JsonIgnore
    public void setUserName(String userName) {
        UserName = userName;
    }
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Exact class match, so an instance of a User subclass never equals a User with the same
        // UserId.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (UserId != user.UserId) return false;

        return true;
    }
    @Override
    public int hashCode()
    {
        // Same XOR folding as Long.hashCode; e.g. UserId 42 gives 42, while 2^32 + 5 gives 5 ^ 1 =
        // 4.
        return (int) (UserId ^ (UserId >>> 32));
    }
    @Override
    public String toString() {
        // Prints only UserId and Nickname; a null Nickname appears as 'null' inside the quotes.
        return "User{" +
                "UserId=" + UserId +
                ", Nickname='" + Nickname + '\'' +
                '}';
    }

}

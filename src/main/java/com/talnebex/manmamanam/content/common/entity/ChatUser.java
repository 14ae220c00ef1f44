/*
 * A member entity filled from JSON. It is compared by the nested user's id, so collections treat
 * two copies of the same member as one.
 */
package com.talnebex.manmamanam.content.common.entity;

/**
 * A member of a chat as the member lists show it: the user, the role and when it was last seen.
 */
public class ChatUser extends StandardEntity
{
    public enum UserType
    {
        NORMAL, GROUP_ADMIN, EXPERT, CUSTOM
    }

    public User user;
    /**
     * Members with no type in the data stay NORMAL.
     */
    private UserType userType = UserType.NORMAL;
    private String role;
    private int color;
    private long onLineTime;

    public UserType getUserType()
    {
        return userType;
    }

    public void setUserType(UserType userType)
    {
        this.userType = userType;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public int getColor()
    {
        return color;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public void setOnLineTime(long onLineTime)
    {
        this.onLineTime = onLineTime;
    }

    /**
     * The same member is the same user id.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ChatUser))
            return false;
        ChatUser that = (ChatUser) o;
        // A member without a user is equal only to itself, not even to another member without one.
        return user != null && that.user != null && user.UserId == that.user.UserId;
    }

    @Override
    public int hashCode()
    {
        // The hash depends only on the user id, so equal members hash alike; with no user the hash
        // is 0.
        return user != null ? (int) (user.UserId ^ (user.UserId >>> 32)) : 0;
    }
}

/*
 * Holds a User with a session id and secret, all fixed at construction since only getters exist.
 */
package com.talnebex.manmamanam.content.common.entity;

public class UserSession
{
    private User user;
    private  long sessionSecret;
    private  long sessionID;

    /**
     * Takes the id before the secret, the reverse of the field order; swapping two long arguments
     * still compiles.
     */
    public UserSession(User user, long sessionID, long sessionSecret) {
        this.user = user;
        this.sessionSecret = sessionSecret;
        this.sessionID = sessionID;
    }

    public User getUser() {
        return user;
    }

    public long getSessionSecret() {
        return sessionSecret;
    }

    public long getSessionID() {
        return sessionID;
    }
}

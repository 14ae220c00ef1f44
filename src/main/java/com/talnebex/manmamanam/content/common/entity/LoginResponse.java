/*
 * An entity read from the sign-in answer and also stored as an ORMLite table. Only fields marked
 * as database fields are saved. err, AuthMethod, AuthSettings and verification_type live only in
 * the parsed response.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;

/**
 * The server's answer to sign-in and verification. UserId is -1 while a one-time code is awaited;
 * after verification it carries the session. AuthMethod 2 asks for the phone-auth flow, whose
 * keys come in AuthSettings.
 */
@DatabaseTable(tableName = "LoginResponse")
@DatabaseVersion(version = 6)
public class LoginResponse extends StandardEntity
{
    /**
     * The user id is the table's key, so the table holds one row per user id.
     */
    @DatabaseField(id = true)
    public long UserId;
    @DatabaseField
    public long sessionId;
    @DatabaseField
    public long sessionSecret;
    @DatabaseField
    public boolean filledProfile;
    @DatabaseField
    public boolean isSuccessful;
    public int err;
    @DatabaseField
    public String msg;
    public int AuthMethod;
    public AuthSettings AuthSettings;
    public String verification_type;

    /**
     * Holds the consumer key and secret read from the response; neither is stored in the table.
     */
    public static class AuthSettings extends StandardEntity
    {
        public String consumerKey;
        public String consumerSecret;
    }

    public long getUserId()
    {
        return UserId;
    }

    public boolean isSuccessful()
    {
        return isSuccessful;
    }

    public String getMessage()
    {
        return msg;
    }

    public void setMessage(String message)
    {
        this.msg = message;
    }
}

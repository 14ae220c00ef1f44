/*
 * Stores contact details (phone, email, address and website) in the ContactInfo table, tied to a
 * ProfileSettings row that ORMLite loads automatically. Phone and address pass through
 * EntityUtils' numerical-string Jackson converters in both directions. Email and website are
 * mapped as plain strings. The generated id stays out of JSON, and so do the accessors for phone,
 * email and address. The settings accessors are not annotated.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talnebex.manmamanam.content.common.DatabaseVersion;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

@DatabaseTable(tableName = "ContactInfo")
@DatabaseVersion(version = 6)
public class ContactInfo extends StandardEntity{

    /**
     * The database generates this id on insert, and it never appears in JSON.
     */
    @JsonIgnore(true)
    @DatabaseField(generatedId = true)
    public long id;

    /**
     * The EntityUtils serializer and deserializer pair defines how this text is changed on the way
     * in and out.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonNumericalStringDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonNumericalStringSerializer.class)
    @DatabaseField
    public String PhoneNumber;

    @DatabaseField
    public String EmailAddress;

    /**
     * The address uses the same numerical-string converter pair as the phone number.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonNumericalStringDeserializer.class)
    @JsonSerialize(using = EntityUtils.CustomJsonNumericalStringSerializer.class)
    @DatabaseField
    public String Address;

    /**
     * Website has no accessors, so code reads and writes the public field directly.
     */
    @DatabaseField
    public String Website;

    /**
     * ORMLite refreshes this foreign ProfileSettings on read, so a query returns it fully loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ProfileSettings Settings;

    /**
     * ORMLite needs this no-argument constructor to build instances from rows.
     */
    public ContactInfo() {

    }

    @JsonIgnore(true)
    public String getPhoneNumber() {
        return PhoneNumber;
    }

    @JsonIgnore(true)
    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    @JsonIgnore(true)
    public String getEmailAddress() {
        return EmailAddress;
    }

    @JsonIgnore(true)
    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    @JsonIgnore(true)
    public String getAddress() {
        return Address;
    }

    @JsonIgnore(true)
    public void setAddress(String address) {
        Address = address;
    }

    public ProfileSettings getSettings() {
        return Settings;
    }

    public void setSettings(ProfileSettings settings) {
        Settings = settings;
    }
}

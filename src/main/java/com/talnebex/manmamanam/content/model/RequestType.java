/*
 * Tags each request category with a string; IServerManager.getServerURL takes one of these
 * constants.
 */
package com.talnebex.manmamanam.content.model;

public enum  RequestType  {
    SIGN_IN("SignIn"),
    CONTENT("Content"),
    SHOP("Shop"),
    PROFILE("Profile"),
    POST("Post"),
    CONTEST("Contest"),
    SERVER("Server"),
    PEOPLE_PARAM("PeopleParam"),
    PAGE("Pages"),
    SETTINGS("Settings"),
    CHAT("Chat"),
    WALLET("Wallet"),
    ACADEMY("Academy"),
    DynamoCase("Dynamo"),
    CHILD("Child"),
    /**
     * Unlike the other constants, this value is a file name rather than a category name.
     */
    EMOJI("emoji_v7.zip"),
    SEARCH("Search");

    /**
     * Not final, so assigning it changes the string for every user of that constant.
     */
    public String value;
    RequestType(String value) {
        this.value = value;
    }
}

/*
 * Extends CallInfo with flags for whether chatting is allowed and purchased.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatInfo extends CallInfo{
    public boolean CanChat;
    public boolean IsPurchased;
}

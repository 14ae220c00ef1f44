/*
 * Extends ChatMessage with an int rate and the rating User.
 */
package com.talnebex.manmamanam.content.common.entity;

/**
 * POJO Class
 */
public class RateChatMessage extends ChatMessage
{
    public int rate = -1;
    public User rater;
    /**
     * Copies through the parent constructor; field initializers run after it, so rate is -1 and
     * rater null.
     */
    public RateChatMessage(ChatMessage message) {
        super(message);
    }
}

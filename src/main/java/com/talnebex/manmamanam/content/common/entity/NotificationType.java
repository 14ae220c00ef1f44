/*
 * Describes a notification type that can nest child types through Childs, forming a tree; Childs
 * stays null unless set.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * POJO Class
 */
public class NotificationType extends StandardEntity
{
    public long Id;
    public String Name;
    public String FriendlyName;
    public boolean isBroadcast;
    public List<NotificationType> Childs;
}

/*
 * Describes a public group with display data, a TimeTable and permission holders. SendingOptions
 * and AllowActions are read through custom EntityUtils deserializers instead of Jackson's plain
 * field matching.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

/**
 * Identity : Id
 */
public class PublicGroup extends StandardEntity
{

    public long Id;

    public String Name;

    public String Description;

    public String Link;

    public int OnlineUsers;

    public boolean canJoin;

    @JsonDeserialize(using = EntityUtils.CustomJsonSendingOptionsDeserializer.class)
    public SendingOptions SendingOptions;

    @JsonDeserialize(using = EntityUtils.CustomJsonAllowActionsDeserializer.class)
    public AllowActions AllowActions;

    public Media Icon;

    public Media Background;

    public String Overlay;

    public TimeTable TimeTable;

}

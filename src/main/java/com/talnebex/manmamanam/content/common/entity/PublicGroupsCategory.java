/*
 * Groups PublicGroup entries under a category; unlike its siblings it does not extend
 * StandardEntity, so it is not Serializable through that base.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class PublicGroupsCategory {

    public long Id;

    public String Name;

    public Media Cover;

    public String Description;

    public String Overlay;

    public long OnlineUsers;

    public List<PublicGroup> Groups;

    public boolean isExpanded=false;

}

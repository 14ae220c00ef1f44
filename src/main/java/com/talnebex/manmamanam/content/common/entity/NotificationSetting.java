/*
 * Pairs a NotificationType with an enabled flag and a session id.
 */
package com.talnebex.manmamanam.content.common.entity;

public class NotificationSetting extends StandardEntity
{
    public NotificationType Type;
    public boolean Enabled;
    public long SessionId;
}

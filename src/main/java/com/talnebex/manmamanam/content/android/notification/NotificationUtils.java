/*
 * createNotificationData is the single entry point: it copies the plain string fields, parses the
 * numbers with fallbacks, and picks the action class from typeName before parsing actionData into
 * it. The result comes back paired with the id the caller chose.
 */
package com.talnebex.manmamanam.content.android.notification;

import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.entity.NotificationData;

import java.util.Map;

/**
 * Reads a push message's data (all strings) into NotificationData: typeName, title, alert,
 * sound, badge, origin, date, and actionData as JSON of the action class its typeName names.
 */
public class NotificationUtils
{
    /** The notification data and the id to show it under. */
    public static class NotificationDataPair
    {
        private final NotificationData notificationData;
        private final int id;

        NotificationDataPair(NotificationData notificationData, int id)
        {
            this.notificationData = notificationData;
            this.id = id;
        }

        public NotificationData getNotificationData()
        {
            return notificationData;
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Missing keys leave the string fields null. The id is stored both in the notification and in
     * the pair.
     */
    public static NotificationDataPair createNotificationData(Map<String, String> data, int id)
    {
        NotificationData notification = new NotificationData();
        notification.id = id;
        notification.typeName = data.get("typeName");
        notification.title = data.get("title");
        notification.alert = data.get("alert");
        notification.sound = data.get("sound");
        notification.origin = data.get("origin");
        notification.badge = parseInt(data.get("badge"));
        // With no date key the time of receipt is used; a date that does not parse also gives the
        // current time, through parseLong.
        notification.date = data.containsKey("date") ? parseLong(data.get("date")) : System.currentTimeMillis();
        Class<? extends NotificationData.ActionData> actionClass = actionClass(notification.typeName);
        // actionData stays unset when typeName is unknown or the message carries none.
        if (actionClass != null && data.get("actionData") != null)
            notification.actionData = Util.deserializeJson(data.get("actionData"), actionClass);
        return new NotificationDataPair(notification, id);
    }

    private static Class<? extends NotificationData.ActionData> actionClass(String typeName)
    {
        if (typeName == null)
            return null;
        // Matched without regard to case: a typeName of OpenPost selects OpenPostActionData. Any
        // other name gives null.
        switch (typeName.toLowerCase())
        {
            case "cmntonpost":
                return NotificationData.CommentOnPostActionData.class;
            case "cmntreply":
                return NotificationData.ReplyOnCommentActionData.class;
            case "mediaplayernotification":
                return NotificationData.MediaPlayerActionData.class;
            case "openpost":
                return NotificationData.OpenPostActionData.class;
            case "openpage":
                return NotificationData.OpenPageActionData.class;
            case "openweb":
                return NotificationData.OpenWebActionData.class;
            case "doaction":
                return NotificationData.DoActionData.class;
            default:
                return null;
        }
    }

    private static int parseInt(String value)
    {
        try
        {
            // Whitespace is trimmed, so a badge of " 5 " gives 5; null or text that is not a
            // number gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static long parseLong(String value)
    {
        try
        {
            // Called only for a key that is present; text that is not a number falls back to now.
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return System.currentTimeMillis();
        }
    }
}

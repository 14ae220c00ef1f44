/*
 * Carries a notification's display fields plus an ActionData payload whose concrete subclass
 * describes what the notification does. The nested subclasses are plain field holders. Only
 * DoActionData changes JSON mapping, sending its ClickAction through an EntityUtils custom
 * deserializer.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.common.widget.ClickAction;

public class NotificationData extends StandardEntity
{
    public int id;
    public String sound;
    public String alert;
    public int badge;
    public String title;
    public String origin;
    public String typeName;
    public ActionData actionData;
    public long date;


    /**
     * Empty base type so actionData can hold any of the subclasses below; it adds nothing beyond
     * StandardEntity.
     */
    public static class ActionData extends StandardEntity
    {}

    public static class OpenPostActionData extends ActionData
    {
        public long id;
    }

    public static class OpenPageActionData extends ActionData
    {
        public long id;
        public int type;
        public String name;
        public String color;
    }

    public static class MediaPlayerActionData extends ActionData
    {
        public Content content;
    }

    public static class OpenWebActionData extends ActionData
    {
        public String buttonText;
        public String url;
    }

    public static class DoActionData extends ActionData
    {
        /**
         * Jackson builds this field with the custom deserializer instead of default bean mapping.
         */
        @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
        public ClickAction action;
    }

    public static class CommentOnPostActionData extends ActionData
    {
        public long PostId;
        public long CommentId;
        public long CLID;
        public User user;
        /**
         * CommentType stays 0 when a payload omits it, because Jackson keeps the field
         * initializer's value.
         */
        public int CommentType=0;
    }

    /**
     * Same fields as CommentOnPostActionData plus ParentCommentId, but the two share no base
     * beyond ActionData, so a field added to one does not appear in the other.
     */
    public static class ReplyOnCommentActionData extends ActionData
    {
        public long PostId;
        public long CommentId;
        public long ParentCommentId;
        public long CLID;
        public User user;
        public int CommentType=0;
    }
}

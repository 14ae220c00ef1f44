/*
 * Holds an integer action code, an optional related entity and a string payload. Element, ListItem
 * and ListSection each hold one of these, and each reads it through EntityUtils' custom
 * click-action deserializer. The class has no logic of its own, so the code that reads an action
 * decides what its Type and Data mean.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.talnebex.manmamanam.content.common.entity.StandardEntity;

public class ClickAction extends StandardEntity
{
    /**
     * The only negative code; the other codes fill 1 to 20 without gaps.
     */
    public static final int TYPE_DO_LOOPBACK = -2;

    public static final int TYPE_OPEN_WEB = 1;
    public static final int TYPE_OPEN_POST = 2;
    public static final int TYPE_INSTRUCTOR = 3;
    public static final int TYPE_OPEN_CONSULTATION = 4;
    public static final int TYPE_GROUP = 5;
    public static final int TYPE_BUNDLE = 6;
    public static final int TYPE_VIDEO = 7;
    public static final int TYPE_OPEN_PAGE = 8;
    public static final int TYPE_OPEN_TOPIC = 9;
    public static final int TYPE_OPEN_PRODUCT = 10;
    public static final int TYPE_CLASS = 11;
    public static final int TYPE_OPEN_INSTRUCTOR_CALL = 12;
    public static final int TYPE_OPEN_INSTRUCTOR_CHAT = 13;
    public static final int TYPE_OPEN_PRIVATE_CLASS = 14;
    public static final int TYPE_OPEN_INVOICE = 15;
    public static final int TYPE_OPEN_PURCHASE_INFO = 16;
    public static final int TYPE_AUDIO = 17;
    public static final int TYPE_OPEN_ALERT = 18;
    public static final int TYPE_RELOAD = 19;
    public static final int TYPE_OPEN_CBC = 20;


    /**
     * Meant to hold one of the TYPE_ constants above; nothing in this class checks the value.
     */
    public int Type;
    /**
     * Optional related entity, typed only as the StandardEntity base.
     */
    public StandardEntity Context;
    /**
     * Free-form string payload; this class puts no format on it.
     */
    public String Data;
}

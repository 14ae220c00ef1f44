/*
 * A small display piece attached to list items, shaped by a Type code from the constants below. It
 * carries an icon, colors, a title, a flag and an optional click action.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

public class Element extends StandardEntity
{
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_BADGE = 2;
    public static final int TYPE_LABEL = 3;

    public int Type;
    public Media Icon;
    public String BgColor;
    public String Title;
    public String Color;
    /**
     * Read through the same custom click-action deserializer that ListItem and ListSection use for
     * their actions.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
    public ClickAction Action;
    public boolean IsSteady;
}

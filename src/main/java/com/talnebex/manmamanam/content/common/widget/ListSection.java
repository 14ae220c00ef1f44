/*
 * A titled section holding one ItemList of items, with an optional title image, a description, a
 * "more" action and a HasMore flag.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

public class ListSection<T extends ListItem> {
    public String Title;
    public Media TitleImage;
    public String Description;
    /**
     * Read through a custom item-list deserializer instead of Jackson's default collection
     * handling.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonItemListDeserializer.class)
    public ItemList<T> Items;
    @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
    public ClickAction MoreAction;
    public boolean HasMore;
}

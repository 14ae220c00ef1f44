/*
 * Base of every list item: an optional click action and a list of attached elements, both part of
 * equality and hashing. Each subclass that overrides equals calls super.equals and super.hashCode
 * first and then adds its own fields.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;

import java.util.List;

public class ListItem extends StandardEntity
{
    @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
    public ClickAction Action;

    public List<Element> Elements;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        // instanceof lets any subclass pass this check, so each subclass equals adds its own
        // instanceof test before comparing its fields.
        if (!(o instanceof ListItem)) return false;

        ListItem listItem = (ListItem) o;

        // Null-safe comparison: two null actions match, while a null on only one side fails.
        if (Action != null ? !Action.equals(listItem.Action) : listItem.Action != null) return false;
        return Elements != null ? Elements.equals(listItem.Elements) : listItem.Elements == null;

    }

    @Override
    public int hashCode()
    {
        // Null fields count as 0, matching how equals treats nulls. Elements is folded in with the
        // factor 31.
        int result = Action != null ? Action.hashCode() : 0;
        result = 31 * result + (Elements != null ? Elements.hashCode() : 0);
        return result;
    }
}

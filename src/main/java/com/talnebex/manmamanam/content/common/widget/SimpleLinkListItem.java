/*
 * A list item with an icon and a title, both added to ListItem's equality and hashing.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.talnebex.manmamanam.content.common.entity.Media;

public class SimpleLinkListItem extends ListItem
{
    public Media Icon;
    public String Title;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (!(o instanceof SimpleLinkListItem)) return false;

        // Calling the parent first compares Action and Elements; Icon and Title are compared only
        // after those match.
        if(!super.equals(o)) return false;

        SimpleLinkListItem that = (SimpleLinkListItem) o;

        if (Icon != null ? !Icon.equals(that.Icon) : that.Icon != null) return false;
        return Title != null ? Title.equals(that.Title) : that.Title == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Icon and Title are each mixed in with the factor 31, and a null counts as 0. For
        // example, with a parent hash of 0, a null icon and a title hashing to h, the result is h.
        result = 31 * result + (Icon != null ? Icon.hashCode() : 0);
        result = 31 * result + (Title !=null ? Title.hashCode() : 0);
        return result;
    }
}

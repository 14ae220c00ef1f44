/*
 * Adds cover media and a title to ListItem and includes both in equality and hashing. Most of the
 * other item subtypes build on this class.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.talnebex.manmamanam.content.common.entity.Media;

public class SimpleListItem extends ListItem
{
    public Media Cover;
    public String Title;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (!(o instanceof SimpleListItem)) return false;

        // Calling the parent first compares Action and Elements. Cover and Title are compared only
        // after those match, with nulls on both sides counting as equal.
        if(!super.equals(o)) return false;

        SimpleListItem that = (SimpleListItem) o;

        if (Cover != null ? !Cover.equals(that.Cover) : that.Cover != null) return false;
        return Title != null ? Title.equals(that.Title) : that.Title == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The hash works out to 31*(31*parent + coverHash) + titleHash, with 0 for any null. For
        // example, a parent hash of 0, a null cover and title hash h give h.
        result = 31 * result + (Cover != null ? Cover.hashCode() : 0);
        result = 31 * result + (Title !=null ? Title.hashCode() : 0);
        return result;
    }
}

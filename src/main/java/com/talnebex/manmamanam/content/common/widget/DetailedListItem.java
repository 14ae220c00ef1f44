/*
 * Adds a description text to the simple list item and includes it in equality and hashing.
 */
package com.talnebex.manmamanam.content.common.widget;

public class DetailedListItem extends SimpleListItem
{
    public String Description;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (!(o instanceof DetailedListItem)) return false;

        // Calling the parent first keeps Action, Elements, Cover and Title in the comparison.
        // Description is compared only after those match, and two null descriptions count as
        // equal.
        if(!super.equals(o)) return false;

        DetailedListItem that = (DetailedListItem) o;

        return Description != null ? Description.equals(that.Description) : that.Description == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes Description into the parent's hash with the usual factor 31. A null description
        // counts as 0, so items that are equal also hash alike.
        result = 31 * result + (Description != null ? Description.hashCode() : 0);
        return result;
    }
}

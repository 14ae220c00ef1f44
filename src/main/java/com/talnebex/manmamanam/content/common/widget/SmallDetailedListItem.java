/*
 * A detailed list item that adds two price strings and an availability flag, all checked in
 * equality and hashing.
 */
package com.talnebex.manmamanam.content.common.widget;

public class SmallDetailedListItem extends DetailedListItem {
    public String Price;
    public String PriceNoDiscount;
    public boolean IsAvailable;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (!(o instanceof SmallDetailedListItem)) return false;
        if(!super.equals(o)) return false;

        SmallDetailedListItem that = (SmallDetailedListItem) o;

        // This parses as (!IsAvailable) == that.IsAvailable, which is true exactly when the two
        // flags differ, so items with different availability fail here.
        if (!IsAvailable==that.IsAvailable) return false;
        // Null-safe: two null prices match, while a null on only one side fails.
        if (Price != null ? !Price.equals(that.Price) : that.Price != null) return false;
        return PriceNoDiscount != null ? PriceNoDiscount.equals(that.PriceNoDiscount) : that.PriceNoDiscount == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (Price != null ? Price.hashCode() : 0);
        result = 31 * result + (PriceNoDiscount != null ? PriceNoDiscount.hashCode() : 0);
        // The flag is folded in last as 1 or 0, so two items that differ only in availability get
        // hashes that differ by 1.
        result = 31 * result + (IsAvailable ? 1 : 0);

        return result;
    }
}

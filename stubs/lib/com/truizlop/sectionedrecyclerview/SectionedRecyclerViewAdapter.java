/*
 * Stand-in for truizlop's SectionedRecyclerViewAdapter, which no registry serves: a RecyclerView
 * adapter of sections, each a header, its items and an optional footer.
 */
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected static final int TYPE_SECTION_HEADER = -1, TYPE_SECTION_FOOTER = -2, TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    /** {section, position in section (-1 header, -2 footer)} of an adapter position. */
    private int[] locate(int position)
    {
        for (int section = 0; section < getSectionCount(); section++)
        {
            if (position == 0)
                return new int[]{section, TYPE_SECTION_HEADER};
            position--;
            int items = getItemCountForSection(section);
            if (position < items)
                return new int[]{section, position};
            position -= items;
            if (hasFooterInSection(section))
            {
                if (position == 0)
                    return new int[]{section, TYPE_SECTION_FOOTER};
                position--;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Walks every section on each call, so the count follows data changes at once; truizlop's
     * adapter instead returns a count that it caches and refreshes only when a data-change
     * notification reaches its own observer.
     */
    @Override
    public int getItemCount()
    {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        return count;
    }

    /**
     * Always -1, -2 or -3 in this stub; the library gets the type from getSectionHeaderViewType,
     * getSectionFooterViewType and getSectionItemViewType, which a subclass may override.
     */
    @Override
    public int getItemViewType(int position)
    {
        int at = locate(position)[1];
        return at < 0 ? at : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_SECTION_HEADER)
            return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER)
            return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int[] at = locate(position);
        if (at[1] == TYPE_SECTION_HEADER)
            onBindSectionHeaderViewHolder((H) holder, at[0]);
        else if (at[1] == TYPE_SECTION_FOOTER)
            onBindSectionFooterViewHolder((F) holder, at[0]);
        else
            onBindItemViewHolder((VH) holder, at[0], at[1]);
    }
}

/*
 * Base types for list sections and their cells. ListSectionViewHolder binds a whole ListSection,
 * and its notifyChangesIfNeeded overloads pass the section's items to a SingleSectionListAdapter,
 * either setting a new list or redrawing the same one. Item and its subclasses bind single
 * entries. needBind stores the last bound item as a view tag to skip repeat work, and createBundle
 * is chained up the hierarchy so each level adds its own keys. TitleItem turns popup menu clicks
 * into element actions sent through ActionPerformer.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.widget.DetailedListItem;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SimpleLinkListItem;
import com.talnebex.manmamanam.content.common.widget.SimpleListItem;

public abstract class ListSectionViewHolder<T extends ListItem> extends CViewHolder<ListSection<T>> {

    /**
     * Horizontal padding shared by section rows, dp 8, computed once when the class loads.
     */
    protected static int padding = AndroidUtilities.dp(8);
    /**
     * View tag key under which needBind stores the item a cell last showed.
     */
    private static final int NEED_TO_BIND_TAG_KEY= R.id.elementNeedsClickTagHash;

    public ListSectionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Does nothing by default; subclasses call it and then push items to their lists.
     */
    public void bind(ListSection<T> item) {
    }

    /**
     * Comparing by reference tells a new list apart from the same list already held. A new list
     * replaces the adapter's data, while the same list may have been changed in place, so everything
     * is redrawn.
     */
    protected void notifyChangesIfNeeded(SingleSectionListAdapter adapter, ListSection<T> newSection){
        if(adapter.getItems() != newSection.Items){
            adapter.setItems(newSection.Items);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Sets the section items on the list's adapter. The first time new items are set, one view holder
     * per item is created up front and put into the recycled view pool.
     */
    protected void notifyChangesIfNeeded(RecyclerView listView, ListSection<T> section) {
        // The cast requires the list's adapter to be a SingleSectionListAdapter.
        SingleSectionListAdapter adapter = (SingleSectionListAdapter) listView.getAdapter();
        if (adapter.getItems() != section.Items) {
            adapter.setItems(section.Items);
            // The inposeType tag marks a list that has already been prefilled, so the prefill
            // happens once per list view rather than on every new list.
            Object needToCreate = listView.getTag(R.id.inposeType);
            if (!Boolean.TRUE.equals(needToCreate)) {
                RecyclerView.RecycledViewPool pool = listView.getRecycledViewPool();
                // Creates one holder per item, each of the view type at that position. The pool
                // keeps only up to its per-type maximum (five by default in RecyclerView), so
                // extra holders of one type are dropped.
                for (int i = 0; i < section.Items.size(); i++) {
                    CViewHolder vh = (CViewHolder) adapter.createViewHolder(listView, adapter.getItemViewType(i));
                    pool.putRecycledView(vh);
                }
                listView.setTag(R.id.inposeType, true);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    public static abstract class Item<T extends ListItem> extends CViewHolder<T> implements PopupMenu.OnMenuItemClickListener {

        /**
         * The last bound item; performElementClick reads its Elements, so bind must run first.
         */
        T currentItem;

        public Item(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(T item) {
            currentItem = item;
        }

        protected Bundle createBundle(T item) {
            Bundle bundle = new Bundle();
            // ACTION_DATA is added only when the item has an action. Subclasses call this first
            // and then add keys, so a DetailedItem bundle ends up with ACTION_DATA, title, media
            // and description.
            if (item.Action != null)
                bundle.putString("ACTION_DATA", item.Action.Data);
            return bundle;
        }

        protected boolean needBind(T item) {
            Object ob = itemView.getTag(NEED_TO_BIND_TAG_KEY);
            // When the stored tag equals the new item, the cell already shows it and binding is
            // skipped. Otherwise the item is stored first, so the next call with an equal item
            // returns false.
            if(deepEquals(ob,item)) {
                return false;
            }
            else{
                itemView.setTag(NEED_TO_BIND_TAG_KEY, item);
                return true;
            }
        }

        private boolean deepEquals(Object ob, T item) {
            // Null on either side never counts as equal, so a null item or a view with no tag yet
            // always binds; otherwise equality is whatever the item's equals decides.
            return ob != null && item != null && item.equals(ob);
        }
    }

    public static abstract class SimpleItem<T extends SimpleListItem> extends TitleItem<T> {
        public SimpleItem(View itemView) {
            super(itemView);
        }

        @Override
        protected Bundle createBundle(T item) {
            Bundle bundle = super.createBundle(item);
            bundle.putSerializable("media", item.Cover);
            return bundle;
        }
    }

    public static abstract class DetailedItem<T extends DetailedListItem> extends SimpleItem<T> {
        public DetailedItem(View itemView) {
            super(itemView);
        }

        protected Bundle createBundle(T item) {
            Bundle bundle = super.createBundle(item);
            bundle.putSerializable("description", item.Description);
            return bundle;
        }
    }

    public static abstract class TitleItem<T extends SimpleListItem> extends Item<T> {
        public TitleItem(View itemView) {
            super(itemView);
        }

        @Override
        protected Bundle createBundle(T item) {
            Bundle bundle = super.createBundle(item);
            bundle.putSerializable("title", item.Title);
            return bundle;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            // high bits carry the action type, the low four bits the element position
            int type = itemId >> 8;
            // Only four bits, so positions 0 to 15 fit. Example: itemId 0x203 gives type 2 and
            // position 3; bits 4 to 7 are ignored.
            int elementPosition = itemId & 0xF;
            performElementClick(type, elementPosition);
            return true;
        }

        protected boolean performElementClick(int type, int elementPosition) {
            // Throws if the position is past the end of the bound item's element list.
            Element element = currentItem.Elements.get(elementPosition);
            return performElementClick(type, element);
        }

        protected boolean performElementClick(int type, Element element) {
            Context context = itemView.getContext();
            // The bundle describes the bound item, not the element; only the element's action is
            // dispatched.
            ActionPerformer.dispatchAction(context, element.Action, createBundle(currentItem));
            return true;
        }
    }

    public static abstract class SimpleLinkItem<T extends SimpleLinkListItem> extends Item<T> {

        public SimpleLinkItem(View itemView) {
            super(itemView);
        }

        @Override
        protected Bundle createBundle(T item) {
            Bundle bundle = super.createBundle(item);
            // Link items use their icon as the media entry and add a title on top of the
            // ACTION_DATA set by Item.
            bundle.putSerializable("media", item.Icon);
            bundle.putSerializable("title", item.Title);
            return bundle;
        }
    }

    /**
     * Plain holder whose fields match the arguments of Menu.add(groupId, itemId, order, title).
     */
    protected static class ActionMenu {

        public ActionMenu(int groupId, int itemId, int order, CharSequence title) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.order = order;
            this.title = title;
        }

        public int groupId;
        public int itemId;
        public int order;
        public CharSequence title;
    }

}

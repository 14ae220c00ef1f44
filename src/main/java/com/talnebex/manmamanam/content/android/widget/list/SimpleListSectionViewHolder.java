/*
 * Shows a section of plain link rows inside a nested recycler view. create builds the inner list
 * around an empty SingleSectionListAdapter for the given view type, and bind passes the section on
 * before notifyChangesIfNeeded updates that inner list. Each row is an Item holder that shows the
 * title, posts an academyItemClicked notification through CallbackCenter when tapped, and shows or
 * hides a badge driven by the item's elements.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SimpleLinkListItem;
import com.talnebex.manmamanam.content.common.widget.SimpleListItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleListSectionViewHolder extends ListSectionViewHolder<SimpleLinkListItem> {

    private CRecyclerView listView;

    public SimpleListSectionViewHolder(View itemView) {
        super(itemView);
        // The holder's root view is itself the inner list, so create must pass a CRecyclerView or
        // this cast fails.
        listView = (CRecyclerView) itemView;
    }

    public static SimpleListSectionViewHolder create(ViewGroup parent , int type){
        Context context = parent.getContext();
        List<SimpleListItem> items = new ArrayList<>();
        // The adapter starts empty and reports type as the view type of every position, so all
        // rows of this section get the same kind of holder.
        SingleSectionListAdapter<SimpleListItem> listAdapter = new SingleSectionListAdapter<>(items , type);
        CRecyclerView listView = new CRecyclerView(context);
        listView.setAdapter(listAdapter);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        return new SimpleListSectionViewHolder(listView);
    }

    @Override
    public void bind(ListSection<SimpleLinkListItem> section) {
        super.bind(section);
        notifyChangesIfNeeded(listView, section);
    }

    public static class Item extends ListSectionViewHolder.SimpleLinkItem<SimpleLinkListItem> {

        public ImageView icon;
        public TextView title;
        public TextView itemBadge;

        public Item(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            itemBadge = (TextView)itemView.findViewById(R.id.itemBadge);
        }

        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_simple, parent, false);
            return new Item(view);
        }

        @Override
        public void bind(final SimpleLinkListItem item) {
            // When needBind returns false the whole body is skipped, and the row keeps the title,
            // listener and badge it showed before.
            if(needBind(item)) {
                super.bind(item);
                title.setText(item.Title);
                // A new listener replaces the old one on each bind and captures this item, so a
                // recycled row reports the item it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle, item.Elements);
                    }
                });
				// Only elements with Type 2 turn the badge on; if several do, each overwrites the
				// text, colours and background, so the last one wins, while Type 1 and other types
				// change nothing.
				boolean hasBadge = false;
                if (item.Elements != null && !item.Elements.isEmpty()) {
                    for (int i = 0; i < item.Elements.size() ; i++) {
                        Element element = item.Elements.get(i);
						if(element.Type ==2){
							hasBadge = true;
							itemBadge.setText(element.Title);
							itemBadge.setTextColor(Utils.parseHexColor(element.Color, 0xffaaaaaa, "ff"));
							// A fresh drawable is fetched for each badge element, and SRC_ATOP
							// paints the element's background colour only over the drawable's
							// opaque pixels, keeping the circle shape.
							Drawable mDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.badge_circle, null);
							mDrawable.setColorFilter(new PorterDuffColorFilter(Utils.parseHexColor(element.BgColor, 0xffaaaaaa, "ff"), PorterDuff.Mode.SRC_ATOP));
							// setBackground exists only from API 16, so older devices fall back to
							// setBackgroundDrawable.
							if (Build.VERSION.SDK_INT < 16) {
								itemBadge.setBackgroundDrawable(mDrawable);
							} else {
								itemBadge.setBackground(mDrawable);
							}
							
						}else if(element.Type == 1){
						}
					}
				}
				// The badge is hidden explicitly because a recycled row may still show a badge
				// from an earlier item.
				if(hasBadge)
					itemBadge.setVisibility(View.VISIBLE);
				else
					itemBadge.setVisibility(View.GONE);
			}
		}

        /**
         * Returning false leaves the menu click unhandled.
         */
        public boolean onMenuItemClick(MenuItem item){
            return false;
        }
    }

}

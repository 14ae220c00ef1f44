/*
 * Shows a section of post cards as a horizontal list and binds each card. `create` builds a
 * full-width `CRecyclerView` with side padding and hands it to the constructor. The constructor
 * adds a spacing decoration, a horizontal `PageCategoryAdapter.RtlLinearLayoutManager` and a
 * `SingleSectionListAdapter` that starts empty. `bind` stores the section and lets
 * `notifyChangesIfNeeded` refresh the list. The nested `Item` gives each card a fixed
 * width-to-height ratio. It binds the title, description and image, and an optional media button
 * that posts a different action from the card itself.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;
import com.talnebex.manmamanam.content.common.widget.SmallPostListItem;
import com.talnebex.manmamanam.content.common.widget.TopicListItem;

import java.util.ArrayList;
import java.util.List;

public class SmallPostListSectionViewHolder extends ListSectionViewHolder<TopicListItem>
{
    /**
     * The card height is 17/12 of its width.
     */
    public static final float RATIO = 17f / 12f;
    private CRecyclerView listView;

    public SmallPostListSectionViewHolder(View itemView, int itemType)
    {
        super(itemView);

        Context context = itemView.getContext();

        this.listView = (CRecyclerView) itemView;


        List<SmallDetailedListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);

        PageCategoryAdapter.RtlLinearLayoutManager layoutManager =
                new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        int gap;
        // Item type 10 gets a 2dp spacing decoration and every other type gets 8dp.
        if (itemType == 10)
            gap = AndroidUtilities.dp(2);
        else
            gap = AndroidUtilities.dp(8);
        GridListSectionViewHolder.SpacesItemDecoration itemDecoration =
                new GridListSectionViewHolder.SpacesItemDecoration(gap, 2);
        listView.addItemDecoration(itemDecoration);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);

    }

    public static SmallPostListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();

        CRecyclerView rootView = new CRecyclerView(context);

        RecyclerView.LayoutParams rvLp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(rvLp);

        return new SmallPostListSectionViewHolder(rootView, itemType);
    }

    @Override
    public void bind(ListSection<TopicListItem> section)
    {
        super.bind(section);

        // The superclass must receive the section before the adapter is notified of changes.
        notifyChangesIfNeeded(listView, section);
    }

    public static class Item extends DetailedItem<SmallPostListItem>
    {
        public ImageView itemImage;
        public TextView titleView;
        public TextView itemDescription;
        public View mediaActionBtn;


        public Item(View itemView)
        {
            super(itemView);

            this.itemImage = itemView.findViewById(R.id.itemImage);
            this.titleView = itemView.findViewById(R.id.title);
            this.itemDescription = itemView.findViewById(R.id.itemDescription);
            this.mediaActionBtn = itemView.findViewById(R.id.media_action);


            // `gap` holds the `gridSpanCount` resource, and the screen is divided by 90% of it.
            // For example, with a span of 2 on a 1080px screen, the width is 1080/1.8 = 600px and
            // the height is 600×17/12 = 850px.
            int gap = itemView.getContext().getResources().getInteger(R.integer.gridSpanCount);
            int width = (int) (AndroidUtilities.getScreenWidth() / (gap * 0.9f));
            int height = (int) (width * RATIO);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;

            itemView.setLayoutParams(layoutParams);
        }

        public static Item create(ViewGroup parent)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_large_post_item, parent, false);
            return new Item(view);
        }

        @Override
        public void bind(SmallPostListItem item)
        {
            // Binding is skipped unless `needBind` accepts the item. When it runs, the media
            // button's visibility is always reset, because holders are reused.
            if (needBind(item))
            {
                super.bind(item);

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });

                titleView.setText(item.Title);
                itemDescription.setText(item.Description);

                // Only the first element is checked. It must have type 1 for the media button to
                // show.
                if (item.Elements != null && !item.Elements.isEmpty() && item.Elements.get(0).Type == 1)
                {
                    mediaActionBtn.setVisibility(View.VISIBLE);
                    mediaActionBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Bundle bundle = createBundle(item);
                            // The media button posts the first element's Action, while a tap on
                            // the card itself posts the item's own Action. Both use the same
                            // bundle built from the item.
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Elements.get(0).Action, bundle);
                        }
                    });

                }
                else
                {
                    mediaActionBtn.setVisibility(View.GONE);
                }

                MediaController.getInstance().loadImage(itemImage, item.Cover);
            }
        }
    }
}

/*
 * Shows a section of topic items as a horizontally scrolling row of tall rounded cards inflated
 * from a layout. create builds a padded CRecyclerView, and the constructor adds item spacing, an
 * RTL horizontal layout manager and an adapter that starts empty. bind forwards each section to
 * notifyChangesIfNeeded. Each Item sizes itself from the screen width and the grid span count, and
 * its bind sets the title, loads the cover and handles image clicks.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;
import com.talnebex.manmamanam.content.common.widget.TopicListItem;

import java.util.ArrayList;
import java.util.List;

public class TopicListSectionViewHolder extends ListSectionViewHolder<TopicListItem>
{
    //region static

    public static final float RATIO = 1.3633333f;

    //endregion

    //region privatea

    private CRecyclerView listView;

    //endregion

    //region initialization

    public TopicListSectionViewHolder(View itemView, int itemType)
    {
        super(itemView);
        Context context = itemView.getContext();

        // The cast relies on create passing a CRecyclerView.
        listView = (CRecyclerView) itemView;

        List<SmallDetailedListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);

        // An orientation of 0 is LinearLayoutManager.HORIZONTAL, with no reversed layout.
        PageCategoryAdapter.RtlLinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, 0, false);

        // Item type 10 gets tighter 2dp spacing; every other type gets 8dp.
        int itemSpace = itemType == 10 ? AndroidUtilities.dp(2) : AndroidUtilities.dp(8);
        RecyclerView.ItemDecoration itemDecoration = new GridListSectionViewHolder.SpacesItemDecoration(itemSpace, 2);
        listView.addItemDecoration(itemDecoration);
        listView.setLayoutManager(lm);
        listView.setAdapter(listAdapter);
    }

    public static TopicListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        CRecyclerView rootView = new CRecyclerView(context);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // clipToPadding false lets cards scroll through the inherited side padding instead of
        // being clipped at it.
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setClipToPadding(false);

        rootView.setLayoutParams(lp);

        return new TopicListSectionViewHolder(rootView, itemType);
    }

    //endregion

    //region methots

    @Override
    public void bind(ListSection<TopicListItem> section)
    {
        super.bind(section);

        notifyChangesIfNeeded(listView, section);
    }

    //endregion

    //region item

    public static class Item extends DetailedItem<TopicListItem>
    {
        public RoundedImageView itemImage;
        public TextView titleView;
        public View itemView;

        public Item(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            itemImage = (RoundedImageView) itemView.findViewById(R.id.itemImage);
            titleView = (TextView) itemView.findViewById(R.id.title);

            int radius = AndroidUtilities.dp(12);
            int bgColor = 0xffaaaaaa;

            // setBackground exists from API 16 (Jelly Bean); older devices take the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                itemView.setBackground(AndroidUtilities.createRoundedDrawable(bgColor, radius));
            else
                itemView.setBackgroundDrawable(AndroidUtilities.createRoundedDrawable(bgColor, radius));

            // The foreground stays transparent normally and shows a faint light tint in its
            // pressed state, with the same 12dp radius so the overlay matches the rounded corners.
            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(Color.TRANSPARENT, 0x33dddddd, radius));

            //region set width and height according to span count

            Context context = itemView.getContext();

            int span = context.getResources().getInteger(R.integer.gridSpanCount);

            float ratio = RATIO;
            // Each card is 1/0.9 of a span's share of the screen, e.g. 1080px with 3 spans gives
            // 1080 / 2.7 = 400px wide and 545px tall.
            int width = (int) (AndroidUtilities.getScreenWidth()/(span*0.9f));
            int height = (int)(width*ratio);

            // Not null because create inflates with the parent and attachToRoot false, which gives
            // the root the parent's layout params; a view built without them would fail here.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            itemView.setLayoutParams(layoutParams);

            //endregion
        }

        public static TopicListSectionViewHolder.Item create(ViewGroup parent)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.ls_vh_topic_item, parent, false);

            return new Item(view);
        }

        @Override
        public void bind(final TopicListItem item)
        {
            if (needBind(item))
            {
                super.bind(item);

                // Only the image is clickable, not the whole card.
                itemImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = createBundle(item);

                        // Unlike the small topic cards, no elements are passed along with the
                        // action and bundle.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });

                titleView.setText(item.Title);

                // The cover loads directly inside bind, not through a posted runnable.
                MediaController.getInstance().loadImage(itemImage, item.Cover);
            }
        }
    }

    //endregion
}

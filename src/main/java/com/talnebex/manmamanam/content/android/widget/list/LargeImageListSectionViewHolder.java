/*
 * Shows a section as a horizontally scrolling, right-to-left strip of large images. create builds
 * a padded CRecyclerView as the row. The constructor gives that row an adapter over an initially
 * empty list, plus spacing, and bind hands each section's items to the adapter through the shared
 * notifyChangesIfNeeded. ItemWithTitle inflates an image-with-title cell, and Item is a bare
 * rounded image. Both size themselves from the screen width and RATIO, skip rebinding an item
 * equal to the one already shown, and report clicks to CallbackCenter as academyItemClicked with
 * the item's action and a bundle.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.LargeImageListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * مربوط به آیتم لیست فول ویو
 */

public class LargeImageListSectionViewHolder extends ListSectionViewHolder<LargeImageListItem> {

    /**
     * Width-to-height ratio of each cell: both cell types divide their computed width by it to get
     * their height.
     */
    public static final float RATIO = 2.139535F;
    private CRecyclerView listView;

    public static LargeImageListSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        //Set the rootView to listView,  because we know its type
        CRecyclerView rootView = new CRecyclerView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal padding comes from the shared padding field (dp 8); with clip-to-padding off,
        // cells scroll through the padded edges instead of being cut at them.
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setClipToPadding(false);

        rootView.setLayoutParams(lp);
        return new LargeImageListSectionViewHolder(rootView, itemType);
    }

    public LargeImageListSectionViewHolder(View itemView, int itemType) {
        super(itemView);
        Context context = itemView.getContext();
        // The cast holds only for a CRecyclerView row such as the one create builds.
        listView = (CRecyclerView) itemView;
        List<SmallDetailedListItem> items = new ArrayList<>();
        // The adapter starts empty; bind supplies the section's items later, and itemType tells
        // the adapter which cells to create.
        SingleSectionListAdapter listAdapter = new SingleSectionListAdapter(items, itemType);
        PageCategoryAdapter.RtlLinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
        // Item type 10 gets dp 2 of spacing, every other type dp 8.
        int ts = itemType == 10 ? AndroidUtilities.dp(2) : AndroidUtilities.dp(8);
        GridListSectionViewHolder.SpacesItemDecoration itemDecoration = new GridListSectionViewHolder.SpacesItemDecoration(ts, 2);
        listView.addItemDecoration(itemDecoration);
        listView.setLayoutManager(lm);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void bind(ListSection<LargeImageListItem> section) {
        super.bind(section);
        // This overload casts the list's adapter to SingleSectionListAdapter and, the first time
        // new items arrive, prefills the recycled view pool.
        notifyChangesIfNeeded(listView, section);
    }


    public static class ItemWithTitle extends TitleItem<LargeImageListItem> {
        public View itemView;
        public RoundedImageView itemImage;
        public TextView titleView;

        public ItemWithTitle(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemImage = (RoundedImageView) itemView.findViewById(R.id.itemImage);
            titleView = (TextView) itemView.findViewById(R.id.title);

            int cornerRadius = AndroidUtilities.dp(12);
            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(Color.TRANSPARENT, 0x33dddddd, cornerRadius));
            // Two columns more than gridSpanCount, scaled by 0.9, so about that many cells fit
            // across. With a span count of 2 on a 1080 pixel screen: 1080 / (4 × 0.9) = 300 wide
            // and 300 / RATIO ≈ 140 high, both truncated to int.
            int span = itemView.getContext().getResources().getInteger(R.integer.gridSpanCount) + 2;
            int itemWidth = (int) (AndroidUtilities.getScreenWidth() / (span * 0.9f));
            int itemHeight = (int) (itemWidth / RATIO);

            // The inflated view already has layout params because create inflates it against the
            // parent; they are overwritten with the computed size.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);
        }

        public static ItemWithTitle create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_large_image_with_title, parent, false);
            return new ItemWithTitle(view);
        }

        public void bind(LargeImageListItem item) {
            // needBind returns false when the view already shows an equal item, so the listener,
            // text and image load run only for a changed item.
            if (needBind(item)) {
                super.bind(item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = createBundle(item);
                        // The bundle carries ACTION_DATA from the item's action and its title,
                        // built up by the createBundle chain.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });
                titleView.setText(item.Title);
                MediaController.getInstance().loadImage(itemImage, item.Cover);
            }
        }

    }

    public static class Item extends TitleItem<LargeImageListItem> {

        public Item(RoundedImageView itemImage) {
            super(itemImage);
            // The FIXED_SIZE tag keeps MediaController from putting a placeholder of the media's
            // aspect ratio into the view while it loads.
            itemImage.setTag(MediaController.FIXED_SIZE, true);

            int cornerRadius = AndroidUtilities.dp(12);
            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(Color.TRANSPARENT, 0x33dddddd, cornerRadius));
            // Unlike ItemWithTitle, the span count is used without adding two, so cells are wider:
            // span 2 on a 1080 pixel screen gives 1080 / 1.8 = 600 wide and 600 / RATIO ≈ 280
            // high.
            int span = itemImage.getContext().getResources().getInteger(R.integer.gridSpanCount);
            int itemWidth = (int) (AndroidUtilities.getScreenWidth() / (span * 0.9f));
            int itemHeight = (int) (itemWidth / RATIO);

            // These are the params set in create, changed in place; the MATCH_PARENT width and dp
            // 110 height given there are replaced before the view is attached.
            ViewGroup.LayoutParams lp = itemImage.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
        }

        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            RoundedImageView roundedImageView = new RoundedImageView(context);
            roundedImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(110)));
            roundedImageView.mutateBackground(true);
            roundedImageView.setCornerRadius(AndroidUtilities.dp(12));
            // FIT_XY stretches the cover to exactly the computed size, so it is neither cropped
            // nor letterboxed.
            roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return new Item(roundedImageView);
        }

        public void bind(LargeImageListItem item) {
            if (needBind(item)) {
                super.bind(item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });
                // itemView is the RoundedImageView passed to the constructor, so this cast matches
                // the constructor's parameter type.
                MediaController.getInstance().loadImage((ImageView) itemView, item.Cover);
            }
        }
    }


}

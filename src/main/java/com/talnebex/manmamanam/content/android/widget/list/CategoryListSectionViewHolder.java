/*
 * Shows a category section as a horizontal, right-to-left list of rounded image cards, each with a
 * title, and reports taps on a card's image. create builds the padded CRecyclerView. The
 * constructor then installs an empty adapter, a spacing decoration chosen by item type, and the
 * RTL layout manager. bind passes the section to notifyChangesIfNeeded to update that list. Item
 * inflates one card and sizes it from the screen width and gridSpanCount. On bind it sets the
 * title, loads the cover and sends academyItemClicked to CallbackCenter with the item's Action.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.talnebex.manmamanam.content.common.widget.CategoryListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryListSectionViewHolder extends ListSectionViewHolder<CategoryListItem> {

    /**
     * Height-to-width ratio of a card: the height is the width times 1.3633333, so cards are
     * taller than they are wide.
     */
    private static final float RATIO = 1.3633333f;
    private CRecyclerView listView;

    public CategoryListSectionViewHolder(View itemView, int itemType) {
        super(itemView);
        Context context = itemView.getContext();
        listView = (CRecyclerView) itemView;

        List<SmallDetailedListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);
        PageCategoryAdapter.RtlLinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false);

        int space;
        // Type 10 packs cards with 2 dp spacing; every other type uses 8 dp.
        if (itemType == 10) {
            space = AndroidUtilities.dp(2);
        } else {
            space = AndroidUtilities.dp(8);
        }
        GridListSectionViewHolder.SpacesItemDecoration itemDecoration = new GridListSectionViewHolder.SpacesItemDecoration(space,2);
        listView.addItemDecoration(itemDecoration);
        listView.setLayoutManager(lm);

        listView.setAdapter(listAdapter);
    }

    public static CategoryListSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        CRecyclerView rootView = new CRecyclerView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        rootView.setPadding(padding , 0, padding, 0);
        // With clipping to padding off, cards scroll through the side padding instead of being cut
        // off at its edge.
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(lp);
        return new CategoryListSectionViewHolder(rootView, itemType);
    }

    @Override
    public void bind(ListSection<CategoryListItem> section) {
        super.bind(section);
        notifyChangesIfNeeded(listView, section);
    }

    public static class Item extends ListSectionViewHolder.DetailedItem<CategoryListItem> {
        public View itemView;
        public RoundedImageView itemImage;
        public TextView titleView;
        public Item(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemImage = (RoundedImageView) itemView.findViewById(R.id.itemImage);
            this.titleView = (TextView) itemView.findViewById(R.id.title);

            // Corner radius of 12 dp, shared by the grey background and the image foreground so
            // their corners match.
            int red = AndroidUtilities.dp(12);
            int defaultColor = 0xFFaaaaaa;
            // View.setBackground exists from API 16 onward; older devices go through ViewCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setBackground(AndroidUtilities.createRoundedDrawable(defaultColor, red));
            } else {
                ViewCompat.setBackground(itemView, AndroidUtilities.createRoundedDrawable(defaultColor, red));
            }

            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(0x66000000, 0x44000000, red));

            int colCount = itemView.getContext().getResources().getInteger(R.integer.gridSpanCount);
            // Dividing by colCount * 0.9 makes each card a little wider than one column. With 2
            // columns on a 1080-pixel screen, the width is about 1080 / 1.8 = 600 and the height
            // about 818, so the next card is only partly visible.
            int width = (int) (AndroidUtilities.getScreenWidth()/(((float) colCount)*0.9f));
            int height = (int) (width * RATIO);
            // Reuses the layout params that inflation against the parent supplied and overwrites
            // only their size.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            itemView.setLayoutParams(lp);
        }

        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_category_item, parent, false);
            return new Item(view);
        }

        @Override
        public void bind(final CategoryListItem item) {
            if (needBind(item)) {
                super.bind(item);

                // The listener is on the image view, so only taps delivered to the image report a
                // click.
                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });
                titleView.setText(item.Title);
                MediaController.getInstance().loadImage(itemImage, item.Cover);
            }
        }
    }
}

/*
 * Shows large post cards, each with a cover image, title, description and an optional media
 * button. Single wraps one Item sized to the screen width minus margins and binds only the
 * section's first entry. Multi stacks a snapping horizontal RecyclerView, as tall as the screen
 * width divided by RATIO, above a CircleIndicator, and feeds the section's items to a
 * CustomPagerAdapter. Item.bind posts the cover load to the application handler and sets the text.
 * It reports card clicks and media-button clicks to CallbackCenter as academyItemClicked, with a
 * bundle describing the post.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SnappyRecyclerView.SnappyRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.LargePostListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class LargePostListSectionViewHolder extends ListSectionViewHolder<LargePostListItem> {

    /**
     * Width-to-height ratio of a card: heights are computed as width / RATIO.
     */
    public static final float RATIO = 1.1694915F;


    /**
     * The outer class only holds the nested types; its own bind is the inherited no-op.
     */
    public LargePostListSectionViewHolder(View itemView) {
        super(itemView);
    }

    public static class Single extends ListSectionViewHolder<LargePostListItem> {
        private LargePostListSectionViewHolder.Item item;

        public static Single create(ViewGroup parent, int itemType) {
            LargePostListSectionViewHolder.Item item = LargePostListSectionViewHolder.Item.create(parent);
            int margin = AndroidUtilities.dp(8);
            // Example: with a 1080 pixel screen and a margin of 24 pixels, the card is 1032 wide
            // and 1032 / RATIO ≈ 882 high.
            int itemWidth = AndroidUtilities.getScreenWidth() - 2 * margin;
            int itemHeight = (int) (itemWidth / RATIO);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            // These frame params replace the ones Item.create set and keep the same margins: m on
            // the sides and m/2 above and below.
            frameLayoutParams.setMargins(margin, margin / 2, margin, margin / 2);
            item.itemView.setLayoutParams(frameLayoutParams);
            return new Single(item);
        }

        public Single(LargePostListSectionViewHolder.Item item) {
            super(item.itemView);
            this.item = item;
        }

        @Override
        public void bind(ListSection<LargePostListItem> section) {
            // Only the first entry is shown, so the section must hold at least one item; an empty
            // list throws here. Item.bind's needBind check skips the work when an equal item comes
            // back.
            item.bind(section.Items.get(0));
        }
    }

    public static class Multi extends ListSectionViewHolder<LargePostListItem> {
        private SnappyRecyclerView viewPager;
        private CircleIndicator circleIndicator;

        public static Multi create(ViewGroup parent, int itemType) {
            Context context = parent.getContext();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            List<LargePostListItem> items = new ArrayList<>();

            SnappyRecyclerView viewPager = new SnappyRecyclerView(context);
            int width = AndroidUtilities.getScreenWidth();
            // The pager spans the full screen width; for example, 1080 pixels gives 1080 / RATIO ≈
            // 923 high.
            int height = (int) (width / RATIO);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            viewPager.setLayoutParams(params);
            LinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
            viewPager.setLayoutManager(lm);
            // The pager's adapter starts with an empty list; bind swaps in each section's items.
            viewPager.setAdapter(new LargePostListSectionViewHolder.Item.CustomPagerAdapter(items, itemType));
            linearLayout.addView(viewPager);

            CircleIndicator circleIndicator = new CircleIndicator(context);
            // The indicator row is dp 24 high and centred; its dot sizes, animator and drawables
            // are fixed here.
            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(24));
            circleIndicator.configureIndicator(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(4), R.animator.scale_with_alpha, 0, R.drawable.gray_radius, R.drawable.gray_radius);
            circleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.addView(circleIndicator, circleParams);
            return new LargePostListSectionViewHolder.Multi(linearLayout, viewPager, circleIndicator);
        }


        public Multi(View itemView, SnappyRecyclerView viewPager, CircleIndicator circleIndicator) {
            super(itemView);
            this.viewPager = viewPager;
            this.circleIndicator = circleIndicator;
        }

        @Override
        public void bind(ListSection<LargePostListItem> section) {
            super.bind(section);
            // Replaces the adapter's list when the section brings a new one and otherwise redraws
            // the pager; the first new list also prefills the recycled view pool.
            notifyChangesIfNeeded(viewPager, section);
            // Dots are shown only for two or more posts and are linked to the pager on each such
            // bind; for a single post they are hidden.
            if (section != null && section.Items != null && section.Items.size() > 1) {
                circleIndicator.setVisibility(View.VISIBLE);
                circleIndicator.setRecyclerView(viewPager);
            } else {
                circleIndicator.setVisibility(View.GONE);
            }
        }
    }

    public static class Item extends DetailedItem<LargePostListItem> {

        public View mediaActionBtn;
        public ImageView itemImage;
        public TextView titleView;
        public TextView DescriptionView;

        public Item(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            titleView = (TextView) itemView.findViewById(R.id.title);
            DescriptionView = (TextView) itemView.findViewById(R.id.itemDescription);
            mediaActionBtn = itemView.findViewById(R.id.media_action);
        }

        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_large_post_item, parent, false);
            // The inflated view has params from the layout because it was inflated against the
            // parent; they are copied into frame params so the margins can be set.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(view.getLayoutParams());
            int margin = AndroidUtilities.dp(8);
            frameLayoutParams.setMargins(margin, margin / 2, margin, margin / 2);
            view.setLayoutParams(frameLayoutParams);
            return new Item(view);
        }

        /**
         * Thin subclass of SingleSectionListAdapter that also keeps a reference to the list it was
         * built with.
         */
        private static class CustomPagerAdapter extends SingleSectionListAdapter {

            List<LargePostListItem> items;

            public CustomPagerAdapter(List<LargePostListItem> items, int type) {
                super(items, type);
                this.items = items;
            }
        }

        public void bind(final LargePostListItem item) {
            // needBind skips every step below when this view already shows an equal item.
            if (needBind(item)) {
                super.bind(item);
                // The cover load is posted to ApplicationContext.applicationHandler instead of
                // running inside bind, so it happens when that handler processes the message.
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaController.getInstance().loadImage(itemImage, item.Cover);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });
                titleView.setText(item.Title);
                DescriptionView.setText(item.Description);

                // The button appears only when the first element has Type 1, and the check guards
                // against null and empty element lists. Both branches set visibility because a
                // recycled view may still show the button from an earlier post.
                if (item.Elements != null && !item.Elements.isEmpty() && item.Elements.get(0).Type == 1) {
                    mediaActionBtn.setVisibility(View.VISIBLE);
                    mediaActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = createBundle(item);
                            // This click sends the first element's action, while a tap on the card
                            // itself sends the post's own action.
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Elements.get(0).Action, bundle);
                        }
                    });
                } else {
                    mediaActionBtn.setVisibility(View.GONE);
                }
            }
        }

    }


}

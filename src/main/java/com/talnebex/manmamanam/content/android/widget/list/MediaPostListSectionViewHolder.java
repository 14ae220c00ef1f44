/*
 * Builds the row views for media-post list sections: Multi shows a horizontally paged strip of
 * item cards with a dot indicator, and Single shows one card. Both size their content to the
 * screen width at a 16:9 aspect using RATIO. Item is the card holder; it fills a cover image, a
 * title and a description. Multi passes the whole section to its inner pager, while Single
 * forwards only the first item to its Item. Taps on a card or its play button post an
 * academyItemClicked notification through CallbackCenter carrying the item's Action.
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
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.MediaPostListItem;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MediaPostListSectionViewHolder extends ListSectionViewHolder<MediaPostListItem> {
    /**
     * Width divided by this gives height; a 1080 px wide screen yields (int)(1080 / 1.7777778) =
     * 607 px.
     */
    public static final float RATIO = 1.7777778f;//16x9

    public MediaPostListSectionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Pager-style section: one horizontal SnappyRecyclerView showing the section's items, with a
     * CircleIndicator beneath it.
     */
    public static class Multi extends ListSectionViewHolder<MediaPostListItem> {
        private SnappyRecyclerView viewPager;
        private CircleIndicator circleIndicator;

        public Multi(View itemView, SnappyRecyclerView viewPager, CircleIndicator circleIndicator) {
            super(itemView);
            this.viewPager = viewPager;
            this.circleIndicator = circleIndicator;
        }

        /**
         * Builds the views in code rather than from a layout: a vertical LinearLayout holding the
         * pager at full screen width and 16:9 height, then a 24dp-tall indicator. The pager's
         * adapter starts over an empty list, so what it shows depends on what bind later does with
         * the section.
         */
        public static Multi create(ViewGroup parent, int itemType) {
            Context context = parent.getContext();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            List<MediaPostListItem> items = new ArrayList<>();
            SnappyRecyclerView viewPager = new SnappyRecyclerView(context);
            int w = AndroidUtilities.getScreenWidth();
            int h = (int) (w / RATIO);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
            viewPager.setLayoutParams(lp);
            LinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewPager.setLayoutManager(lm);
            viewPager.setAdapter(new MediaPostListSectionViewHolder.Item.CustomPagerAdapter(items, itemType));
            linearLayout.addView(viewPager);

            CircleIndicator circleIndicator = new CircleIndicator(context);
            RelativeLayout.LayoutParams ciLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(24));
            int indicatorSize = AndroidUtilities.dp(5);
            int indicatorMargin = AndroidUtilities.dp(4);
            // Dots are 5dp wide and tall with 4dp spacing, and both drawable arguments are
            // gray_radius.
            circleIndicator.configureIndicator(indicatorSize, indicatorSize, indicatorMargin, R.animator.scale_with_alpha, 0, R.drawable.gray_radius, R.drawable.gray_radius);
            ciLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.addView(circleIndicator, ciLP);

            return new Multi(linearLayout, viewPager, circleIndicator);
        }

        @Override
        public void bind(ListSection<MediaPostListItem> listSection) {
            super.bind(listSection);
            // Lets the inherited notifyChangesIfNeeded update the pager from the section before
            // the indicator is set up.
            notifyChangesIfNeeded(viewPager, listSection);
            // The indicator is shown and attached to the pager only for two or more items; a null
            // section, a null list or a single item hides it with GONE, so it takes no space.
            if (listSection != null && listSection.Items != null && listSection.Items.size() > 1) {
                circleIndicator.setVisibility(View.VISIBLE);
                circleIndicator.setRecyclerView(viewPager);
            } else {
                circleIndicator.setVisibility(View.GONE);
            }
        }
    }

    public static class Item extends ListSectionViewHolder.DetailedItem<MediaPostListItem> {

        public View itemView;
        public TextView titleView;
        public TextView DescriptionView;
        public ImageView itemImage;
        public View video_play_btn;

        public Item(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemImage = itemView.findViewById(R.id.itemImage);
            video_play_btn = itemView.findViewById(R.id.video_play_btn);
            titleView = itemView.findViewById(R.id.title);
            DescriptionView = itemView.findViewById(R.id.itemDescription);
        }

        /**
         * Inflates ls_vh_media_post_item without attaching it, then copies its params into
         * FrameLayout params with 8dp left and right margins and 4dp top and bottom margins.
         */
        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_media_post_item, parent, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams());
            int p = AndroidUtilities.dp(8);
            lp.setMargins(p, p / 2, p, p / 2);
            view.setLayoutParams(lp);
            return new Item(view);
        }

        @Override
        public void bind(MediaPostListItem item) {
            // needBind decides whether this item must be rebound; when it returns false, the views
            // keep their current content and listeners.
            if (!needBind(item))
                return;
            super.bind(item);
            // The cover load is posted to the application handler, so it runs on a later pass of
            // that handler's loop rather than during bind itself.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaController.getInstance().loadImage(itemImage, item.Cover);
                }
            });
            // The whole card and the play button send the same notification, each with a fresh
            // bundle from createBundle.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = createBundle(item);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                }
            });

            video_play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = createBundle(item);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                }
            });
            titleView.setText(item.Title);
            DescriptionView.setText(item.Description);
        }

        /**
         * Pager adapter for Multi; it passes the list and item type to SingleSectionListAdapter
         * and keeps its own reference to the same list.
         */
        private static class CustomPagerAdapter extends SingleSectionListAdapter<MediaPostListItem> {
            List<MediaPostListItem> items;

            public CustomPagerAdapter(List<MediaPostListItem> items, int type) {
                super(items, type);
                this.items = items;
            }
        }
    }

    public static class Single extends ListSectionViewHolder<MediaPostListItem> {

        private Item item;

        public Single(Item item) {
            super(item.itemView);
            this.item = item;
        }

        /**
         * Replaces the margins-only params set by Item.create with an explicit size: the width is
         * the screen width minus the two 8dp margins, and the height is that width over RATIO. If
         * dp(8) is 24 px on a 1080 px screen, w = 1032 and h = (int)(1032 / 1.7777778) = 580.
         */
        public static Single create(ViewGroup parent, int itemType) {
            MediaPostListSectionViewHolder.Item item = MediaPostListSectionViewHolder.Item.create(parent);
            int p = AndroidUtilities.dp(8);
            int w = AndroidUtilities.getScreenWidth() - 2 * p;
            int h = (int) (w / RATIO);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.setMargins(p, p / 2, p, p / 2);
            item.itemView.setLayoutParams(lp);
            return new Single(item);
        }

        @Override
        public void bind(ListSection<MediaPostListItem> listSection) {
            // Binds only the first item, so the section and its Items list must be non-null and
            // non-empty or this throws.
            item.bind(listSection.Items.get(0));
        }

    }
}

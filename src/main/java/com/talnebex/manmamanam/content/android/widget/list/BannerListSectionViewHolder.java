/*
 * Builds the banner rows of a content list: Multi is a horizontally snapping, self-advancing
 * carousel, Item is one banner image, and Single shows one Item as a whole section. Multi.create
 * and Item.create size their views from the screen width and an item-type code, and each maps its
 * types onto one of three aspect ratios. Multi keeps a single pageRunnable on the shared
 * application handler. Scrolling, touches and binding a new item list cancel or re-post it, so the
 * carousel advances every five seconds only while left alone. Taps on a banner go to
 * CallbackCenter as academyItemClicked with the item's Action.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SnappyRecyclerView.SnappyRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.ArrayList;
import java.util.List;

public class BannerListSectionViewHolder {
    /**
     * Delay in milliseconds between automatic advances; every re-post of pageRunnable restarts the
     * full five seconds.
     */
    private static final int CHANGE_BANNER_INTERVAL = 5000;

    /**
     * Width divided by height: the default banner on a 1080-pixel screen is 1080 / 2.5 = 432 tall,
     * while LARGE_BANNER_RATIO gives 1080 / 1.953125 = 552.96, truncated to 552.
     */
    private static final float BANNER_RATIO = 2.5f;
    private static final float TRANS_PROMOTE_RATIO = 1.4285715f;
    private static final float LARGE_BANNER_RATIO = 1.953125f;

    /**
     * Carousel adapter that keeps its own reference to the list it is given, which Multi.create
     * passes in empty.
     */
    private static class CustomPagerAdapter extends SingleSectionListAdapter {
        List<BannerListItem> items;

        public CustomPagerAdapter(List<BannerListItem> items, int defaultCellType) {
            super(items, defaultCellType);
            this.items = items;
        }
    }

    public static class Multi extends ListSectionViewHolder<BannerListItem> {
        private SnappyRecyclerView viewPager;

        public Multi(View itemView) {
            super(itemView);
            viewPager = (SnappyRecyclerView) itemView;

            // The countdown restarts only when scrolling settles to idle and is cancelled while
            // dragging or flinging. The smooth scroll that pageRunnable starts also ends in IDLE,
            // and that is what schedules the next advance.
            viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Removing before posting keeps at most one pending pageRunnable on the
                        // handler, so repeated events never stack several advances.
                        ApplicationContext.applicationHandler.removeCallbacks(pageRunnable);
                        ApplicationContext.applicationHandler.postDelayed(pageRunnable, CHANGE_BANNER_INTERVAL);
                    } else {
                        ApplicationContext.applicationHandler.removeCallbacks(pageRunnable);
                    }
                }
            });
            viewPager.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // A press or drag pauses the timer; any other action, such as lifting the
                    // finger, restarts it.
                    if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
                        ApplicationContext.applicationHandler.removeCallbacks(pageRunnable);
                    } else {
                        ApplicationContext.applicationHandler.removeCallbacks(pageRunnable);
                        ApplicationContext.applicationHandler.postDelayed(pageRunnable, CHANGE_BANNER_INTERVAL);
                    }
                    // Returning false never takes over the gesture, so the list still scrolls and
                    // its children still get taps.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }

        public static Multi create(ViewGroup parent, int itemType) {
            Context context = parent.getContext();

            List<BannerListItem> items = new ArrayList<>();

            SnappyRecyclerView viewPager = new SnappyRecyclerView(context);

            int height;
            int width = AndroidUtilities.getScreenWidth();
            // Type 9 uses the large ratio and 12 the promote ratio; 1 and every other type fall
            // back to the default banner ratio.
            switch (itemType) {
                case 9:
                    height = (int) (width / LARGE_BANNER_RATIO);
                    break;
                case 12:
                    height = (int) (width / TRANS_PROMOTE_RATIO);
                    break;
                case 1:
                default:
                    height = (int) (width / BANNER_RATIO);
                    break;
            }


            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            viewPager.setLayoutParams(lp);

            LinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewPager.setLayoutManager(lm);

            // The row's item type also becomes the adapter's default cell type for the banners
            // inside it.
            CustomPagerAdapter adapter = new CustomPagerAdapter(items, itemType);
            viewPager.setAdapter(adapter);

            return new Multi(viewPager);
        }


        @Override
        public void bind(ListSection<BannerListItem> section) {
            super.bind(section);
            CustomPagerAdapter adapter = (CustomPagerAdapter) viewPager.getAdapter();
            // The lists are compared by reference, so only a different list object resets the
            // five-second countdown, and rebinding the same list keeps the current timing.
            if (adapter.getItems() != section.Items) {
                ApplicationContext.applicationHandler.removeCallbacks(pageRunnable);
                ApplicationContext.applicationHandler.postDelayed(pageRunnable, CHANGE_BANNER_INTERVAL);
            }

            notifyChangesIfNeeded(viewPager, section);
        }


        /**
         * Advances one page from the first visible position and wraps with modulo: with 3 banners
         * and position 2 showing, it scrolls to (2 + 1) % 3 = 0. With zero or one banner it does
         * nothing.
         */
        private Runnable pageRunnable = new Runnable() {
            @Override

            public void run() {

                int count = viewPager.getAdapter().getItemCount();
                if (count > 1) {
                    LinearLayoutManager lm = (LinearLayoutManager) viewPager.getLayoutManager();
                    int currentPosition = lm.findFirstVisibleItemPosition();
                    viewPager.smoothScrollToPosition((currentPosition + 1) % count);
                }
            }
        };
    }

    /**
     * One banner image in the carousel; its item-type codes are those of Multi.create plus 1000.
     */
    public static class Item extends ListSectionViewHolder.TitleItem<BannerListItem> {
        public ImageView itemImage;

        public Item(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView;
            itemImage.setTag(MediaController.FIXED_SIZE, true);
        }

        public static Item create(ViewGroup parent, int itemType) {
            Context context = parent.getContext();

            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            int width = AndroidUtilities.getScreenWidth();
            int height;
            switch (itemType) {
                case 1009:
                    height = (int) (width / LARGE_BANNER_RATIO);
                    break;
                case 1012:
                    height = (int) (width / TRANS_PROMOTE_RATIO);
                    // Only the promote type crops to fill instead of stretching with FIT_XY.
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1001:
                    height = (int) (width / BANNER_RATIO);
                    break;
                default:
                    // Other types get -1 for both sizes, the value of MATCH_PARENT, so the image
                    // fills its parent.
                    height = width = -1;
                    break;
            }

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
            view.setLayoutParams(lp);

            return new Item(view);
        }

        @Override
        public void bind(final BannerListItem item) {
            // When needBind returns false, the item keeps its current image and click listener.
            if (needBind(item)) {
                super.bind(item);

                // The image load is posted to the application handler instead of running inside
                // bind, so it happens in a later pass of that handler.
                ApplicationContext.applicationHandler.post(new Runnable() {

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
            }
        }
    }

    /**
     * Shows one banner as a whole section by wrapping an Item and sharing its view, so the holder
     * and the Item use the same ImageView.
     */
    public static class Single extends ListSectionViewHolder<BannerListItem> {
        private Item item;

        public Single(Item item) {
            super(item.itemView);
            this.item = item;
        }

        public static Single create(ViewGroup parent, int viewType) {
            BannerListSectionViewHolder.Item item = BannerListSectionViewHolder.Item.create(parent, viewType);
            return new Single(item);
        }

        @Override
        public void bind(ListSection<BannerListItem> section) {
            // Only the first item is shown, so the section must hold at least one.
            item.bind(section.Items.get(0));
        }
    }
}

/*
 * Shows a section of items as a right-to-left grid nested inside the outer list. create builds a
 * padded CRecyclerView, and the private constructor wires it with a grid layout manager, spacing
 * decoration and an empty SingleSectionListAdapter for the section's view type; bind then passes
 * the section on and updates the inner list through notifyChangesIfNeeded. Item holders size
 * themselves from the screen width and span count, load the cover image and post an
 * academyItemClicked notification when the image is tapped, while TopicItem and CategoryItem add
 * rounded backgrounds and state-list overlays.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SingleGridListItem;

import java.util.ArrayList;
import java.util.List;

class SingleGridListSectionViewHolder extends ListSectionViewHolder<SingleGridListItem> {


    /**
     * Height-to-width ratio applied to every grid cell in Item.
     */
    private static final float RATIO = 1.3633333f;
    private CRecyclerView listView;

    private SingleGridListSectionViewHolder(View itemView , int type) {
        super(itemView);
        Context context = itemView.getContext();
        listView = (CRecyclerView) itemView;
        List<SingleGridListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SingleGridListItem> listAdapter = new SingleSectionListAdapter<>(items , type);
        // The span count comes from a resource, so it can differ by screen configuration; Item
        // reads the same resource to size its cells, and the two must agree for cells to fit the
        // row.
        int spanCount = context.getResources().getInteger(R.integer.gridSpanCount);
        RtlGridLayoutManager lm = new RtlGridLayoutManager(context, spanCount);
        // Tells RecyclerView that changes in the adapter's contents do not change the inner list's
        // own size.
        listView.setHasFixedSize(true);
        // Each cell gets dp(4) left and right and dp(2) top and bottom, so neighbours end up dp(8)
        // apart across and dp(4) apart down, before the margins added in Item.
        listView.addItemDecoration(new SpacesItemDecoration(AndroidUtilities.dp(4) , AndroidUtilities.dp(2)));
        listView.setLayoutManager(lm);
        listView.setAdapter(listAdapter);
    }

    public static SingleGridListSectionViewHolder create(ViewGroup parent , int type){
        Context context = parent.getContext();
        CRecyclerView rootView = new CRecyclerView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        rootView.setPadding(padding , 0, padding, 0);
        // With clipping off, cells scroll through the side padding instead of being cut at its
        // edge.
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(lp);
        return new SingleGridListSectionViewHolder(rootView , type);
    }


    @Override
    public void bind(ListSection<SingleGridListItem> section) {
        super.bind(section);
        notifyChangesIfNeeded(listView, section);
    }

    public static class Item extends ListSectionViewHolder.DetailedItem<SingleGridListItem> {

        public RoundedImageView itemImage;
        public TextView titleView;
        public View itemView;

        public Item(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemImage = (RoundedImageView) itemView.findViewById(R.id.itemImage);
            titleView = (TextView)itemView.findViewById(R.id.title);
            int count = itemView.getContext().getResources().getInteger(R.integer.gridSpanCount);
            // Cells take 90% of an equal share of the screen width and height follows RATIO: with
            // a 1080-pixel screen and 3 spans, width is 1080 / 3 * 0.9 = 324 and height is (int)
            // (324 * 1.3633333) = 441.
            int width = (int) (AndroidUtilities.getScreenWidth() / count * 0.9);
            int height = (int) (width * RATIO);
            // The view must have been inflated against a RecyclerView whose layout manager is a
            // GridLayoutManager, so that its params are GridLayoutManager.LayoutParams; under any
            // other layout manager this cast throws.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.width =width;
            lp.height = height;
            // Adds dp(4) above and below each cell on top of the decoration offsets.
            lp.setMargins(0,AndroidUtilities.dp(4),0,AndroidUtilities.dp(4));
            itemView.setLayoutParams(lp);
        }

        @Override
        public void bind(final SingleGridListItem item) {
            super.bind(item);
            titleView.setText(item.Title);
            MediaController.getInstance().loadImage(itemImage , item.Cover);
            // Only the image is clickable, and unlike the simple list rows the notification
            // carries no element list; the listener is replaced on each bind, so a recycled cell
            // reports its current item.
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = createBundle(item);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                }
            });
        }
    }

    public static class TopicItem extends Item{
        TopicItem(View itemView) {
            super(itemView);
            int radius = AndroidUtilities.dp(12);
            int bgColor = 0xffaaaaaa;
            // setBackground exists only from API 16; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                itemView.setBackground(AndroidUtilities.createRoundedDrawable(bgColor , radius));
            else
                itemView.setBackgroundDrawable(AndroidUtilities.createRoundedDrawable(bgColor , radius));
            // Colours are ARGB: topic cells pass a fully transparent colour and a light grey at
            // alpha 0x33 to the image's state-list foreground, rounded with the same radius as the
            // background.
            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(0x00000000 , 0x33dddddd , radius));
        }

        public static Item create(ViewGroup parent){
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_topic_item ,parent, false);
            return new TopicItem(view);
        }
    }

    public static class CategoryItem  extends Item {
        CategoryItem(View itemView) {
            super(itemView);
            int radius = AndroidUtilities.dp(12);
            int bgColor = 0xffaaaaaa;
            if (Build.VERSION.SDK_INT >= 16)
                itemView.setBackground(AndroidUtilities.createRoundedDrawable(bgColor , radius));
            else
                itemView.setBackgroundDrawable(AndroidUtilities.createRoundedDrawable(bgColor , radius));
            // Both colours here are translucent black, alpha 0x66 and 0x44, so the image is
            // darkened whichever one the state list shows.
            itemImage.setForeground(AndroidUtilities.convertColorIntoStateListDrawable(0x66000000 , 0x44000000 , radius));

        }

        public static Item create(ViewGroup parent){
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_category_item ,parent, false);
            return new CategoryItem(view);
        }
    }


    /**
     * Forces right-to-left layout whatever the device locale, so the first item fills the
     * rightmost span.
     */
    private static class RtlGridLayoutManager extends GridLayoutManager {

        RtlGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        protected boolean isLayoutRTL() {
            return true;
        }
    }

    /**
     * Adds the same fixed offsets around every item regardless of its position; the shorter
     * constructors copy one value to both sides or to all four.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int leftSpace, rightSpace, topSpace, bottomSpace;

        public SpacesItemDecoration(int space) {
            this(space, space);
        }

        public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
            this(horizontalSpace, horizontalSpace, verticalSpace, verticalSpace);
        }

        public SpacesItemDecoration(int leftSpace, int rightSpace, int topSpace, int bottomSpace) {
            this.leftSpace = leftSpace;
            this.rightSpace = rightSpace;
            this.topSpace = topSpace;
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = bottomSpace;
            outRect.top = topSpace;
            outRect.left = leftSpace;
            outRect.right = rightSpace;
        }
    }
}

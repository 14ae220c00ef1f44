/*
 * Renders a section as a grid nested inside the outer list: the holder's own view is a
 * RecyclerView whose grid manager always reports right-to-left layout, with its column count read
 * from an integer resource. Two nested cell holders follow one pattern: a square image tile built
 * in code, and a product card inflated from XML with price, badge and label. Their bind runs only
 * when needBind accepts the item, fills views from the item's Elements, and sets a click that
 * posts the item's Action through CallbackCenter. Badge, label and price visibilities are set on
 * both paths, so a recycled cell never keeps the previous item's state.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.labelview.CLabelTextView;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.android.widget.SquareGridViewItem;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.GridListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;

import java.util.ArrayList;
import java.util.List;

public class GridListSectionViewHolder extends ListSectionViewHolder<GridListItem>
{
    /**
     * The holder's own itemView, cast once in the constructor; bind hands it to
     * notifyChangesIfNeeded.
     */
    private CRecyclerView listView;
    /**
     * The passed view must be a CRecyclerView, since it is cast without a check. Each holder gets
     * its own adapter over a fresh empty list, with itemType forwarded to that adapter.
     */
    public GridListSectionViewHolder(View itemView, int itemType)
    {
        super(itemView);
        Context context = itemView.getContext();
        listView = (CRecyclerView) itemView;
        List<SmallDetailedListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);
        // Read from resources rather than fixed, so the column count can differ by screen
        // configuration.
        int spanCount = context.getResources().getInteger(R.integer.gridSpanCount);
        RecyclerView.LayoutManager lm = new RtlGridLayoutManager(context, spanCount);
        // Tells RecyclerView that adapter changes do not change its own size, so item updates need
        // not trigger a relayout of the list itself.
        listView.setHasFixedSize(true);
        int space = AndroidUtilities.dp(4);
        // This 4dp horizontal padding replaces the padding that create sets before calling this
        // constructor; top and bottom stay 0.
        listView.setPadding(space,0, space, 0);
        listView.setLayoutManager(lm);
        listView.setAdapter(listAdapter);
    }

    /**
     * Builds the grid view in code, full width and only as tall as its content, then wraps it.
     * Turning clip-to-padding off lets cells draw into the side padding instead of being cut at
     * its edge.
     */
    public static GridListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        CRecyclerView rootView = new CRecyclerView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        rootView.setPadding(padding , 0, padding , 0);
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(lp);
        return new GridListSectionViewHolder(rootView, itemType);
    }

    @Override
    public void bind(ListSection<GridListItem> section)
    {
        super.bind(section);
        // Passes the list view itself, whereas the hierarchy holder passes its adapter.
        notifyChangesIfNeeded(listView, section);
    }

    /**
     * Square tile cell for a GridListItem, built entirely in code by create. The three public
     * fields are assigned there and not in the constructor, so a holder made with the plain
     * constructor has them null.
     */
    public static class Item extends TitleItem<GridListItem>
    {
        public TextView itemTitle;
        public ImageView itemImage;
        public CLabelTextView itemBadge;

        public Item(View itemView)
        {
            super(itemView);
        }

        public static Item create(ViewGroup parent)
        {
            Context context = parent.getContext();

            // SquareGridViewItem is a FrameLayout, so the three children added below stack on each
            // other, and later children draw on top. The image therefore covers the title's area,
            // and the badge sits above both.
            final FrameLayout v = new SquareGridViewItem(context);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = AndroidUtilities.dp(4);
            lp.setMargins(margin, margin, margin, margin);

            // The theme's selectableItemBackground is resolved and set as the foreground, so touch
            // feedback draws over the whole tile, including the image.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            v.setForeground(ContextCompat.getDrawable(context, outValue.resourceId));
            v.setLayoutParams(lp);

            AppCompatTextView tv = new AppCompatTextView(context);
            tv.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);

            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The title is inset 4.94dp inside the tile and limited to two centred lines on a
            // translucent black backing.
            margin = AndroidUtilities.dp(4.94f);
            lp2.setMargins(margin, margin, margin, margin);
            lp2.gravity = Gravity.CENTER;
            tv.setGravity(Gravity.CENTER);
            tv.setMaxLines(2);
            tv.setBackgroundColor(0xAA000000);
            tv.setTextColor(Color.WHITE);
            v.addView(tv, lp2);

            RoundedImageView riv = new RoundedImageView(context);
            FrameLayout.LayoutParams lp21 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            riv.setCornerRadius(AndroidUtilities.dp(7));
            v.addView(riv, lp21);

            CLabelTextView badge = new CLabelTextView(context);
            FrameLayout.LayoutParams lp22 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp22.gravity = Gravity.TOP;
            badge.setGravity(Gravity.CENTER);
            // Hidden until bind finds a badge element.
            badge.setVisibility(View.GONE);
            badge.setLabelBackgroundColor(0xFF03A9F4);
            badge.setLabelDistance(0);
            badge.setLabelHeight(50);
            badge.setLabelOrientation(1);
            badge.setLabelTextSize(AndroidUtilities.dp(12));
            v.addView(badge, lp22);

            Item item = new Item(v);
            item.itemImage = riv;
            item.itemTitle = tv;
            item.itemBadge = badge;
            // Marks the image view with the offlineItem tag; this file does not read the tag.
            item.itemImage.setTag(R.id.offlineItem, true);
            return item;
        }

        @Override
        public void bind(final GridListItem item)
        {
            // All work, including the click listener, is skipped when needBind returns false.
            if(needBind(item))
            {
                super.bind(item);
                // The image load is posted to the application handler rather than done inline, so
                // it runs after bind returns, using the item captured here. The title and click
                // listener are set immediately.
                ApplicationContext.applicationHandler.post(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                MediaController.getInstance().loadImage(itemImage, item.Cover);
                                                            }
                                                        }
                );
                itemTitle.setText(item.Title);
                itemView.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Bundle bundle = createBundle(item);
                                                    // Unlike the product card's click, this one passes
                                                    // the item's Elements along with the Action and
                                                    // bundle.
                                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle, item.Elements);
                                                }
                                            }
                );
                // Each Type 2 element overwrites the badge, so the last Type 2 in the list is
                // shown. A Type 3 element is used only while no badge has been set yet. For
                // example, [3, 2] first applies the Type 3 badge and then replaces it with the
                // Type 2 one, while [2, 3] never applies the Type 3. The two types pass different
                // second arguments to parseHexColor for the background.
                boolean hasBadge = false;
                if(item.Elements != null && !item.Elements.isEmpty())
                {
                    for(int i = 0; i < item.Elements.size(); i++)
                    {
                        Element element = item.Elements.get(i);
                        if(element.Type == 2)
                        {
                            hasBadge = true;
                            itemBadge.setLabelText(element.Title);
                            itemBadge.setLabelTextColor(Utils.parseHexColor(element.Color, Color.WHITE, "ff"));
                            itemBadge.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xFFAAAAAA, "ff"));
                        }
                        else if(!hasBadge && element.Type == 3)
                        {
                            hasBadge = true;
                            itemBadge.setLabelText(element.Title);
                            itemBadge.setLabelTextColor(Utils.parseHexColor(element.Color, Color.WHITE, "ff"));
                            itemBadge.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xFFAA0000, "ff"));
                        }
                        else if (element.Type == 1)
                        {
                        }
                    }
                }
                // Set on both paths because the holder is recycled and may still show a previous
                // item's badge.
                if(hasBadge)
                {
                    itemBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Product card inflated from ls_vh_single_product, with views looked up once in the
     * constructor. It keeps its own itemView field, pointing at the same root view it passes to
     * super.
     */
    public static class ProductItem extends TitleItem<SmallDetailedListItem>
    {
        public TextView itemTitle;
        public ImageView itemImage;
        public CLabelTextView itemLabel;
        public TextView itemBadge;
        public TextView itemPrice;
        public TextView oldPrice;
        public View itemView;

        public ProductItem(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            itemImage = itemView.findViewById(R.id.itemImage);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemPrice = itemView.findViewById(R.id.itemPrice);
            oldPrice = itemView.findViewById(R.id.oldPrice);
            itemLabel = itemView.findViewById(R.id.itemLabel);
            itemBadge = itemView.findViewById(R.id.itemBadge);
        }

        public static ProductItem create(ViewGroup parent)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView adds the view itself; passing parent
            // still lets the XML layout params apply.
            android.view.View v = inflater.inflate(R.layout.ls_vh_single_product, parent, false);
            ProductItem item = new ProductItem(v);
            return item;
        }

        @Override
        public void bind(final SmallDetailedListItem item)
        {
            if (needBind(item))
            {
                super.bind(item);
                // Loaded inline, unlike the tile cell, which posts its load.
                MediaController.getInstance().loadImage(itemImage, item.Cover);
                itemTitle.setText(item.Title);
                itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v)
                    {
                        Bundle bundle = createBundle(item);
                        // The click sends the Action and bundle but not the Elements.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
                    }
                });

                // The badge (Type 2) and label (Type 3) are independent, and each matching element
                // overwrites the previous one, so the last of each type wins. The badge is made
                // visible before the loop, but the hasBadge check below decides its final state;
                // with no Type 2 element it ends GONE.
                boolean hasBadge = false;
                boolean hasLabel = false;
                if(item.Elements != null && !item.Elements.isEmpty())
                {
                    itemBadge.setVisibility(android.view.View.VISIBLE);
                    for (int i = 0; i < item.Elements.size(); i++) {
                        Element element = item.Elements.get(i);
                        if (element.Type == 2) {
                            hasBadge = true;
                            showBadge(element.Title, Utils.parseHexColor(element.Color, Color.WHITE, "ff"), Utils.parseHexColor(element.BgColor, 0, "ff"));
                        } else if (element.Type == 3) {
                            hasLabel = true;
                            itemLabel.setLabelText(element.Title);
                            itemLabel.setLabelTextColor(Utils.parseHexColor(element.Color, Color.WHITE, "ff"));
                            itemLabel.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xFFAAAAAA, "ff"));
                        }
                    }
                }
                if(hasBadge)
                {
                    itemBadge.setVisibility(android.view.View.VISIBLE);
                }
                else
                {
                    itemBadge.setVisibility(android.view.View.GONE);
                }

                if(hasLabel)
                {
                    itemLabel.setVisibility(android.view.View.VISIBLE);
                }
                else
                {
                    itemLabel.setVisibility(android.view.View.GONE);
                }

                // An unavailable product shows a fixed text in the old-price colour in place of
                // the price, and the oldPrice view is made INVISIBLE.
                if(!item.IsAvailable)
                {
                    oldPrice.setVisibility(android.view.View.INVISIBLE);
                    itemPrice.setText("\u0646\u0627\u200c\u0645\u0648\u062c\u0648\u062f");
                    itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.oldPrice));
                }
                else
                {
                    // Both price colours are set on every bind, since a recycled view may still
                    // hold the unavailable colour.
                    itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.price));
                    itemPrice.setText(item.Price);
                    // The old price is shown struck through only when PriceNoDiscount is
                    // non-empty. Otherwise it is INVISIBLE, which keeps its space in the layout.
                    if(item.PriceNoDiscount != null && !item.PriceNoDiscount.isEmpty())
                    {
                        oldPrice.setText(item.PriceNoDiscount);
                        oldPrice.setPaintFlags(itemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        oldPrice.setVisibility(android.view.View.VISIBLE);
                    }
                    else
                    {
                        oldPrice.setVisibility(android.view.View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Runs the text through EmojiV2.replaceEmoji with the badge's font metrics and a 16dp
         * size, then uses a circle drawable tinted to bgColor as the background. SRC_ATOP keeps
         * the circle's shape and transparency and replaces only its colour.
         */
        protected void showBadge(String text, int textColor, int bgColor)
        {
            itemBadge.setVisibility(android.view.View.VISIBLE);
            itemBadge.setText(EmojiV2.replaceEmoji(text, itemBadge.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16), false));
            itemBadge.setTextColor(textColor);
            Drawable mDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_badge_circle, null);
            mDrawable.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16)
            {
                itemBadge.setBackgroundDrawable(mDrawable);
            }
            else
            {
                itemBadge.setBackground(mDrawable);
            }
        }
    }

    /**
     * Grid manager that reports right-to-left layout whatever the view's actual direction, so the
     * first span sits at the right edge and each row fills leftward.
     */
    public static class RtlGridLayoutManager extends GridLayoutManager
    {
        public RtlGridLayoutManager(Context context, int spanCount)
        {
            super(context, spanCount);
        }

        @Override
        protected boolean isLayoutRTL()
        {
            return true;
        }
    }

    /**
     * Gives every cell the same fixed offsets on each side, regardless of its position or column,
     * so two neighbours end up rightSpace plus leftSpace apart. For example, new
     * SpacesItemDecoration(8, 3) puts 8 on all four sides, leaving 16 between adjacent cells.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        private int spanCount;
        private int leftSpace;
        private int rightSpace;
        private int topSpace;
        private int bottomSpace;

        public SpacesItemDecoration(int space, int spanCount)
        {
            this(space, space, spanCount);
        }

        /**
         * Left and right take horizontalSpace; top and bottom take verticalSpace.
         */
        public SpacesItemDecoration(int horizontalSpace, int verticalSpace, int spanCount)
        {
            this(horizontalSpace, horizontalSpace, verticalSpace, verticalSpace, spanCount);
        }

        public SpacesItemDecoration(int leftSpace, int rightSpace, int topSpace, int bottomSpace ,int spanCount)
        {
            this.spanCount = spanCount;
            this.leftSpace = leftSpace;
            this.rightSpace = rightSpace;
            this.topSpace = topSpace;
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = bottomSpace;
            outRect.top = topSpace;
            outRect.left = leftSpace;
            outRect.right = rightSpace;
        }
    }
}

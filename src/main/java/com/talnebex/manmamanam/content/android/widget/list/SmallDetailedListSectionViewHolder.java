/*
 * Shows a section of product cards as a horizontal list and binds each card. `create` builds a
 * full-width `CRecyclerView` with side padding and hands it to the constructor. The constructor
 * gives that view a horizontal `PageCategoryAdapter.RtlLinearLayoutManager` and a
 * `SingleSectionListAdapter` that starts empty. `bind` passes the section to the superclass and
 * then to `notifyChangesIfNeeded` together with the list view. The nested `Item` sizes each card
 * from the screen width when it is built. Its `bind` fills the image, title, badge, label and
 * prices, and wires a click that posts the item's action to `CallbackCenter`.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.labelview.CLabelTextView;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;

import java.util.ArrayList;
import java.util.List;

public class SmallDetailedListSectionViewHolder extends ListSectionViewHolder<SmallDetailedListItem>
{

    private CRecyclerView listView;

    public SmallDetailedListSectionViewHolder(View itemView, int itemType)
    {
        super(itemView);

        Context context = itemView.getContext();

        // The cast holds because `create` passes a `CRecyclerView` as the root view; any other
        // view type passed here throws `ClassCastException`.
        this.listView = (CRecyclerView) itemView;

        List<SmallDetailedListItem> items = new ArrayList<>();
        // The adapter gets its own empty list and the item type that selects the card kind;
        // section data arrives later through `bind`.
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);

        PageCategoryAdapter.RtlLinearLayoutManager layoutManager =
                new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);
    }

    public static SmallDetailedListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();

        CRecyclerView rootView = new CRecyclerView(context);

        RecyclerView.LayoutParams rvLp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        rootView.setPadding(padding, 0, padding, 0);
        // With clipping off, cards scroll through the side padding instead of being cut off at its
        // edge.
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(rvLp);

        return new SmallDetailedListSectionViewHolder(rootView, itemType);
    }

    @Override
    public void bind(ListSection<SmallDetailedListItem> section)
    {
        super.bind(section);

        // The superclass must store the section first, so that `notifyChangesIfNeeded` works on
        // the new data.
        notifyChangesIfNeeded(listView, section);
    }

    public static class Item extends DetailedItem<SmallDetailedListItem>
    {
        public View itemView;
        public ImageView itemImage;
        public TextView itemTitle;
        public TextView itemPrice;
        public TextView oldPrice;
        public CLabelTextView itemLabel;
        public TextView itemBadge;

        public Item(View itemView)
        {
            super(itemView);

            this.itemView = itemView;
            this.itemImage = itemView.findViewById(R.id.itemImage);
            this.itemTitle = itemView.findViewById(R.id.itemTitle);
            this.itemPrice = itemView.findViewById(R.id.itemPrice);
            this.oldPrice = itemView.findViewById(R.id.oldPrice);
            this.itemLabel = itemView.findViewById(R.id.itemLabel);
            this.itemBadge = itemView.findViewById(R.id.itemBadge);

            // The FIXED_SIZE tag keeps MediaController from putting a placeholder of the media's
            // aspect ratio into the view while it loads.
            itemImage.setTag(MediaController.FIXED_SIZE, true);

            // calc width & height.
            final int screenWidthPx = AndroidUtilities.getScreenWidth();

            final int MIN_CELL_WIDTH = AndroidUtilities.dp(125);
            final int MAX_CELL_WIDTH = AndroidUtilities.dp(145);

            ApplicationContext.getInstance().getResources().getInteger(R.integer.gridSpanCount);
            ViewGroup.MarginLayoutParams itemLayoutParams =
                    (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

            float itemCount = ((float) screenWidthPx) / ((float) MIN_CELL_WIDTH);
            // Worked example: on a 1080px screen with a MIN_CELL_WIDTH of 375px and zero margins,
            // 1080/375 = 2.88, which rounds to 3. The distance is 0.12, so diff becomes 0.7 and
            // the count drops to 2. The width is 1080/2.7 = 400px, inside the clamp.
            int roundedItemCount = Math.round(itemCount);
            float diff = Math.abs(roundedItemCount - itemCount);
            // fraction of the last, partially visible cell
            if (diff > 0.70f)
            {
                diff = 0.3f;
            }
            else if (diff < 0.3f)
            {
                diff = 0.7f;
            }
            else
            {
                diff = 0.5f;
            }

            // The rounded count is reduced by one because the fraction in diff stands in for the
            // last cell.
            roundedItemCount--;
            // The margins take n+1 right margins and n left margins for the n full cells, and this
            // total is removed before the width is shared out.
            int gapWidth = (roundedItemCount + 1) * itemLayoutParams.rightMargin + (roundedItemCount * itemLayoutParams.leftMargin);
            float itemWidth = (float) (screenWidthPx - gapWidth);
            int widthPx = (int) (itemWidth / (roundedItemCount + diff));

            // The clamp keeps every card between 125dp and 145dp, whatever the screen width or
            // margins.
            widthPx = Math.min(Math.max(MIN_CELL_WIDTH, widthPx),MAX_CELL_WIDTH);

            ViewGroup.LayoutParams itemLp = itemLayoutParams;
            // `itemLayoutParams` and `itemLp` are the same object, so this writes the width
            // directly into the inflated view's layout params.
            itemLp.width = widthPx;

            ViewGroup.LayoutParams imageLp = itemImage.getLayoutParams();

            int padding = AndroidUtilities.dp(14);

            // The image is square, 14dp narrower than the card.
            imageLp.width = widthPx - padding;
            imageLp.height = widthPx - padding;

        }

        public static Item create(ViewGroup parent)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.ls_vh_small_detailed, parent, false);
            return new Item(view);
        }

        @Override
        public void bind(SmallDetailedListItem item)
        {
            // Everything below runs only when `needBind` accepts the item. Each branch sets
            // visibility explicitly because recycled holders still carry the state of the previous
            // item.
            if (needBind(item))
            {
                super.bind(item);

                MediaController.getInstance().loadImage(itemImage, item.Cover);
                itemTitle.setText(item.Title);

                // The listener keeps this bind's item. The bundle is built only when the card is
                // tapped, and it is posted with the item's own Action.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle args = createBundle(item);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, args);
                    }
                });

                boolean badgeVisible = false;
                boolean labelVisible = false;

                // Elements of type 2 fill the badge and type 3 fill the label; other types are
                // ignored. If several elements share a type, the last one wins, because each one
                // overwrites the view.
                if (item.Elements != null && !item.Elements.isEmpty())
                {
                    itemBadge.setVisibility(View.VISIBLE);
                    for (int i = 0; i < item.Elements.size(); i++)
                    {
                        Element element = item.Elements.get(i);
                        if (element.Type == 2)
                        {
                            badgeVisible = true;
                            showBadge(
                                    element.Title,
                                    Utils.parseHexColor(element.Color, 0xFFFFFFFF, "ff"),
                                    Utils.parseHexColor(element.BgColor, 0, "ff"));
                        }
                        else if (element.Type == 3)
                        {
                            labelVisible = true;
                            itemLabel.setLabelText(element.Title);
                            itemLabel.setLabelTextColor(Utils.parseHexColor(element.Color, 0xFFFFFFFF, "ff"));
                            itemLabel.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xffaaaaaa, "ff"));
                        }
                    }
                }

                // The final visibility depends only on whether a type-2 element was found, so the
                // VISIBLE set before the loop is overridden when none was.
                if (badgeVisible)
                {
                    itemBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemBadge.setVisibility(View.GONE);
                }

                if (labelVisible)
                {
                    itemLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemLabel.setVisibility(View.GONE);
                }

                // An unavailable item shows fixed text in the old-price color. The old-price view
                // is hidden but keeps its space.
                if (!item.IsAvailable)
                {
                    itemPrice.setText("\u0646\u0627\u200c\u0645\u0648\u062c\u0648\u062f");
                    itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.oldPrice));
                    oldPrice.setVisibility(View.INVISIBLE);
                }
                else
                {
                    itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.price));
                    itemPrice.setText(item.Price);

                    // A null or empty `PriceNoDiscount` hides the old price but keeps its space,
                    // so the layout does not shift between cards.
                    if (item.PriceNoDiscount != null && !item.PriceNoDiscount.isEmpty())
                    {
                        oldPrice.setText(item.PriceNoDiscount);
                        // The strike-through is added on top of `itemPrice`'s current paint flags
                        // and then applied to `oldPrice`.
                        oldPrice.setPaintFlags(itemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        oldPrice.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        oldPrice.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Makes the badge visible and shows the text, with emoji replaced at 16dp size. It then
         * tints the circular badge drawable with `bgColor`.
         */
        protected void showBadge(String text, int textColor, int bgColor)
        {
            itemBadge.setVisibility(View.VISIBLE);
            itemBadge.setText(EmojiV2.replaceEmoji(text, itemBadge.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16), false));
            itemBadge.setTextColor(textColor);

            Drawable mDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_badge_circle, null);
            // `SRC_ATOP` paints `bgColor` only where the drawable is opaque, so the circle's shape
            // is kept.
            mDrawable.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));
            // `setBackground` exists only from API 16 (Jelly Bean); older devices use the
            // deprecated `setBackgroundDrawable`.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                itemBadge.setBackgroundDrawable(mDrawable);
            }
            else
            {
                itemBadge.setBackground(mDrawable);
            }
        }
    }
}

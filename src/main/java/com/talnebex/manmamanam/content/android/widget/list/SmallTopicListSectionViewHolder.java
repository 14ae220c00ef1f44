/*
 * Builds a horizontally scrolling row of compact topic cards for one list section, creating every
 * view in code. create wraps a CRecyclerView in the inherited padding and passes it to the
 * constructor, which installs an adapter that starts empty and an RTL horizontal layout manager.
 * bind hands each section to notifyChangesIfNeeded. Card width comes from static values computed
 * once when the class loads, and Item.create reads them to size each card. Item.bind fills a card,
 * shows an optional badge and a menu button for action elements, and splits three text lines
 * between title and description once the title has been laid out.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.labelview.CLabelTextView;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;
import com.talnebex.manmamanam.content.common.widget.SmallTopicListItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SmallTopicListSectionViewHolder extends ListSectionViewHolder<SmallTopicListItem>
{
    //region static

    private static final int MIN_CELL_WIDTH = AndroidUtilities.dp(95);
    private static final int MAX_CELL_WIDTH = AndroidUtilities.dp(125);
    /**
     * Shared by all cards: Item.create decodes it the first time it finds it null and reuses it
     * afterward, so one bitmap serves every card.
     */
    private static Bitmap more_vert;

    /**
     * Read once at class load and not updated by this class, so the card sizing below stays based
     * on this width.
     */
    private static int screenWidth = AndroidUtilities.getScreenWidth();
    /**
     * Fraction of one more card meant to peek past the whole ones; the static block sets it to
     * 0.3, 0.5 or 0.7.
     */
    private static float slice;
    private static int itemCount;

    //endregion

    //region private

    private CRecyclerView listView;

    //endregion

    //region initialization

    // Work out how many whole cells fit on screen and how much of the next cell peeks in
    static
    {
        // Number of minimum-width cells that span the screen, e.g. 1080px / 285px (95dp at density
        // 3) = 3.79, which rounds to 4.
        float value = ((float)screenWidth)/MIN_CELL_WIDTH;
        int roundValue = Math.round(value);

        // The distance to the nearest whole number picks the peek size: above 0.7 gives 0.3, below
        // 0.3 gives 0.7, otherwise 0.5; for 3.79 the distance is 0.21, so slice becomes 0.7.
        slice = Math.abs(roundValue - value);
        if (slice > 0.7)
            slice = 0.3f;
        else if (slice < 0.3)
            slice = 0.7f;
        else
            slice = 0.5f;

        // One less than the rounded count, so 3.79 gives 3 whole cards plus a 0.7 slice of a
        // fourth.
        itemCount = roundValue-1;
    }

    public SmallTopicListSectionViewHolder(View itemView, int itemType)
    {
        super(itemView);
        Context context = itemView.getContext();

        // The cast relies on create passing a CRecyclerView; any other view type throws
        // ClassCastException here.
        listView = (CRecyclerView) itemView;

        // The adapter starts with an empty list; rows reach the inner list through
        // notifyChangesIfNeeded in bind.
        List<SmallDetailedListItem> items = new ArrayList<>();
        SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);

        RecyclerView.LayoutManager layoutManager = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);
    }

    public static SmallTopicListSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        CRecyclerView rootView = new CRecyclerView(context);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // clipToPadding false lets cards scroll through the side padding instead of being cut off
        // at its edge.
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setClipToPadding(false);
        rootView.setLayoutParams(lp);

        return new SmallTopicListSectionViewHolder(rootView, itemType);
    }

    //endregion

    //region methods

    @Override
    public void bind(ListSection<SmallTopicListItem> section)
    {
        super.bind(section);

        // Runs after super.bind and lets notifyChangesIfNeeded decide whether the inner list needs
        // refreshing for this section.
        notifyChangesIfNeeded(listView, section);
    }

    //endregion

    //region item

    public static class Item extends DetailedItem<SmallTopicListItem>
    {
        public ImageView itemImage;
        public TextView itemTitle;
        public CLabelTextView itemBadge;
        public TextView itemDescription;
        public View moreElementsBtn;

        public Item(View itemView)
        {
            super(itemView);
        }

        public static Item create(ViewGroup parent)
        {
            Context context = parent.getContext();

            CardView rootView = new CardView(context);

            int margin = AndroidUtilities.dp(3);
            // Screen width minus the 3dp margins around itemCount cards, counted as itemCount+1
            // plus itemCount margins; with 3 cards and 9px margins that is 1080 - (36 + 27) =
            // 1017.
            int rootWidth = screenWidth - (((itemCount+1) * margin) + (itemCount * margin));

            // Dividing by slice+itemCount makes that many whole cards plus the peeking fraction
            // fill rootWidth, e.g. 1017 / 3.7 = 274.86.
            float divideValue = rootWidth / (slice+itemCount);

            int finalWidth = (int) divideValue;
            // The clamp can override the peek layout; in the example 274 is raised to 285, so less
            // of the next card shows.
            finalWidth = Math.max(MIN_CELL_WIDTH, finalWidth);
            finalWidth = Math.min(finalWidth, MAX_CELL_WIDTH);

            RecyclerView.LayoutParams rootLp = new RecyclerView.LayoutParams(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLp.setMargins(margin, margin, margin, margin);
            rootView.setLayoutParams(rootLp);

            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
            // Resolves the theme's selectableItemBackground and draws it over the card as touch
            // feedback.
            rootView.setForeground(ContextCompat.getDrawable(context, value.resourceId));
            rootView.setCardBackgroundColor(Color.WHITE);
            rootView.setCardElevation(AndroidUtilities.dp(1));

            LinearLayout wrapLayout = new LinearLayout(context);

            FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            wrapLayout.setOrientation(LinearLayout.VERTICAL);

            int padding = AndroidUtilities.dp(5);
            wrapLayout.setPadding(padding, padding, padding, padding);

            CircleImageView circleImageView = new CircleImageView(context);

            // The circular image is the card width less 14dp, leaving room inside the 5dp padding
            // on each side.
            int finalImageSize = finalWidth - AndroidUtilities.dp(14);
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(finalImageSize, finalImageSize);
            imageLp.gravity = Gravity.CENTER_HORIZONTAL;
            imageLp.setMargins(0, padding, 0, 0);
            circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The FIXED_SIZE tag keeps MediaController from putting a placeholder of the media's
            // aspect ratio into the view while it loads.
            circleImageView.setTag(MediaController.FIXED_SIZE, true);

            wrapLayout.addView(circleImageView, imageLp);

            TextView itemTitle = new TextView(context);

            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLp.gravity = Gravity.RIGHT;
            titleLp.setMargins(0, AndroidUtilities.dp(8), 0 , 0);
            itemTitle.setGravity(Gravity.RIGHT);
            itemTitle.setEllipsize(TextUtils.TruncateAt.END);
            itemTitle.setMaxLines(2);
            itemTitle.setMinLines(1);
            itemTitle.setTextColor(0xff222222);
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            itemTitle.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);

            wrapLayout.addView(itemTitle, titleLp);

            TextView itemDescription = new TextView(context);

            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descLp.gravity = Gravity.RIGHT;
            itemDescription.setEllipsize(TextUtils.TruncateAt.END);
            itemDescription.setGravity(Gravity.RIGHT);
            itemDescription.setMaxLines(1);
            itemDescription.setMinLines(1);
            itemDescription.setTextColor(0xff555555);
            itemDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            itemDescription.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);

            wrapLayout.addView(itemDescription, descLp);

            // The card stacks its children: the text column first, then the menu button, then the
            // badge, and later children draw on top.
            rootView.addView(wrapLayout, wrapLp);

            ImageView moreElementsBtn = new ImageView(context);

            FrameLayout.LayoutParams moreBtnLp = new FrameLayout.LayoutParams(AndroidUtilities.dp(20), AndroidUtilities.dp(24));
            // Puts the menu button in the card's bottom-left corner, over the text column.
            moreBtnLp.gravity = Gravity.BOTTOM | Gravity.LEFT;

            if (more_vert == null)
            {
                more_vert = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_more_vert_white_24dp);
            }
            moreElementsBtn.setImageBitmap(more_vert);
            // The color filter tints the white icon dark grey so it shows on the white card.
            moreElementsBtn.setColorFilter(0xff333333);

            rootView.addView(moreElementsBtn, moreBtnLp);

            CLabelTextView itemBadge = new CLabelTextView(context);
            // The badge covers the whole card and starts hidden; bind shows it only when an
            // element of type 2 is present.
            FrameLayout.LayoutParams labelLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            descLp.gravity = Gravity.TOP;
            itemBadge.setGravity(Gravity.CENTER);
            itemBadge.setVisibility(View.GONE);
            itemBadge.setLabelBackgroundColor(0xFF03A9F4);
            itemBadge.setLabelDistance(AndroidUtilities.dp(20));
            itemBadge.setLabelHeight(AndroidUtilities.dp(26));
            itemBadge.setLabelOrientation(2);
            itemBadge.setLabelTextSize(AndroidUtilities.dp(12));


            rootView.addView(itemBadge, labelLp);
            // The view fields are filled after construction, so they are still null inside the
            // constructor.
            Item item = new Item(rootView);

            item.itemBadge = itemBadge;
            item.itemTitle = itemTitle;
            item.itemImage = circleImageView;
            item.itemDescription = itemDescription;
            item.moreElementsBtn = moreElementsBtn;

            return item;
        }

        @Override
        public void bind(final SmallTopicListItem item)
        {
            // When needBind returns false, the card and its listeners are left exactly as they
            // were.
            if (needBind(item))
            {
                super.bind(item);

                // Posts the cover load to the application handler, so it runs in a later message
                // rather than inside bind.
                ApplicationContext.applicationHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MediaController.getInstance().loadImage(itemImage, item.Cover);
                    }
                });


                itemTitle.setText(item.Title);

                boolean setBadge = false;
                // Final so the menu button listener captures this bind's list; each rebind builds
                // a new list and a new listener.
                final List<ActionMenu> actionMenus = new ArrayList<>();

                if (item.Elements != null && item.Elements.isEmpty() == false)
                {
                    // Set visible here, but the setBadge check below decides the final state, so
                    // elements with no type 2 entry still leave the badge hidden.
                    itemBadge.setVisibility(View.VISIBLE);
                    for (int i=0; i < item.Elements.size(); ++i)
                    {
                        Element element = item.Elements.get(i);

                        // With several type 2 elements the last one wins, since each overwrites
                        // the label text and colors.
                        if (element.Type == 2)
                        {
                            setBadge = true;
                            itemBadge.setLabelText(element.Title);
                            // Falls back to white text and a grey background when the element's
                            // color strings can't be used.
                            itemBadge.setLabelTextColor(Utils.parseHexColor(element.Color, Color.WHITE, "ff"));
                            itemBadge.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xffaaaaaa, "ff"));
                        }
                        else if (element.Type == 1)
                        {
                            // Packs the action type above the element index in the low eight bits,
                            // e.g. action type 3 at index 5 gives 0x305.
                            int id = (element.Action.Type << 8);
                            id |= i;
                            actionMenus.add(new ActionMenu(element.Type, id, actionMenus.size(), String.valueOf(element.Title)));
                        }
                    }
                }
                else
                {
                    setBadge = false;
                }

                if (actionMenus.isEmpty())
                {
                    moreElementsBtn.setVisibility(View.GONE);
                }
                else
                {
                    moreElementsBtn.setVisibility(View.VISIBLE);
                }

                if (setBadge)
                    itemBadge.setVisibility(View.VISIBLE);
                else
                    itemBadge.setVisibility(View.GONE);

                // Posted to the title so it runs after layout; a line count of 0 means the title
                // has not been laid out, so the count is predicted from its text size and the card
                // width less 10dp.
                itemTitle.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int lineCount = itemTitle.getLineCount();

                        if (lineCount == 0)
                            lineCount = AndroidUtilities.predictLineCount(itemTitle.getTextSize(), (itemView.getLayoutParams().width - AndroidUtilities.dp(10)), item.Title);

                        // Title and description share three lines: a one-line title leaves two for
                        // the description, a two-line title leaves one, and three or more hide it.
                        if (lineCount == 3)
                        {
                            itemDescription.setVisibility(View.GONE);
                        }
                        else
                        {
                            int maxLines = 3-lineCount;

                            if (maxLines <= 0)
                            {
                                itemDescription.setVisibility(View.GONE);
                            }
                            else
                            {
                                itemDescription.setVisibility(View.VISIBLE);
                                itemDescription.setMaxLines(maxLines);
                                // setLines reserves exactly maxLines rows even for short text, so
                                // title and description always fill three lines together.
                                itemDescription.setLines(maxLines);
                                itemDescription.setText(item.Description);
                            }
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = createBundle(item);
                        // Sends the item's action, its bundle and its elements to the observers of
                        // academyItemClicked.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle, item.Elements);
                    }
                });

                moreElementsBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (actionMenus.isEmpty() == false)
                        {
                            // The cast requires the card to sit in an Activity context.
                            Activity context = (Activity) itemView.getContext();
                            PopupMenu popupMenu = new PopupMenu(context, moreElementsBtn);

                            for (ActionMenu menu : actionMenus)
                            {
                                popupMenu.getMenu().add(menu.groupId, menu.itemId, menu.order, menu.title);
                            }

                            // The item itself handles the chosen entry; its item id carries the
                            // packed action type and element index.
                            popupMenu.setOnMenuItemClickListener(Item.this);
                            popupMenu.show();
                        }
                    }
                });
            }
        }
    }

    //endregion
}

/*
 * Builds RecyclerView view holders that show list sections of topic and product rows, with clicks
 * reported through CallbackCenter. Item assembles a card row entirely in code, while ProductItem
 * inflates a layout and adds prices. Each bind runs only when needBind passes, then walks the
 * item's Elements to decide which badge, label and action buttons are visible. Single wraps one
 * row holder and binds the section's first item. Multi hosts a nested CRecyclerView whose adapter
 * is created once and refreshed on every bind.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.labelview.CLabelTextView;
import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.RowTopicListItem;
import com.talnebex.manmamanam.content.common.widget.SmallDetailedListItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a container for the nested holder types, so it is never instantiated itself.
 */
public abstract class RowTopicListSectionViewHolder
{

	/**
	 * Holds a text view and an image view stacked in one FrameLayout; each setter shows one of
	 * them and hides the other, so only one is visible at a time.
	 */
	private static class ActionButton extends FrameLayout
	{
		private ImageView imageView;
		private TextView textView;
		private boolean initiated = false;


		public ActionButton(Context context)
		{
			super(context);
			init(context);
		}

		public ActionButton(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			init(context);
		}

		public ActionButton(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
			init(context);

		}

		/**
		 * Every constructor calls init; the flag makes a second call return at once, so children
		 * are never added twice.
		 */
		private void init(Context context)
		{
			if (initiated)
				return;


			setClickable(true);
			initiated = true;
			setBackgroundResource(R.drawable.rounded_border_gray_selector);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			int margin = AndroidUtilities.dp(2);
			layoutParams.setMargins(margin, margin, margin, margin);
			setLayoutParams(layoutParams);


			int paddingActionBtn = AndroidUtilities.dp(8);
			this.textView = new TextView(context);

			// Fixed 30dp height so a text button lines up with the 36x30dp image button.
			FrameLayout.LayoutParams textLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(30));

			textView.setMaxLines(1);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.appMainColor));
			textView.setTextSize(12);

			textLP.setMargins(paddingActionBtn, 0, paddingActionBtn, 0);

			this.imageView = new ImageView(context);

			// Default tint for icons, the same app colour used for text; setColor replaces it for
			// a single button.
			imageView.setColorFilter(getResources().getColor(R.color.appMainColor), PorterDuff.Mode.SRC_IN);

			FrameLayout.LayoutParams imageLP = new LayoutParams(AndroidUtilities.dp(36), AndroidUtilities.dp(30));
			imageView.setPadding(paddingActionBtn, paddingActionBtn, paddingActionBtn, paddingActionBtn);

			// Both children are added; the visibility toggles in setImage and setText decide which
			// one shows.
			addView(textView, textLP);
			addView(imageView, imageLP);

		}


		public void setImage(@DrawableRes int resId)
		{
			imageView.setImageResource(resId);
			imageView.setVisibility(VISIBLE);
			textView.setVisibility(GONE);
		}

		public void setImage(Media media)
		{
			MediaController.getInstance().loadImage(imageView, media);

			imageView.setVisibility(VISIBLE);
			textView.setVisibility(GONE);
		}

		/**
		 * Tints whichever child is currently visible, so it must be called after setImage or
		 * setText; calling it before applies the colour to the wrong child.
		 */
		public void setColor(int color)
		{
			if (imageView.getVisibility() == VISIBLE)
				imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			else
				textView.setTextColor(color);
		}

		/**
		 * Showing text hides the image, so a later setColor changes the text colour instead of the
		 * tint.
		 */
		public void setText(CharSequence text)
		{
			textView.setText(text);
			imageView.setVisibility(GONE);
			textView.setVisibility(VISIBLE);
		}
	}


	/**
	 * Row holder whose whole view tree is built in create; the public fields are filled there and
	 * read by bind.
	 */
	public static class Item extends ListSectionViewHolder.DetailedItem<RowTopicListItem>
	{
		public ImageView itemImage;
		public RelativeLayout rowItem;
		public TextView itemTitle, itemDescription, itemLabel, itemBadge;
		public ActionButton action1;
		public ActionButton action2;


		public Item(View itemView)
		{
			super(itemView);
		}

		/**
		 * Builds a white CardView holding a RelativeLayout. The round image is anchored top-right,
		 * the badge overlaps it, the action buttons sit on the left, and the title and description
		 * fill the space between the label and the image. Ids are set on the views that other
		 * rules point to.
		 */
		public static Item create(final ViewGroup parent)
		{
			Context context = parent.getContext();

			int cornerRadius = AndroidUtilities.dp(4);
			int itemContentPadding = AndroidUtilities.dp(8);
			int badgePadding = AndroidUtilities.dp(4);
			int shadowSize = AndroidUtilities.dp(1);
			int badgeLabelPadding = AndroidUtilities.dp(3);

			int cardViewWidth = AndroidUtilities.dp(56);

			CardView cardView = new CardView(context);
			cardView.setCardBackgroundColor(Color.WHITE);
			cardView.setRadius(cornerRadius);
			cardView.setCardElevation(shadowSize);
			cardView.setUseCompatPadding(false);
			// RecyclerView.LayoutParams are margin params, which Single.create relies on when it
			// casts and overwrites these margins.
			RecyclerView.LayoutParams cardLp = new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			cardLp.setMargins(
					0,
					shadowSize,
					0,
					shadowSize
			);

			// Resolves the theme's selectable background and uses it as the card foreground, so
			// the whole card shows press feedback.
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
			cardView.setForeground(ContextCompat.getDrawable(context, outValue.resourceId));

			cardView.setClipToPadding(true);
			cardView.setLayoutParams(cardLp);

			RelativeLayout rowTopicItem = new RelativeLayout(context);
			FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			cardView.addView(rowTopicItem, rowLp);

			// Square 56dp image, cropped to fill the circle.
			CircleImageView itemImage = new CircleImageView(context);
			itemImage.setTag(MediaController.FIXED_SIZE, true);
			RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(cardViewWidth, cardViewWidth);
			imageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imageLp.setMargins(badgePadding, itemContentPadding, badgePadding, itemContentPadding);
			itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			itemImage.setId(R.id.itemImage);
			rowTopicItem.addView(itemImage, imageLp);


			// Badge has no id and shares the image's top-right anchors, so it is drawn over the
			// corner of the image.
			TextView itemBadge = new TextView(context);
			itemBadge.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
			RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			badgeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			badgeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			badgeLp.setMargins(badgePadding, badgePadding, badgePadding, badgePadding);
			itemBadge.setEllipsize(TextUtils.TruncateAt.END);
			itemBadge.setGravity(Gravity.CENTER);
			itemBadge.setMaxLines(1);
			itemBadge.setPadding(badgeLabelPadding, 0, badgeLabelPadding, 0);
			itemBadge.setTextColor(Color.BLACK);
			itemBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

			rowTopicItem.addView(itemBadge, badgeLp);

			TextView itemLabel = new TextView(context);
			RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// Label is placed after the second action button; action2 is added later, and
			// RelativeLayout resolves the rule by id at layout time.
			labelLp.addRule(RelativeLayout.RIGHT_OF, R.id.action2);
			labelLp.addRule(RelativeLayout.CENTER_VERTICAL);
			labelLp.setMargins(badgePadding, 0, badgePadding, 0);

			itemLabel.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);

			itemLabel.setTextSize(12);
			itemLabel.setId(R.id.itemLabel);

			rowTopicItem.addView(itemLabel, labelLp);


			TextView itemTitle = new TextView(context);
			itemTitle.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// Title sits between the label on its left and the image on its right, aligned with
			// the image's top edge.
			titleLp.addRule(RelativeLayout.ALIGN_TOP, R.id.itemImage);
			titleLp.addRule(RelativeLayout.LEFT_OF, R.id.itemImage);
			titleLp.addRule(RelativeLayout.RIGHT_OF , R.id.itemLabel);
			titleLp.setMargins(0, badgePadding, 0, 0);
			itemTitle.setEllipsize(TextUtils.TruncateAt.END);
			itemTitle.setGravity(Gravity.RIGHT);
			itemTitle.setMaxLines(1);
			itemTitle.setTextColor(Color.BLACK);
			itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			itemTitle.setId(R.id.itemTitle);
			rowTopicItem.addView(itemTitle, titleLp);


			// MATCH_PARENT width is bounded by the LEFT_OF and RIGHT_OF rules, so the description
			// fills the gap under the title.
			TextView itemDescription = new TextView(context);
			itemDescription.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
			RelativeLayout.LayoutParams descriptionLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			descriptionLp.addRule(RelativeLayout.LEFT_OF, R.id.itemImage);
			descriptionLp.addRule(RelativeLayout.BELOW, R.id.itemTitle);
			descriptionLp.addRule(RelativeLayout.RIGHT_OF , R.id.itemLabel);
			descriptionLp.setMargins(0, badgePadding, 0, 0);
			itemDescription.setEllipsize(TextUtils.TruncateAt.END);
			itemDescription.setGravity(Gravity.TOP | Gravity.RIGHT);
			itemDescription.setMaxLines(1);
			itemDescription.setTextColor(Color.BLACK);
			itemDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

			rowTopicItem.addView(itemDescription, descriptionLp);


			// First button is pinned to the left edge and centred vertically; the second is
			// chained to its right.
			RelativeLayout.LayoutParams action1Lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			action1Lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			action1Lp.addRule(RelativeLayout.CENTER_VERTICAL);
			action1Lp.setMargins(itemContentPadding, 0, badgePadding, 0);


			ActionButton action1 = new ActionButton(context);

			action1.setId(R.id.action1);

			rowTopicItem.addView(action1, action1Lp);

			RelativeLayout.LayoutParams action2Lp=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			action2Lp.addRule(RelativeLayout.RIGHT_OF, R.id.action1);
			action2Lp.addRule(RelativeLayout.CENTER_VERTICAL);
			ActionButton action2= new ActionButton(context);
			action2.setId(R.id.action2);

			rowTopicItem.addView(action2, action2Lp);


			// The CardView becomes the holder's itemView, and the child views are exposed through
			// the fields.
			Item productItem = new Item(cardView);
			productItem.rowItem = rowTopicItem;
			productItem.itemImage = itemImage;
			productItem.itemTitle = itemTitle;
			productItem.itemDescription = itemDescription;
			productItem.itemBadge = itemBadge;
			productItem.action1 = action1;
			productItem.itemLabel = itemLabel;
			productItem.action2 = action2;

			return productItem;
		}

		/**
		 * Refreshes image, texts, click target and element-driven widgets. The click listener is
		 * replaced on each bind so it captures the current item.
		 */
		@Override
		public void bind(final RowTopicListItem item)
		{
			if (needBind(item))
			{
				super.bind(item);

				MediaController.getInstance().loadImage(itemImage, item.Cover, ApplicationContext.getInstance().profilePicPlaceholder);
				itemTitle.setText(EmojiV2.replaceEmoji(item.Title, itemTitle.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false));
				itemDescription.setText(EmojiV2.replaceEmoji(item.Description, itemDescription.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false));
				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = createBundle(item);
						CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle, item.Elements);
					}
				});

				// Flags and the button count collect the loop's results; visibility is applied
				// only after all elements are seen.
				boolean showBadge = false;
				boolean showLabel = false;
				int countbtn = 0;


				// With no elements, both buttons and the label are hidden, and the
				// badge is hidden by the code below.
				if (item.Elements != null && !item.Elements.isEmpty())
				{
					for (int i = 0; i < item.Elements.size(); i++)
					{
						final Element element = item.Elements.get(i);
						// Type 3 sets the label text (with Persian digits), type 2 draws the
						// badge, and type 1 fills the buttons in order. Later elements of the same
						// type overwrite earlier ones for the label and badge.
						if (element.Type == 3)
						{
							showLabel = true;
							itemLabel.setText(EmojiV2.replaceEmoji(Utils.persianNumbers(element.Title), itemLabel.getPaint()
									.getFontMetricsInt(), AndroidUtilities.dp(16), false));
						}
						else if (element.Type == 2)
						{
							showBadge = true;
							showBadge(element.Title,Utils.parseHexColor(element.Color, Color.WHITE , "ff") ,
									Utils.parseHexColor(element.BgColor, Color.TRANSPARENT , "ff"));

						}
						else if (element.Type == 1)
						{

							// Only the first two type 1 elements are bound. countbtn still counts
							// any further ones, so three buttons give countbtn 3 and both buttons
							// stay shown.
							if (countbtn == 0)
							{
								bindActionButton(action1, element);
							}
							else if (countbtn == 1)
							{
								bindActionButton(action2, element);
							}
							countbtn++;
						}
					}


					// When buttons exist, the label's visibility is left as it was, and
					// bindActionButton has already shown the buttons.
					if (!showLabel)
					{
						itemLabel.setVisibility(View.GONE);
					}
					else if (countbtn == 0)
					{
						itemLabel.setVisibility(View.VISIBLE);
						itemLabel.requestLayout();
					}

					// With one button, only action2 is hidden; zero hides both.
					if (countbtn == 0)
					{
						action1.setVisibility(View.GONE);
						action2.setVisibility(View.GONE);
					}
					else if (countbtn == 1)
					{
						action2.setVisibility(View.GONE);
					}

				}
				else
				{
					action1.setVisibility(View.GONE);
					action2.setVisibility(View.GONE);
					itemLabel.setVisibility(View.GONE);
				}


				if (showBadge)
				{
					itemBadge.setVisibility(View.VISIBLE);
				}
				else
				{

					hideBadge();
				}


			}
		}

		/**
		 * Shared by both buttons, whatever the parameter name. It makes the button visible, picks
		 * its content and sets a click listener that forwards the element's action type.
		 */
		private void bindActionButton(ActionButton action1, final Element element)
		{
			action1.setVisibility(View.VISIBLE);

			// Action type 12 prefers a tinted icon, then a title, then a built-in call drawable.
			// Type 13 uses the same order with no tint and a message drawable.
			if (element.Action.Type == 12)
			{
				if (element.Icon != null)
				{
					action1.setImage(element.Icon);
					action1.setColor(Utils.parseHexColor(element.Color,ContextCompat.getColor(itemView.getContext(),R.color.appMainColor) , "ff"));
				}
				else if (element.Title != null)
				{
					action1.setText(element.Title);
				}
				else
				{
					action1.setImage(R.drawable.ic_call_white_24dp);
				}
			}
			else if (element.Action.Type == 13)
			{

				if (element.Icon != null)
				{
					action1.setImage(element.Icon);
				}
				else if (element.Title != null)
				{
					action1.setText(element.Title);
				}
				else
				{
					action1.setImage(R.drawable.ic_message_white_36dp);
				}
			}
			else
			{
				// Any other action type always takes the image branch with the element's icon.
				action1.setImage(element.Icon);
			}

			action1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					performElementClick(element.Action.Type, element);
				}
			});

		}

		/**
		 * Sets the badge text, with emoji sized 16dp, and the text colour, then backs it with a
		 * circle drawable tinted to bgColor.
		 */
		protected void showBadge(String text,int textColor,int bgColor)
		{
			itemBadge.setVisibility(View.VISIBLE);
			itemBadge.setText(EmojiV2.replaceEmoji(text, itemBadge.getPaint()
					.getFontMetricsInt(), AndroidUtilities.dp(16), false));
			itemBadge.setTextColor(textColor);



			// The tint uses SRC_ATOP, so the circle keeps its shape and takes bgColor.
			Drawable mDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_badge_circle,null);
			mDrawable.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));
			// setBackground only exists from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16)
				itemBadge.setBackgroundDrawable(mDrawable);
			else
				itemBadge.setBackground(mDrawable);
		}


		protected void hideBadge()
		{
			itemBadge.setVisibility(View.GONE);
		}

	}


	/**
	 * Product row holder inflated from ls_vh_single_row_product. Besides the badge and label it
	 * shows a current price and a struck-through old price.
	 */
	public static class ProductItem extends ListSectionViewHolder.DetailedItem<SmallDetailedListItem>
	{
		/**
		 * Holds the same view passed to super and is used by showBadge for resources.
		 */
		public View itemView;
		public ImageView itemImage;
		public TextView itemTitle, itemBadge;
		public CLabelTextView itemLabel;
		public TextView itemPrice;
		public TextView oldPrice;


		/**
		 * Views are looked up once by id here, so bind does no lookups.
		 */
		public ProductItem(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
			itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
			itemPrice = (TextView) itemView.findViewById(R.id.itemPrice);
			oldPrice = (TextView) itemView.findViewById(R.id.oldPrice);
			itemLabel = (CLabelTextView) itemView.findViewById(R.id.itemLabel);
			itemBadge = (TextView) itemView.findViewById(R.id.itemBadge);
			itemImage.setTag(MediaController.FIXED_SIZE, true);
		}

		public static ProductItem create(ViewGroup parent)
		{
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView = inflater.inflate(R.layout.ls_vh_single_row_product, parent, false);
			ProductItem
					productItem = new ProductItem(itemView);

			return productItem;
		}

		@Override
		public void bind(final SmallDetailedListItem item)
		{
			if (needBind(item))
			{
				super.bind(item);
				MediaController.getInstance().loadImage(itemImage, item.Cover);
				itemTitle.setText(item.Title);
				// Unlike Item's listener, this one does not pass the item's elements to the
				// observers.
				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = createBundle(item);
						CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, item.Action, bundle);
					}
				});

				boolean showBadge = false;
				boolean showLabel = false;

				// Type 2 elements set the badge, and type 3 elements set the label text and
				// colours, with 0xFFAAAAAA passed for the label background. Other types are
				// ignored here.
				if (item.Elements != null && !item.Elements.isEmpty())
				{
					// Shown up front; the showBadge check after the loop hides it again if no type
					// 2 element appeared.
					itemBadge.setVisibility(View.VISIBLE);
					for (int i = 0; i < item.Elements.size(); i++)
					{
						Element element = item.Elements.get(i);

						if (element.Type == 2)
						{
							showBadge = true;
							showBadge(element.Title,Utils.parseHexColor(element.Color, Color.WHITE , "ff") ,
									Utils.parseHexColor(element.BgColor, Color.TRANSPARENT , "ff"));
						}
						else if (element.Type == 3)
						{
							showLabel = true;
							itemLabel.setLabelText(element.Title);
							itemLabel.setLabelTextColor(Utils.parseHexColor(element.Color, Color.WHITE , "ff"));
							itemLabel.setLabelBackgroundColor(Utils.parseHexColor(element.BgColor, 0xFFAAAAAA , "ff"));
						}
					}
				}


				if (showBadge)
				{
					itemBadge.setVisibility(View.VISIBLE);
				}
				else
				{

					itemBadge.setVisibility(View.GONE);
				}

				// The label is hidden whenever no type 3 element exists, including when Elements
				// is null or empty.
				if (showLabel)
				{
					itemLabel.setVisibility(View.VISIBLE);
				}
				else
				{

					itemLabel.setVisibility(View.GONE);
				}

				// An unavailable item shows a fixed text in the price field with the old-price
				// colour. The old-price view is made INVISIBLE in this case.
				if (!item.IsAvailable)
				{
					oldPrice.setVisibility(View.INVISIBLE);

					itemPrice.setText("\u0646\u0627\u200c\u0645\u0648\u062c\u0648\u062f");
					itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.oldPrice));
				}
				else
				{
					// Available items show Price in the price colour. The old price shows only
					// when PriceNoDiscount is non-empty, and INVISIBLE keeps its space in the
					// layout.
					itemPrice.setTextColor(ContextCompat.getColor(ApplicationContext.getInstance(), R.color.price));
					itemPrice.setText(item.Price);
					if (item.PriceNoDiscount != null && !item.PriceNoDiscount.isEmpty())
					{

						oldPrice.setText(item.PriceNoDiscount);

						// The strike-through flag is ORed onto itemPrice's paint flags, not
						// oldPrice's own, and the result is applied to oldPrice.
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
		 * Same badge drawing as Item.showBadge, resolved through this holder's own itemView field.
		 */
		protected void showBadge(String text,int textColor,int bgColor)
		{
			itemBadge.setVisibility(View.VISIBLE);
			itemBadge.setText(EmojiV2.replaceEmoji(text, itemBadge.getPaint()
					.getFontMetricsInt(), AndroidUtilities.dp(16), false));

			itemBadge.setTextColor(textColor);

			Drawable mDrawable = null;

			mDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_badge_circle,null);
			mDrawable.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));
			if (Build.VERSION.SDK_INT < 16)
				itemBadge.setBackgroundDrawable(mDrawable);
			else
				itemBadge.setBackground(mDrawable);




		}
	}

	/**
	 * Section holder that delegates to one row holder and shares that holder's itemView as its
	 * own.
	 */
	public static class Single extends ListSectionViewHolder<RowTopicListItem>
	{
		private DetailedItem item;


		public Single(DetailedItem item)
		{
			super(item.itemView);
			this.item = item;
		}

		/**
		 * itemType -3 selects the inflated product row, and any other value selects the code-built
		 * Item. The root's margins are then replaced by 8dp on each side, 0 on top and 2dp at the
		 * bottom; for Item this overwrites the 1dp top and bottom margins set in create.
		 */
		public static Single create(ViewGroup parent, int itemType)
		{
			DetailedItem item;
			if (itemType == -3)
			{
				item = ProductItem.create(parent);

			}
			else
				item = RowTopicListSectionViewHolder.Item.create(parent);

			// The cast needs the root to carry margin params; Item sets RecyclerView.LayoutParams,
			// and the inflated row gets its params from the parent.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.itemView.getLayoutParams();
			params.setMargins(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), AndroidUtilities.dp(2));
			return new Single(item);
		}

		/**
		 * Binds only the section's first item, so the section must have at least one item or
		 * get(0) throws.
		 */
		@Override
		public void bind(ListSection<RowTopicListItem> section)
		{
			this.item.bind(section.Items.get(0));
		}
	}

	/**
	 * Section holder whose root is itself a CRecyclerView listing the section's items with their
	 * own adapter.
	 */
	public static class Multi extends ListSectionViewHolder<RowTopicListItem>
	{
		private CRecyclerView listView;


		/**
		 * The adapter is created once, over an empty list and the given itemType; bind later
		 * fetches it back from the list view.
		 */
		public Multi(View itemView, int itemType)
		{
			super(itemView);
			listView = (CRecyclerView) itemView;
			List<SmallDetailedListItem> items = new ArrayList<>();
			SingleSectionListAdapter<SmallDetailedListItem> listAdapter = new SingleSectionListAdapter<>(items, itemType);
			listView.setAdapter(listAdapter);

		}

		public static Multi create(ViewGroup parent, int itemType)
		{

			Context context = parent.getContext();
			CRecyclerView rootView = new CRecyclerView(context);
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);


			// Clipping is turned off so rows scroll through the side padding instead of being cut
			// at its edge.
			rootView.setPadding(padding, 0, padding, 0);
			rootView.setClipToPadding(false);

			rootView.setLayoutParams(lp);
			Multi multi = new Multi(rootView, itemType);

			return multi;

		}

		/**
		 * The superclass bind runs first, then notifyChangesIfNeeded compares the section with the
		 * adapter and updates it.
		 */
		@Override
		public void bind(ListSection<RowTopicListItem> section)
		{
			super.bind(section);
			SingleSectionListAdapter adapter = (SingleSectionListAdapter) listView.getAdapter();
			notifyChangesIfNeeded(adapter, section);
		}
	}
}

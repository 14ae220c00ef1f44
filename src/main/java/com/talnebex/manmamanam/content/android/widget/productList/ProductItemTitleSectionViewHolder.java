/*
 * Shows a product's title row: both titles, the current price, an optional struck-through
 * pre-discount price, and like, share and buy buttons. The constructor finds every view once and
 * sets the strike-through flag on the old price, so bind only fills in text, sizes and icons. Each
 * button broadcasts its own event through CallbackCenter with no arguments.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class ProductItemTitleSectionViewHolder extends ListSectionViewHolder {

    private TextView title;
    private TextView englishTitle;
    private TextView price;
    private TextView oldPrice;
    private ImageView likeBtn;
    private View shareBtn;
    private View buyBtn;

    public ProductItemTitleSectionViewHolder(View itemView) {
        super(itemView);
        title = (TextView)itemView.findViewById(R.id.title);
        englishTitle = (TextView)itemView.findViewById(R.id.englishTitle);
        oldPrice = (TextView)itemView.findViewById(R.id.oldPrice);
        // ORing keeps the existing paint flags and adds strike-through; this runs once because the
        // flag stays set across binds.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        // The current price is written into the view with id buyBtnTxt.
        price = (TextView)itemView.findViewById(R.id.buyBtnTxt);
        likeBtn = (ImageView)itemView.findViewById(R.id.likeBtn);
        shareBtn = itemView.findViewById(R.id.shareBtn);
        buyBtn = itemView.findViewById(R.id.buyBtn);
    }

    public static ProductItemTitleSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_title_box, parent, false);
        return new ProductItemTitleSectionViewHolder(itemView);
    }

    @Override
    public void bind(ListSection section) {
        final ProductItemTitleSection productItemTitleSection = (ProductItemTitleSection) section;
        title.setText(productItemTitleSection.title);
        englishTitle.setText(productItemTitleSection.englishTitle);
        // The digits go through Utils.persianNumbers, then a zero-width non-joiner separates them
        // from the unit name. For a Price of 1500, the text is the converted digits of "1500",
        // then the joiner, then UnitName.
        price.setText(String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(productItemTitleSection.price.Price)),productItemTitleSection.price.UnitName));
        if(productItemTitleSection.price.PriceNoDiscount != null) {
            // These lines undo the fixed height set by the else branch below, because setHeight
            // pins both the minimum and the maximum height on a recycled holder. Wrap content with
            // a minimum of 0 and an unbounded maximum lets the old price take its own height
            // again.
            oldPrice.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            oldPrice.setMinHeight(0);
            oldPrice.setMaxHeight(Integer.MAX_VALUE);
            oldPrice.setVisibility(View.VISIBLE);
            oldPrice.setText(String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(productItemTitleSection.price.PriceNoDiscount)),productItemTitleSection.price.UnitName));
            oldPrice.requestLayout();

        }
        else {
            // With no pre-discount price, the view stays visible but is held at a fixed height of
            // AndroidUtilities.dp(5).
            oldPrice.setVisibility(View.VISIBLE);
            oldPrice.setHeight(AndroidUtilities.dp(5));
        }
        if(productItemTitleSection.isLiked)
            likeBtn.setImageResource(R.drawable.ic_liked_button_36dp);
        else
            likeBtn.setImageResource(R.drawable.ic_like_button_36dp);

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the opposite of the bound isLiked value, then likeProduct is
                // broadcast; the section object itself is not changed here.
                if(productItemTitleSection.isLiked)
                    likeBtn.setImageResource(R.drawable.ic_like_button_36dp);
                else
                    likeBtn.setImageResource(R.drawable.ic_liked_button_36dp);
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.likeProduct);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.shareProduct);
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.buyProduct);
            }
        });
    }
}

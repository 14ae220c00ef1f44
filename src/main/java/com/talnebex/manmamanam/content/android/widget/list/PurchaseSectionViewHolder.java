/*
 * Binds a purchase header section from the first item: its cover, title, description and
 * background color, plus up to two action buttons taken from the item's Elements. The first
 * element drives the price button and the second drives the subscription button. Each button is
 * shown only when its element has Type 1; when tapped, it dispatches its Action if a user session
 * exists and otherwise asks the hosting StandardActivity to start one. Tapping the cover goes
 * through loadPhoto to an image dialog, and tapping the card posts an academyItemClicked
 * notification with a bundle from createBundle.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.PurchaseListItem;
import com.talnebex.manmamanam.content.model.UserConfig;

public class PurchaseSectionViewHolder extends ListSectionViewHolder<PurchaseListItem> {
    private TextView title;
    private TextView description;
    private TextView priceBtn;

    public PurchaseSectionViewHolder(View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.issueTitleTxt);
        this.description = itemView.findViewById(R.id.issueDescription);
        this.priceBtn = itemView.findViewById(R.id.priceBtn);
        this.subscriptionBtn = itemView.findViewById(R.id.subscriptionBtn);
        this.issueImage = itemView.findViewById(R.id.issueImage);
    }

    private ImageView issueImage;
    private TextView subscriptionBtn;

    /**
     * Inflates ls_vh_issue_header without attaching it; the constructor then looks up the views it
     * needs by id.
     */
    public static PurchaseSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ls_vh_issue_header, parent, false);
        return new PurchaseSectionViewHolder(view);
    }

    private void loadPhoto(ImageView emptyImage, Media media) {

        // Does nothing until the cover view has a drawable, so a tap before the image has loaded,
        // or on an item with no cover media, opens nothing.
        if (emptyImage.getDrawable() == null || media == null)
            return;
        // Wraps the media with an empty title and passes it, together with the tapped view, to a
        // new ImageViewDialog.
        MediaWrapper item = new MediaWrapper();
        item.media = media;
        item.title = "";
        ImageViewDialog dialog = new ImageViewDialog(getContext(), emptyImage, item);
    }

    @Override
    public void bind(ListSection<PurchaseListItem> listSection) {
        super.bind(listSection);
        // Reads only the first item, so Items must be non-null and non-empty.
        PurchaseListItem purchaseListItem = listSection.Items.get(0);
        MediaController.getInstance().loadImage(issueImage, purchaseListItem.Cover, null, null, false);

        issueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhoto(issueImage, purchaseListItem.Cover);
            }
        });

        title.setText(purchaseListItem.Title);
        description.setText(purchaseListItem.Description);
        // The background falls back to white when bgColor does not parse.
        int pageColor = Utils.parseHexColor(purchaseListItem.bgColor, Color.WHITE, "FF");
        if (itemView instanceof CardView)
            ((CardView) itemView).setCardBackgroundColor(pageColor);
        else
            itemView.setBackgroundColor(pageColor);


        // Every branch below sets each button's visibility, so a recycled holder does not keep a
        // button shown by an earlier section.
        if (purchaseListItem.Elements != null && purchaseListItem.Elements.size() > 0) {
            final Element buyElement = purchaseListItem.Elements.get(0);
            if (buyElement.Type == 1) {
                priceBtn.setVisibility(View.VISIBLE);
                priceBtn.setText(buyElement.Title);
                priceBtn.setTextColor(Utils.parseHexColor(buyElement.Color, 0xfff5f5f5, "FF"));
                // Missing or unparsable colors fall back to the defaults given here; the pressed
                // state uses a shade from Utils.shadowColor with factor .75, and both states get
                // 5dp corners.
                final int color = Utils.parseHexColor(buyElement.BgColor, 0xffcccccc, "FF");
                int pressedColor = Utils.shadowColor(color, .75f);
                ViewCompat.setBackground(priceBtn, AndroidUtilities.convertColorIntoStateListDrawable(color, pressedColor, AndroidUtilities.dp(5)));
                priceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a session, the click calls initUserSession on the host instead
                        // of dispatching; the cast requires the holder's context to be a
                        // StandardActivity.
                        if (UserConfig.currentUserSession != null) {
                            ActionPerformer.dispatchAction(getContext(), buyElement.Action, new Bundle());
                        } else {
                            ((StandardActivity) getContext()).initUserSession();
                        }
                    }
                });
            } else {
                priceBtn.setVisibility(View.GONE);
            }
            // The subscription button comes from the second element and follows the same Type 1
            // rule and color defaults as the price button.
            if (purchaseListItem.Elements.size() > 1) {
                final Element subscribeElement = purchaseListItem.Elements.get(1);
                if (subscribeElement.Type == 1) {
                    subscriptionBtn.setVisibility(View.VISIBLE);
                    subscriptionBtn.setText(subscribeElement.Title);
                    subscriptionBtn.setTextColor(Utils.parseHexColor(subscribeElement.Color, 0xfff5f5f5, "FF"));
                    final int subscriptionBtnColor = Utils.parseHexColor(subscribeElement.BgColor, 0xffcccccc, "FF");
                    int pressedColor = Utils.shadowColor(subscriptionBtnColor, .75f);
                    ViewCompat.setBackground(subscriptionBtn, AndroidUtilities.convertColorIntoStateListDrawable(subscriptionBtnColor, pressedColor, AndroidUtilities.dp(5)));
                    subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserConfig.currentUserSession != null) {
                                ActionPerformer.dispatchAction(getContext(), subscribeElement.Action, new Bundle());
                            } else {
                                ((StandardActivity) getContext()).initUserSession();
                            }
                        }
                    });
                } else {
                    subscriptionBtn.setVisibility(View.GONE);
                }
            } else {
                subscriptionBtn.setVisibility(View.GONE);
            }
        } else {
            priceBtn.setVisibility(View.GONE);
            subscriptionBtn.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the first item again at click time, from the section captured by this
                // bind.
                Bundle bundle = createBundle(listSection.Items.get(0));
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, listSection.Items.get(0).Action, bundle);
            }
        });
    }


    /**
     * ACTION_DATA is added only when the item has an Action; the title is always stored, even if
     * it is null.
     */
    private Bundle createBundle(PurchaseListItem item) {
        Bundle bundle = new Bundle();
        if (item.Action != null)
            bundle.putString("ACTION_DATA", item.Action.Data);
        bundle.putSerializable("title", item.Title);
        return bundle;
    }
}

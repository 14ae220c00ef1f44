/*
 * Shows one full-width advertisement image for a list section and reports taps on it. create
 * builds a bare ImageView sized to the screen width, with its height set by ADVERTISE_RATIO, and
 * the holder uses that view as its cover image. bind loads the first item's cover into it. It also
 * installs a click listener that packs the item's action data and title into a Bundle and sends
 * them, with the item's Action, to CallbackCenter as an academyItemClicked notification.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class AdvertiseSectionViewHolder extends ListSectionViewHolder<BannerListItem> {

    /**
     * Width-to-height ratio of the image: on a 1080-pixel-wide screen the height is 1080 /
     * 2.7777777, about 388.8, truncated to 388.
     */
    private static final float ADVERTISE_RATIO = 2.7777777f;
    private ImageView coverImageView;

    public AdvertiseSectionViewHolder(View itemView) {
        super(itemView);
        coverImageView = (ImageView) itemView;
    }

    public static AdvertiseSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        ImageView imageView = new ImageView(context);

        int width = AndroidUtilities.getScreenWidth();
        int height = (int) (width / ADVERTISE_RATIO);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        imageView.setLayoutParams(lp);
        // FIT_XY stretches the image to exactly these bounds, so it distorts when the image's own
        // ratio differs.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return new AdvertiseSectionViewHolder(imageView);
    }

    @Override
    public void bind(final ListSection<BannerListItem> section) {
        super.bind(section);
        // Only the first item is read, so the section must hold at least one.
        MediaController.getInstance().loadImage(coverImageView, section.Items.get(0).Cover);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = createBundle(section.Items.get(0));
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, section.Items.get(0).Action, bundle);
            }
        });
    }

    private Bundle createBundle(BannerListItem item) {
        Bundle bundle = new Bundle();
        // ACTION_DATA is added only when the item has an Action, while the title is added in every
        // case.
        if (item.Action != null)
            bundle.putString("ACTION_DATA", item.Action.Data);
        bundle.putSerializable("title",item.Title);
        return bundle;
    }
}

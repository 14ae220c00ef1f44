/*
 * Shows one non-interactive cover image across the full screen width for a list section. create
 * builds a bare ImageView whose height is a third of its width, and bind loads the first item's
 * cover into it after the base bind.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.common.widget.CoverItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class CoverSectionViewHolder extends ListSectionViewHolder<CoverItem> {

    /**
     * Width-to-height ratio: a 1080-pixel-wide screen gives a cover 360 pixels tall.
     */
    private static final float RATIO = 3.0f;
    private ImageView coverImageView;

    public CoverSectionViewHolder(View itemView) {
        super(itemView);
        coverImageView = (ImageView) itemView;
    }

    public static CoverSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        ImageView imageView = new ImageView(context);

        int width = AndroidUtilities.getScreenWidth();
        int height = (int) (width / RATIO);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        imageView.setLayoutParams(lp);

        return new CoverSectionViewHolder(imageView);
    }

    @Override
    public void bind(ListSection<CoverItem> section) {
        super.bind(section);
        // Only the first item is read, so the section must hold at least one.
        MediaController.getInstance().loadImage(coverImageView, section.Items.get(0).Cover);
    }
}

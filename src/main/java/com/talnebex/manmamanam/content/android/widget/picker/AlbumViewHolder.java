/*
 * Builds and fills one square album cell entirely in code: a centre-cropped cover fills the cell,
 * and a 30dp strip along the bottom shows the album title on the left and its item count on the
 * right. create assembles the views, keeps references to them on the holder and returns it. bind
 * then sets the texts and asks MediaController to load the cover from the album's first media
 * item.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.SquareGridViewItem;

public class AlbumViewHolder extends CViewHolder<MediaAlbumEntity> {
    private ImageView imageView;
    private TextView titleTxt;
    private TextView countTxt;

    public AlbumViewHolder(View itemView) {
        super(itemView);
    }

    public static AlbumViewHolder create(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        FrameLayout v = new SquareGridViewItem(context);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int marginAll = AndroidUtilities.dp(4);
        // 4dp on every side, so two neighbouring cells sit 8dp apart.
        lp.setMargins(marginAll, marginAll, marginAll, marginAll);

        //Attach selectable item background as foreground
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        // Used as the foreground so the selection highlight draws over the cover image rather than
        // hidden behind it.
        v.setForeground(ContextCompat.getDrawable(context, outValue.resourceId));
        v.setLayoutParams(lp);

        ImageView riv = new ImageView(context);
        FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder background stays visible until a thumbnail has loaded into the view.
        riv.setBackgroundResource(R.drawable.media_picker_placeholder);
        v.addView(riv, thumbLp);

        AppCompatTextView title = new AppCompatTextView(context);
        title.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(30));
        titleLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setPadding(AndroidUtilities.dp(4), 0, 0, 0);
        title.setMaxLines(1);
        // Semi-transparent black keeps the white title readable over any cover; an alpha of 0x77
        // is 119/255, about 47% opacity.
        title.setBackgroundColor(0x77000000);
        title.setTextColor(Color.WHITE);
        // 12 is in sp, the default unit of this TextView setter.
        title.setTextSize(12);
        v.addView(title, titleLp);

        // The count view has the same size and bottom gravity as the title, so both share one
        // strip. It is added later and so draws on top, and only its right-aligned text shows
        // because it has no background.
        AppCompatTextView count = new AppCompatTextView(context);
        count.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
        FrameLayout.LayoutParams cntLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(30));
        cntLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        count.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        count.setPadding(0, 0, AndroidUtilities.dp(4), 0);
        count.setMaxLines(1);
        count.setTextColor(Color.WHITE);
        count.setTextSize(12);
        v.addView(count, cntLp);

        AlbumViewHolder item = new AlbumViewHolder(v);
        item.imageView = riv;
        item.titleTxt = title;
        item.countTxt = count;
        // The FIXED_SIZE tag keeps MediaController from putting a placeholder of the media's
        // aspect ratio into the view while it loads.
        item.imageView.setTag(MediaController.FIXED_SIZE, Boolean.TRUE);

        return item;
    }

    @Override
    public void bind(MediaAlbumEntity item) {
        super.bind(item);
        titleTxt.setText(item.title);
        countTxt.setText(String.valueOf(item.allMedia.size()));
        // The cover is the album's first item, which is its newest because the fragment scans
        // newest first. Precondition: allMedia is non-null and non-empty, which holds for every
        // album built through addPhoto.
        SelectableMedia media = item.allMedia.get(0);
        // Bit 2 of Type marks a video (set by the fragment's video scan); videos get a frame
        // thumbnail from the file, and everything else loads as an image.
        if ((media.Type & 2) != 0)
            MediaController.getInstance().loadThumbnailFromVideoFile(imageView, media, media.mediaUrl, false);
        else
            MediaController.getInstance().loadImageWithFakeMedia(imageView, media);
    }
}

/*
 * Builds the square grid cell for one picker item entirely in code: an image, an optional
 * selection checkbox, and a label with size and duration. The view type sets the cell's mode: with
 * the 0x20 flag the cell has a checkbox, and bind makes the image open a preview. Without the flag
 * there is no checkbox, and an image tap reports action 6. bind reports clicks to
 * clickActionListener with the adapter position and an action code, and loads the picture through
 * MediaController. setChecked keeps the checkbox and a shrink animation of the image in step with
 * the item's isSelected value.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.LayoutHelper;
import com.talnebex.manmamanam.content.android.module.content.ClearCacheFragment;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.widget.CheckBox;
import com.talnebex.manmamanam.content.android.widget.SquareGridViewItem;

import java.util.Locale;

public class MediaViewHolder extends CViewHolder<SelectableMedia> {

    /**
     * Null when the view type lacks the 0x20 flag. bind and the click handlers use that null to
     * tell the two modes apart.
     */
    public CheckBox checkBox;
    private ImageView imageView;
    /**
     * Holds the scale animation that is running, so the next setChecked call can cancel it.
     */
    private AnimatorSet animator;
    public TextView infoTxt;

    public MediaViewHolder(View itemView) {
        super(itemView);
    }

    public static MediaViewHolder create(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        FrameLayout frame = new SquareGridViewItem(context);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = AndroidUtilities.dp(2);
        params.setMargins(margin, margin, margin, margin);

        // Resolves the theme's selectableItemBackground attribute to a drawable, which gives the
        // whole cell touch feedback as its foreground.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        frame.setForeground(ContextCompat.getDrawable(context, outValue.resourceId));
        frame.setLayoutParams(params);

        FrameLayout.LayoutParams fLayoutParams;
        ImageView imageView = new ImageView(context);
        fLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.media_picker_placeholder);
        frame.addView(imageView, fLayoutParams);


        // view type flag 0x20 marks items that get a selection checkbox
        CheckBox checkBox = null;
        if ((viewType & 0x20) != 0) {
            checkBox = new CheckBox(context, R.drawable.checkbig);
            checkBox.setSize(30);
            checkBox.setCheckOffset(AndroidUtilities.dp(1));
            checkBox.setDrawBackground(true);
            checkBox.setColor(0xff3ccaef, 0xffffffff);
            // The checkbox is a 30 by 30 box pinned to the top-right corner, 4 in from the top and
            // right edges.
            frame.addView(checkBox, LayoutHelper.createFrame(30, 30, Gravity.RIGHT | Gravity.TOP, 0, 4, 4, 0));
            checkBox.setVisibility(View.VISIBLE);
        }


        AppCompatTextView infoContainer = new AppCompatTextView(context);
        infoContainer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        infoContainer.setBackgroundResource(R.drawable.rounded_background_white);
        // The info label sits at the bottom-left corner, 4 in from the left and bottom edges,
        // above the image.
        frame.addView(infoContainer, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 4, 0, 0, 4));
        infoContainer.setVisibility(View.VISIBLE);

        MediaViewHolder item = new MediaViewHolder(frame);
        item.imageView = imageView;
        item.checkBox = checkBox;
        item.infoTxt = infoContainer;
        // The FIXED_SIZE tag keeps MediaController from putting a placeholder of the media's
        // aspect ratio into the view while it loads.
        item.imageView.setTag(MediaController.FIXED_SIZE, true);

        return item;
    }

    @Override
    public void bind(SelectableMedia item) {
        super.bind(item);

        // Listeners are set again on every bind because cells are recycled for other items and
        // positions.
        if (checkBox == null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is passed as the index. The listener uses it to read
                    // the matching item from its own list, so that list must match the adapter's
                    // order.
                    if (clickActionListener != null)
                        clickActionListener.itemClicked(getAdapterPosition(), 6);
                }
            });
        } else {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the listener decides whether isSelected changes and may
                    // refuse at a selection limit. Without one, the flag is simply flipped. In
                    // both cases the checkbox then shows the item's actual value.
                    if (clickActionListener != null)
                        clickActionListener.itemClicked(getAdapterPosition(), 5);
                    else
                        item.isSelected = !item.isSelected;
                    setChecked(item.isSelected, true);
                }
            });


            // In checkbox mode, tapping the image opens a preview instead of changing the
            // selection.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPhoto(imageView);
                }
            });
            // On bind the state is set without animation, so recycled cells do not animate when
            // they scroll into view.
            setChecked(item.isSelected, false);
        }

        // type flag 2 marks video media
        if ((item.Type & 2) != 0) {
            // Duration is in milliseconds and is shown as minutes and seconds followed by the
            // size. For example, 125000 becomes 2 minutes and 125 - 120 = 5 seconds, shown as
            // "2:05" and then the size.
            if (item.Info.duration > 0) {


                int minutes = item.Info.duration / 1000 / 60;
                int seconds = (int) Math.ceil(item.Info.duration / 1000) - minutes * 60;

                infoTxt.setText(String.format(Locale.US, "%d:%02d %s", minutes, seconds, ClearCacheFragment.humanReadableByteCount(item.Info.size, true)));
            } else {
                // When the duration is unknown or zero, "-:-" is shown in its place.
                infoTxt.setText(String.format(Locale.US, "%s %s", "-:-", ClearCacheFragment.humanReadableByteCount(item.Info.size, true)));
            }


            // Videos get a thumbnail taken from the file itself. Other media are loaded as images
            // by loadImageWithFakeMedia.
            MediaController.getInstance().loadThumbnailFromVideoFile(imageView, item, item.mediaUrl, false);

        } else {
            infoTxt.setText(ClearCacheFragment.humanReadableByteCount(item.Info.size, true));
            MediaController.getInstance().loadImageWithFakeMedia(imageView, item);
        }
    }

    private void loadPhoto(ImageView imageView) {
        // The preview opens only once a picture has been loaded into the view. Before that the tap
        // does nothing.
        if (imageView.getDrawable() != null) {
            ImageViewDialog d = new ImageViewDialog(getContext(), imageView);
            d.show();
        }


    }

    /**
     * A selected item's image shrinks to 85% on both axes, and an unselected one returns to full
     * size. Only checkbox-mode cells may call this, because it uses checkBox without a null check.
     */
    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
        // Any running animation is cancelled first, so two animations never fight over the same
        // scale properties.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animated) {
            animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(imageView, "scaleX", checked ? 0.85f : 1.0f),
                    ObjectAnimator.ofFloat(imageView, "scaleY", checked ? 0.85f : 1.0f));
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The field is cleared only while it still refers to this animation. That way,
                    // the callback of an older animation cannot drop a newer one.
                    if (animator != null && animator.equals(animation)) {
                        animator = null;
                        if (!checked) {
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animator != null && animator.equals(animation)) {
                        animator = null;
                    }
                }
            });
            animator.start();
        } else {
            imageView.setScaleX(checked ? 0.85f : 1.0f);
            imageView.setScaleY(checked ? 0.85f : 1.0f);
        }
    }
}

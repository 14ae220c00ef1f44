/*
 * Image pages of a media list. create builds a full-size RelativeLayout that holds one ImageView,
 * and the constructor takes that ImageView back out as child 0. bind attaches a fresh PhotoViewer
 * and loads the picture. The listener given at creation becomes each PhotoViewer's dismiss
 * listener.
 */
package com.talnebex.manmamanam.content.android.photo.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.android.photoview.PhotoViewer;

public class ImageHolder extends MediaHolder {
    private ImageView imageView;
    private PhotoViewer.PhotoActionListener photoActionListener;

    public ImageHolder(View itemView, PhotoViewer.PhotoActionListener photoActionListener) {
        super(itemView);
        // This relies on the layout that create builds: the ImageView must be the container's
        // first child, or this cast fails.
        imageView = (ImageView) ((ViewGroup) itemView).getChildAt(0);
        this.photoActionListener = photoActionListener;
    }

    public static ImageHolder create(ViewGroup parent, PhotoViewer.PhotoActionListener photoActionListener) {
        Context context = parent.getContext();
        RelativeLayout container = new RelativeLayout(context);
        // RecyclerView params make each item fill the whole width and height of the list.
        RecyclerView.LayoutParams clp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(clp);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        container.addView(imageView, 0);

        return new ImageHolder(container, photoActionListener);
    }

    @Override
    public void bind(MediaWrapper media) {
        // Full-size params are set again on every bind, so a recycled holder starts from the same
        // layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        // A new PhotoViewer is built on each bind, with max scale 5 and mid scale 3.
        PhotoViewer photoViewer = new PhotoViewer(imageView, itemView.getContext());
        photoViewer.setMaxScale(5f);
        photoViewer.setMidScale(3f);
        photoViewer.setOnDismissPhotoListener(photoActionListener);

        MediaController.getInstance().loadImage(imageView, media.media);
    }
}

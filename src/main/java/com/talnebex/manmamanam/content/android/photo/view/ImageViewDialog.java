/*
 * Dialog variant that shows one image by reusing the Drawable of an existing ImageView in a
 * zoomable PhotoViewer, and gives the optional wrapper as the current media.
 */
package com.talnebex.manmamanam.content.android.photo.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.photoview.PhotoViewer;

public class ImageViewDialog extends AbstractMediaDialog {
    private ImageView sourceImageView;
    private MediaWrapper wrapper;

    /**
     * Without a wrapper, the title is empty and the options menu gets no save item.
     */
    public ImageViewDialog(Context context, ImageView sourceImageView) {
        this(context, sourceImageView, null);
    }

    public ImageViewDialog(Context context, ImageView sourceImageView, MediaWrapper wrapper) {
        super(context, R.style.DialogTheme);
        this.sourceImageView = sourceImageView;
        this.wrapper = wrapper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = (ImageView) findViewById(R.id.fullimage);
        // Sets the same Drawable object, so nothing is reloaded; sourceImageView must be non-null
        // by onCreate.
        imageView.setImageDrawable(sourceImageView.getDrawable());

        PhotoViewer photoViewer = new PhotoViewer(imageView, context);
        photoViewer.setMaxScale(5);
        photoViewer.setMidScale(3);
        // Drags hide the title bar and over-drags dismiss the dialog.
        photoViewer.setOnDismissPhotoListener(new DefaultPhotoActionListener());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.custom_fullimage_dialog);
    }

    @Override
    protected MediaWrapper getCurrentMedia() {
        return wrapper;
    }
}

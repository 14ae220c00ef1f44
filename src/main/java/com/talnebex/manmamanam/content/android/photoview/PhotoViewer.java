/*
 * Drives an ImageView's image matrix from touch gestures. Every event goes to a pinch detector and
 * a gesture detector; both change a user matrix of zoom and pan, which apply puts after the base
 * fit matrix. At 1x a drag moves the whole view instead, and lifting the finger either reports a
 * dismiss or animates the view back.
 */
package com.talnebex.manmamanam.content.android.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zooms and pans the image of an ImageView: pinch or double tap to zoom (1x, mid, max), drag to
 * pan a zoomed image. An image at 1x follows a vertical drag; let go further than
 * DISMISS_THRESHOLD and the listener is told to close (onOverDrag).
 */
public class PhotoViewer implements View.OnTouchListener
{
    /** Pixels a 1x image must be dragged to close. */
    public static final int DISMISS_THRESHOLD = 300;

    public interface PhotoActionListener
    {
        void onOverDrag();

        void onSingleTap();

        void onDrag();
    }

    private final ImageView imageView;
    /**
     * base fits the drawable in the view, user holds zoom and pan, and shown is base followed by
     * user, the matrix the view draws with.
     */
    private final Matrix base = new Matrix(), user = new Matrix(), shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * scale is the zoom factor already in user.
     */
    private float midScale = 2, maxScale = 3, scale = 1;
    private float dragY;
    private PhotoActionListener listener;

    public PhotoViewer(ImageView imageView, Context context)
    {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Clamped to 1..maxScale; for example at 2 with a pinch factor of 1.1 the target
                // is 2.2.
                zoom(Math.max(1, Math.min(maxScale, scale * detector.getScaleFactor())), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (listener != null)
                    listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // Cycles 1, midScale, maxScale and back to 1 (by default 1, 2, 3, 1).
                float next = scale < midScale ? midScale : scale < maxScale ? maxScale : 1;
                zoom(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (scale > 1)
                {
                    // distanceX and distanceY are old minus new position, so they are negated to
                    // follow the finger.
                    user.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                else
                {
                    // At 1x the view itself is moved, not the matrix; onTouch reads the total when
                    // the finger lifts.
                    dragY -= distanceY;
                    imageView.setTranslationY(dragY);
                    if (listener != null)
                        listener.onDrag();
                }
                return true;
            }
        });
        // Posted so it runs after layout, when the view has a size; with no drawable or zero width
        // by then, the matrices stay as they are.
        imageView.post(new Runnable()
        {
            @Override
            public void run()
            {
                fit();
            }
        });
    }

    public void setMaxScale(float maxScale)
    {
        this.maxScale = maxScale;
    }

    public void setMidScale(float midScale)
    {
        this.midScale = midScale;
    }

    public void setOnDismissPhotoListener(PhotoActionListener listener)
    {
        this.listener = listener;
    }

    /** The image centred and fitted in the view at 1x. */
    private void fit()
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || imageView.getWidth() == 0)
            return;
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        user.reset();
        scale = 1;
        apply();
    }

    private void zoom(float target, float x, float y)
    {
        // Scales by the ratio to the current zoom around the focus point, so going from 2 to 2.2
        // applies a factor of 1.1.
        user.postScale(target / scale, target / scale, x, y);
        scale = target;
        // Back at 1x the user matrix is cleared, so no pan is left over and the image sits as base
        // fits it.
        if (scale == 1)
            user.reset();
        apply();
    }

    private void apply()
    {
        shown.set(base);
        shown.postConcat(user);
        imageView.setImageMatrix(shown);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            // With a listener set, a drag of more than 300 px either way reports onOverDrag and
            // leaves the view where it is; otherwise the view slides back in 150 ms. The total is
            // cleared in both cases.
            if (Math.abs(dragY) > DISMISS_THRESHOLD && listener != null)
                listener.onOverDrag();
            else
                imageView.animate().translationY(0).setDuration(150);
            dragY = 0;
        }
        // All events are consumed so the detectors see whole gestures.
        return true;
    }
}

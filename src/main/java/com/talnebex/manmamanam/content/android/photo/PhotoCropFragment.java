/*
 * Shows a Bitmap scaled to fit a custom view with a movable crop frame, and the done button passes
 * the framed region, cut from the full-size Bitmap, to the delegate. The fragment only builds the
 * layout. CropView holds the fitted rectangle and the frame: it recomputes them when its size
 * changes, moves the frame on drags and maps it back to bitmap pixels in crop(). setImage has to
 * come before the view is created, because onCreateView hands the image to CropView only once.
 */
package com.talnebex.manmamanam.content.android.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnebex.manmamanam.content.android.StandardFragment;

/**
 * Crops the Bitmap handed to setImage: the user drags a frame over the picture and "done" hands
 * the framed part to the delegate. Like the delegate, the picture stays out of the saved state.
 */
public class PhotoCropFragment extends StandardFragment
{
    /**
     * Receives a cropped Bitmap each time done is tapped while both a delegate and an image are
     * set.
     */
    public interface PhotoEditActivityDelegate
    {
        void didFinishEdit(Bitmap bitmap);
    }

    private PhotoEditActivityDelegate delegate;
    private Bitmap image;

    public void setPhotoEditActivityDelegate(PhotoEditActivityDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void setImage(Bitmap image)
    {
        this.image = image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // Takes the image field as it is at this moment, so a later setImage call does not reach
        // this view.
        final CropView cropView = new CropView(getContext(), image);
        // Height 0 with weight 1 gives the crop view all the height the button leaves.
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(getContext());
        done.setText("تأیید");
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a delegate nothing is reported, and without an image there is nothing to
                // crop.
                if (delegate != null && image != null)
                    delegate.didFinishEdit(cropView.crop());
            }
        });
        root.addView(done);
        return root;
    }

    /** The picture fitted in the view, with a frame to move. */
    private static class CropView extends View
    {
        private final Bitmap image;
        private final Paint dim = new Paint(), frameLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * drawn is where the fitted image sits in view coordinates; frame is the crop rectangle,
         * which onTouchEvent keeps inside drawn.
         */
        private final RectF drawn = new RectF(), frame = new RectF();
        /**
         * Last touch position, so that each move shifts the frame by the finger's change in
         * position instead of jumping to the finger.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap image)
        {
            super(context);
            this.image = image;
            dim.setColor(0x99000000);
            frameLine.setStyle(Paint.Style.STROKE);
            frameLine.setColor(Color.WHITE);
            frameLine.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            if (image == null)
                return;
            // One scale for both axes fits the whole image, which is then centred. For example, a
            // 1000x1500 view and a 2000x1000 image give scale min(0.5, 1.5) = 0.5, a 1000x500
            // picture at (0,500)-(1000,1000), and a frame inset by 100 and 50 to
            // (100,550)-(900,950).
            float scale = Math.min((float) w / image.getWidth(), (float) h / image.getHeight());
            float dw = image.getWidth() * scale, dh = image.getHeight() * scale;
            drawn.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
            // Each resize resets the frame to this default, so any earlier drag is lost.
            frame.set(drawn);
            frame.inset(dw / 10, dh / 10);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (image == null)
                return;
            canvas.drawBitmap(image, null, drawn, null);
            // Four dim bands: top and bottom span the full width, while left and right cover only
            // the frame's height, so no area is darkened twice.
            canvas.drawRect(drawn.left, drawn.top, drawn.right, frame.top, dim);
            canvas.drawRect(drawn.left, frame.bottom, drawn.right, drawn.bottom, dim);
            canvas.drawRect(drawn.left, frame.top, frame.left, frame.bottom, dim);
            canvas.drawRect(frame.right, frame.top, drawn.right, frame.bottom, dim);
            canvas.drawRect(frame, frameLine);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
            {
                // Clamps the move to the room left on each side. The lower bound is zero or
                // negative and the upper bound zero or positive, so the frame can reach the
                // picture's edges but never cross them.
                float dx = Math.max(drawn.left - frame.left, Math.min(drawn.right - frame.right, event.getX() - lastX));
                float dy = Math.max(drawn.top - frame.top, Math.min(drawn.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            // Updated on every event, including the down event, so the first move is measured from
            // where the finger landed.
            lastX = event.getX();
            lastY = event.getY();
            // Consuming the down event is what makes the following move events arrive.
            return true;
        }

        Bitmap crop()
        {
            // Before layout, drawn is empty and the scale below would divide by zero, so the whole
            // image is returned instead.
            if (drawn.width() == 0)
                return image;
            // Maps view coordinates to bitmap pixels. With the example above, scale 2 turns the
            // frame into the region (200,100)-(1800,900).
            float scale = image.getWidth() / drawn.width();
            Rect part = new Rect((int) ((frame.left - drawn.left) * scale), (int) ((frame.top - drawn.top) * scale),
                    (int) ((frame.right - drawn.left) * scale), (int) ((frame.bottom - drawn.top) * scale));
            // Truncation and float error can push the region a pixel past the bitmap, so it is
            // clipped to the bitmap; the minimum of one keeps createBitmap from being asked for a
            // zero width or height.
            part.intersect(0, 0, image.getWidth(), image.getHeight());
            return Bitmap.createBitmap(image, part.left, part.top, Math.max(1, part.width()), Math.max(1, part.height()));
        }
    }
}

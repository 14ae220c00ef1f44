/*
 * Sizes a video surface to the largest rectangle of the set width-over-height ratio that fits the
 * measure specs. The ratio starts at 16:9, and setVideoAspectRatio changes it and asks for a new
 * layout.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A video surface as wide as it may be and as high as its video's aspect ratio gives.
 */
public class CAspectRatioVideoView extends SurfaceView
{
    private float aspectRatio = 16f / 9f;

    public CAspectRatioVideoView(Context context)
    {
        super(context);
    }

    public CAspectRatioVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Width over height. */
    public void setVideoAspectRatio(float aspectRatio)
    {
        // Zero, negative and infinite ratios are ignored and the last good ratio is kept. NaN is
        // ignored too, because it fails the comparison. Layout is requested either way.
        if (aspectRatio > 0 && !Float.isInfinite(aspectRatio))
            this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height spec means no height limit, so the height follows the width. For example,
        // 1080 wide at 16:9 gives 1080 / 1.78 = 607 high. A 1920 by 600 spec is too wide for its
        // height, so it becomes 1066 by 600.
        if (height == 0 || width / aspectRatio <= height)
            height = (int) (width / aspectRatio);
        else
            width = (int) (height * aspectRatio);
        setMeasuredDimension(width, height);
    }
}

/*
 * Draws a TextView and then a diagonal ribbon with text across one corner. The ribbon is always
 * built for the top-left corner and mirrored into the chosen corner by a canvas scale. The label
 * is drawn unmirrored at the mirrored centre point and rotated to follow the ribbon. The setters
 * change a paint or the geometry and then invalidate.
 */
package com.belvotix.core.android.widget.labelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view with a diagonal ribbon label across one corner: orientation 1 top left, 2 top right,
 * 3 bottom left, 4 bottom right. The ribbon lies distance px from the corner and is height px wide.
 */
public class CLabelTextView extends TextView
{
    private final Paint ribbon = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labelText;
    /**
     * distance and height start at 10 dp and 20 dp in px. Any orientation outside 1 to 4 draws as
     * 1, the top left.
     */
    private int distance, height, orientation = 2;

    public CLabelTextView(Context context)
    {
        this(context, null);
    }

    public CLabelTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ribbon.setColor(Color.RED);
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(12 * density);
        distance = (int) (10 * density);
        height = (int) (20 * density);
    }

    public void setLabelText(String text)
    {
        labelText = text;
        invalidate();
    }

    public void setLabelTextColor(int color)
    {
        label.setColor(color);
        invalidate();
    }

    public void setLabelBackgroundColor(int color)
    {
        ribbon.setColor(color);
        invalidate();
    }

    public void setLabelDistance(int distance)
    {
        this.distance = distance;
        invalidate();
    }

    public void setLabelHeight(int height)
    {
        this.height = height;
        invalidate();
    }

    public void setLabelOrientation(int orientation)
    {
        this.orientation = orientation;
        invalidate();
    }

    public void setLabelTextSize(int size)
    {
        label.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn over the text for a null or empty label.
        if (labelText == null || labelText.isEmpty())
            return;
        int w = getWidth(), h = getHeight();
        float near = distance, far = distance + height;
        canvas.save();
        // Mirror the top-left drawing into the chosen corner.
        boolean right = orientation == 2 || orientation == 4, bottom = orientation == 3 || orientation == 4;
        // Scaling by -1 about the centre maps x to w - x, so right flips the ribbon horizontally
        // and bottom flips it vertically.
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1, w / 2f, h / 2f);
        Path path = new Path();
        // The ribbon is a band between two 45-degree lines: the outer edge runs from (0, far) to
        // (far, 0), and the inner edge from (near, 0) to (0, near).
        path.moveTo(0, far);
        path.lineTo(far, 0);
        path.lineTo(near, 0);
        path.lineTo(0, near);
        path.close();
        canvas.drawPath(path, ribbon);
        canvas.restore();
        // The band's midline crosses the corner diagonal at a quarter of near + far on each axis.
        // With distance 10 and height 20, that is (10 + 30) / 4 = 10.
        float cx = (near + far) / 2 / 2, cy = cx;
        float x = right ? w - cx : cx, y = bottom ? h - cy : cy;
        // In the top-left and bottom-right corners the ribbon runs up to the right, so the text
        // turns -45 degrees; the other two corners use 45.
        float angle = (right == bottom) ? -45 : 45;
        canvas.save();
        canvas.rotate(angle, x, y);
        // ascent is negative, so shifting by half of descent + ascent centres the text vertically
        // on y.
        canvas.drawText(labelText, x, y - (label.descent() + label.ascent()) / 2, label);
        canvas.restore();
    }
}

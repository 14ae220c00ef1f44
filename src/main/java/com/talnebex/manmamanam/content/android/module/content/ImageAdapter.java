/*
 * Lays out each pay gate as a square icon cell for a grid, reading selection and availability from
 * the wrapper list the caller hands in. The list is held, not copied. The caller changes a
 * selected flag in its own list and then has the grid redraw, for example by notifying the
 * adapter.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;

import java.util.List;

/**
 * The icons of a group's pay gates in a grid; the selected gate's cell is framed.
 */
public class ImageAdapter extends BaseAdapter
{
    /** A pay gate and whether it is the one chosen. */
    public static class PayGateWrapper
    {
        public boolean selected;
        public final PayGateGroup.PayGate payGate;

        public PayGateWrapper(boolean selected, PayGateGroup.PayGate payGate)
        {
            this.selected = selected;
            this.payGate = payGate;
        }
    }

    private final Context context;
    private final List<PayGateWrapper> payGates;

    public ImageAdapter(Context context, List<PayGateWrapper> payGates)
    {
        this.context = context;
        this.payGates = payGates;
    }

    @Override
    public int getCount()
    {
        return payGates.size();
    }

    @Override
    public Object getItem(int position)
    {
        return payGates.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // A gate with no Id falls back to its row position, so a null Id at position 3 yields 3.
        Long id = payGates.get(position).payGate.Id;
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only an ImageView is reused; any other recycled view is replaced by a fresh one.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = AndroidUtilities.dp(72), padding = AndroidUtilities.dp(8);
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The padding keeps the icon 8 dp inside the 72 dp cell, so the selected background shows
        // as a border around it.
        image.setPadding(padding, padding, padding, padding);
        PayGateWrapper payGate = payGates.get(position);
        image.setBackgroundColor(payGate.selected ? Color.parseColor("#FFB74D") : Color.TRANSPARENT);
        // Unavailable gates stay in the grid but are drawn at 40% opacity.
        image.setAlpha(payGate.payGate.IsAvailable ? 1f : 0.4f);
        if (payGate.payGate.Icon != null)
            MediaController.getInstance().loadImage(image, payGate.payGate.Icon);
        return image;
    }
}

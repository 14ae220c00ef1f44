/*
 * Builds a navigation drawer row entirely in code and fills it from a NavigationDrawerItem. create
 * assembles a 40dp RelativeLayout with the theme's selectable background, an icon and a title, and
 * stores both child views in the new holder. bind then sets the title text, the title color and
 * the icon drawable.
 */
package com.talnebex.dootak.content.drawer;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.R;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.resource.ResourceLoader;

public class NavigationDrawerItemViewHolder extends CViewHolder<NavigationDrawerItem> {

    private ImageView icon;
    private TextView title;

    public NavigationDrawerItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The row is 40dp tall with 12dp horizontal and 6dp vertical padding. The 32dp icon sits
     * against the right edge. The title spans the width but keeps a 38dp right margin, which
     * clears the 32dp icon with a 6dp gap.
     */
    public static NavigationDrawerItemViewHolder create(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RelativeLayout rootView = new RelativeLayout(context);
        RecyclerView.LayoutParams rootLp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(40));
        rootView.setLayoutParams(rootLp);
        TypedValue outValue = new TypedValue();
        // The final true resolves theme references, so outValue.resourceId names the drawable that
        // backs the touch feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        ViewCompat.setBackground(rootView, ContextCompat.getDrawable(context, outValue.resourceId));
        rootView.setPadding(AndroidUtilities.dp(12) , AndroidUtilities.dp(6), AndroidUtilities.dp(12) , AndroidUtilities.dp(6));
        // Black is only the starting tint. bind replaces the title color with the item's color,
        // while the icon's color filter stays black.
        int color = Color.BLACK;

        AppCompatImageView icon = new AppCompatImageView(context);
        icon.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        icon.setColorFilter(color);
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(AndroidUtilities.dp(32),AndroidUtilities.dp(32));
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconLp.addRule(RelativeLayout.START_OF);
        }
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(icon, iconLp);


        AppCompatTextView title = new AppCompatTextView(context);
        title.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
        title.setTextColor(color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both children align to the parent's right edge, so the margin set below is the only
        // thing that keeps the text off the icon.
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleLp.addRule(RelativeLayout.START_OF);
        }
        titleLp.rightMargin = AndroidUtilities.dp(38);
        rootView.addView(title, titleLp);

        // The constructor receives only the root view, so the icon and title fields are filled
        // here. A holder made without create would have null fields, and bind would then fail.
        NavigationDrawerItemViewHolder item = new NavigationDrawerItemViewHolder(rootView);
        item.icon = icon;
        item.title = title;
        return item;
    }

    @Override
    public void bind(NavigationDrawerItem object) {
        super.bind(object);
        title.setText(object.title);
        title.setTextColor(object.color);
        // The icon is loaded from the item's drawable resource through ResourceLoader.
        icon.setImageDrawable(ResourceLoader.getInstance().getDrawable(object.iconRes));
    }
}

/*
 * Holds one drawer entry as a drawable resource, a display title and the title's text color.
 */
package com.talnebex.dootak.content.drawer;

import android.support.annotation.DrawableRes;

public class NavigationDrawerItem {
    public NavigationDrawerItem(@DrawableRes int iconRes, String title, int color) {
        this.iconRes = iconRes;
        this.title = title;
        this.color = color;
    }

    @DrawableRes
    public int iconRes;
    public String title;
    public int color;
}

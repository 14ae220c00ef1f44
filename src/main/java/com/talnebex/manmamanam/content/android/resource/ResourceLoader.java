/*
 * Process-wide drawable loader, built lazily from the application's Resources. getDrawable returns
 * the drawable for a resource id at the screen's current density.
 */
package com.talnebex.manmamanam.content.android.resource;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;

import com.talnebex.manmamanam.content.android.ApplicationContext;

public class ResourceLoader {
    private static ResourceLoader instance;
    private SparseArray<Drawable> idDrawableMap;
    private Resources res;

    private ResourceLoader(Resources res) {
        this.res = res;
        idDrawableMap = new SparseArray<>();
    }

    public static ResourceLoader getInstance() {
        if (instance == null) {
            // The lock with a second null check stops two threads from each building an instance
            // on first use.
            synchronized (ResourceLoader.class) {
                if (instance == null)
                    instance = new ResourceLoader(ApplicationContext.getInstance().getResources());
            }

        }

        return instance;
    }

    public Drawable getDrawable(@DrawableRes int id) {
        // An entry found in idDrawableMap is returned as is. Otherwise the drawable is loaded for
        // the display's densityDpi, with no theme.
        Drawable drawable = idDrawableMap.get(id);
        if (drawable == null) {
            drawable = ResourcesCompat.getDrawableForDensity(res ,id, ApplicationContext.getInstance().getResources().getDisplayMetrics().densityDpi, null);
        }

        return drawable;
    }
}

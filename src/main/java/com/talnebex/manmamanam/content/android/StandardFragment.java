/*
 * Gives each fragment a tag built from its class name and identity hash, which
 * StandardActivity.loadFragment uses. It also provides refresh and visibility hooks that do
 * nothing here.
 */
package com.talnebex.manmamanam.content.android;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a tag of its own for the fragment manager, and the hooks a pager
 * or a host calls when the fragment is shown, hidden or asked to reload.
 */
public class StandardFragment extends Fragment
{
    /**
     * Fixed at construction: the class name, "@", then the identity hash in hex.
     */
    private final String uniqueTag = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));

    /** The tag this fragment is added under, different for every instance. */
    public String getUniqueTag()
    {
        return uniqueTag;
    }

    /** Reloads what the fragment shows. */
    public void refresh()
    {
    }

    /**
     * Empty here, as is fragmentBecameInvisible.
     */
    public void fragmentBecameVisible()
    {
    }

    public void fragmentBecameInvisible()
    {
    }
}

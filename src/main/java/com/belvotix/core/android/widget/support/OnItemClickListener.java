/*
 * Callback receiving a clicked item's position plus optional extra arguments.
 */
package com.belvotix.core.android.widget.support;

public abstract class OnItemClickListener {
    public abstract void itemClicked(int position,Object... ex);
}

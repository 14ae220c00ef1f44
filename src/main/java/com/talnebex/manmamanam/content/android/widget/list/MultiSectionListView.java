/*
 * RecyclerView subclass for lists of sections; each of its three constructors only forwards to the
 * matching CRecyclerView constructor, so its behavior comes from that base class and the adapter
 * set on it.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.belvotix.core.android.widget.support.CRecyclerView;

public class MultiSectionListView extends CRecyclerView {


    public MultiSectionListView(Context context) {
        super(context);
    }

    public MultiSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

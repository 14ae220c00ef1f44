/*
 * A RecyclerView that installs a LinearLayoutManager built from the constructor's context, so
 * every instance lays out its items as a linear list without any setup by the caller.
 */
package com.belvotix.core.android.widget.support;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CRecyclerView extends RecyclerView  {
    private boolean initiated = false;

    public CRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public CRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The flag limits the layout manager to being set once per instance, even if init ran
        // again.
        if (!initiated) {
            initiated = true;
            RecyclerView.LayoutManager layoutManager =null;

            layoutManager = new LinearLayoutManager(context);
            setLayoutManager(layoutManager);
        }
    }
    

}

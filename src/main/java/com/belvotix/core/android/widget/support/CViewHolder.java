/*
 * A view holder that makes its whole item view clickable and reports the clicked position to the
 * listener the adapter sets; init, bind and getContext are hooks for subclasses.
 */
package com.belvotix.core.android.widget.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CViewHolder<T> extends RecyclerView.ViewHolder {
    protected OnItemClickListener clickActionListener;

    public CViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickActionListener != null) {
                    // The position is read when the click happens, so it reflects the adapter's
                    // state at that moment; the varargs extras are passed empty.
                    clickActionListener.itemClicked(getAdapterPosition());
                }
            }
        });
    }

    public void setClickActionListener(OnItemClickListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    public void init() {

    }

    public void bind(T item) {

    }

    final protected Context getContext() {
        return itemView.getContext();
    }
}

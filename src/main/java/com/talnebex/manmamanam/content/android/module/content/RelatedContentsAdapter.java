/*
 * Adapter for related contents that reuses ContentListAdapter but reports view type 2 for every
 * position, so each row is built from the related-item layout and held in a SimpleCellViewHolder.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.R;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class RelatedContentsAdapter extends ContentListAdapter {
    public RelatedContentsAdapter(List items) {
        super(items);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // Only type 2 has a layout here, and getItemViewType below never returns another type.
        switch (viewType){
            case 2:
                View v2 = layoutInflater.inflate(R.layout.fragment_content_related_item_2, viewGroup, false);
                viewHolder = new SimpleCellViewHolder(v2);
                break;
        }
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        return 2;
    }
}

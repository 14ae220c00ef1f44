/*
 * Shows the bottom on-demand loading cell using the top loading cell's binding unchanged.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell;

import android.view.View;

public class BottomOnDemandLoadingViewHolder extends TopOnDemandLoadingViewHolder {

    public BottomOnDemandLoadingViewHolder(View itemView) {
        super(itemView);
    }
}

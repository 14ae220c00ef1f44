/*
 * Stand-in for Telerik's ListViewTextHolder (UI for Android), which no registry serves: a holder
 * of one text view.
 */
package com.telerik.widget.list;

import android.view.View;
import android.widget.TextView;

public class ListViewTextHolder extends ListViewHolder
{
    public TextView textView;

    public ListViewTextHolder(View itemView, int textViewId)
    {
        super(itemView);
        textView = (TextView) itemView.findViewById(textViewId);
    }
}

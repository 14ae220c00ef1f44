/*
 * Binds a date separator row: the TextView is found once in the constructor, and bind shows the
 * ChatDate's date as formatted by Utils.getSimpleDate.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell;

import android.view.View;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatDate;
import com.talnebex.manmamanam.content.common.entity.ChatElement;

public class ChatDateViewHolder extends ChatCellViewHolder {

    TextView dateText;

    public ChatDateViewHolder(View itemView) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.dateTxt);
    }

    @Override
    public void bind(final ChatElement element) {
        // Throws ClassCastException unless the element is a ChatDate.
        ChatDate chatDate = (ChatDate) element;
        dateText.setText(Utils.getSimpleDate(chatDate.date));
    }
}

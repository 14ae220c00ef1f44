/*
 * Outgoing message row. It replaces the base cell's setup with the outgoing layout, aligns right,
 * and adds a footer with status and time to both the bubble container and the elements list. No
 * header is added, and bind passes the message to every element in order.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class OutgoingChatCell extends ChatCell implements BindingCell
{
    protected OutgoingFooterChatCell footerChatCell;

    public OutgoingChatCell(Context context)
    {
        super(context);
    }

    public OutgoingChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OutgoingChatCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the base setup: inflates the outgoing layout into this view and finds the bubble
     * container that create then fills; the flag keeps this from running twice.
     */
    @Override
    protected void init()
    {
        if (initiated)
            return;
        initiated = true;
        inflate(getContext(), R.layout.chat_cell_outgoing_single, this);
        bubbleCellContainer = (LinearLayout) findViewById(R.id.bubbleCellContainer);
    }

    @Override
    public void bind(ChatMessage message)
    {
        for (BindingCell element : elements)
        {
            element.bind(message);
        }
    }

    @Override
    public ChatCell create()
    {
        // The base create runs first, so the footer is added after whatever it puts in the
        // container and the list.
        super.create();

        setGravity(Gravity.RIGHT);
        footerChatCell = new OutgoingFooterChatCell(getContext());
        footerChatCell.setOrientation(LinearLayout.HORIZONTAL);
        footerChatCell.setGravity(Gravity.RIGHT);
        bubbleCellContainer.addView(footerChatCell);
        elements.add(footerChatCell);

        return this;
    }
}

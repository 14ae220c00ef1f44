/*
 * Builds an incoming message row by adding a header placed first and a footer placed last inside
 * the base cell's bubble container. Both are also put in elements so that bind reaches them. The
 * row is aligned left, and bind passes the message to each element in list order.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class IncomingChatCell extends ChatCell implements BindingCell
{
    protected HeaderChatCell headerChatCell;
    protected IncomingFooterChatCell footerChatCell;

    public IncomingChatCell(Context context) {
        super(context);
    }

    public IncomingChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomingChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ChatCell create()
    {
        super.create();

        headerChatCell = createHeader();
        // A subclass may return null from createHeader to leave the header out; the footer has no
        // such check.
        if(headerChatCell!=null)
        {
            bubbleCellContainer.addView(headerChatCell,0);
            // Index 0 keeps the header first both on screen and in bind order.
            elements.add(0,headerChatCell);
        }
        setGravity(Gravity.LEFT);

        footerChatCell = createFooter();
        bubbleCellContainer.addView(footerChatCell);
        elements.add(footerChatCell);

        return this;
    }

    /**
     * Overridable; the default header is aligned left.
     */
    protected HeaderChatCell createHeader()
    {
        HeaderChatCell headerChatCell = new HeaderChatCell(getContext());
        headerChatCell.setGravity(Gravity.LEFT);
        return headerChatCell;
    }

    protected IncomingFooterChatCell createFooter()
    {
        IncomingFooterChatCell footerChatCell = new IncomingFooterChatCell(getContext());
        footerChatCell.setGravity(Gravity.LEFT);
        return footerChatCell;
    }

    @Override
    public void bind(ChatMessage message)
    {
        for (BindingCell element : elements)
        {
            element.bind(message);
        }
    }
}

/*
 * Wraps a forwarded message in its own inflated bubble and shows the original message's content.
 * Children are added according to the image and text flags, and bind() passes chatMessage.origin,
 * not the wrapper message, to each child in elements.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardedChatCell extends RelativeLayout implements BindingCell
{
    protected ImageChatCell imageChatCell;
    protected List<BindingCell> elements = new ArrayList<>();
    protected TextChatCell textChatCell;
    protected boolean image;
    protected boolean text;
    LinearLayout bubbleCellContainer;
    boolean initiated = false;

    public ForwardedChatCell(Context context)
    {
        super(context);
        init();

    }

    public ForwardedChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ForwardedChatCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation happens once, but the child checks run on every call, so flags set after
     * construction add their views at the next bind. The null checks stop a repeated call from
     * adding a second image or text view.
     */
    private void init()
    {
        if (!initiated)
        {
            initiated = true;
            inflate(getContext(), R.layout.chat_cell_forwarded, this);
            bubbleCellContainer = (LinearLayout) findViewById(R.id.bubbleCellContainer);
        }
        if (image && imageChatCell == null)
        {
            imageChatCell = new ImageChatCell(getContext());
            imageChatCell.setActions(true);
            bubbleCellContainer.addView(imageChatCell);
            elements.add(imageChatCell);
        }
        if (text && textChatCell == null)
        {
            textChatCell = new TextChatCell(getContext());
            bubbleCellContainer.addView(textChatCell);
            elements.add(textChatCell);
        }
    }

    @Override
    public void bind(ChatMessage chatMessage)
    {
        init();
        // Children display the original message; if origin is null, they receive null.
        for (BindingCell cell : elements)
            cell.bind(chatMessage.origin);
    }
}

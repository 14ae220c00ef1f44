/*
 * Lays out the chat cell for a message the user sent in a one-to-one chat. init fills in the
 * inherited bubble container once and pins it to the right edge of the cell.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view.single;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.BindingCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.OutgoingChatCell;

/**
 * Outgoing cell for one-to-one chats: the bubble is on the right, with no avatar.
 */
public class OutgoingSingleChatCell extends OutgoingChatCell implements BindingCell
{
    private boolean initiated;

    public OutgoingSingleChatCell(Context context)
    {
        super(context);
    }

    @Override
    protected void init()
    {
        // The flag turns repeat calls into no-ops, so the container is created and added only
        // once.
        if (initiated)
            return;
        initiated = true;
        // The 32dp left padding keeps the bubble off the left edge even when it is as wide as the
        // cell allows.
        setPadding(AndroidUtilities.dp(32), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        bubbleCellContainer = new LinearLayout(getContext());
        bubbleCellContainer.setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        // The container is placed by a RelativeLayout rule against the parent's right edge. Its
        // own gravity RIGHT then right-aligns its children inside it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setBackgroundResource(R.drawable.chat_cell_selected_row);
        bubbleCellContainer.setBackgroundResource(R.drawable.msg_out_single_4);
        bubbleCellContainer.setGravity(Gravity.RIGHT);
        bubbleCellContainer.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(6), AndroidUtilities.dp(14), 0);
        addView(bubbleCellContainer, layoutParams);
    }
}

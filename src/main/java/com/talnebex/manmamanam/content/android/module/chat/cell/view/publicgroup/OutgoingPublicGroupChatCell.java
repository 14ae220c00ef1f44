/*
 * Lays out a message sent by the local user in a public group: a single bubble pinned to the right
 * edge of the row, with no avatar. init() builds the bubble container, and bind() only forwards
 * the message to the parent class's bind.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view.publicgroup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.BindingCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.OutgoingChatCell;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class OutgoingPublicGroupChatCell extends OutgoingChatCell implements BindingCell {

    /**
     * init() builds the layout only while this flag is false and sets it to true first, so a
     * second call cannot add a second bubble.
     */
    boolean initiated=false;

    public OutgoingPublicGroupChatCell(Context context) {
        super(context);
    }

    public OutgoingPublicGroupChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutgoingPublicGroupChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        if (!initiated) {
            initiated=true;

            // Layout Initialization //
            setPadding(AndroidUtilities.dp(78), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

            bubbleCellContainer = new LinearLayout(getContext());
            bubbleCellContainer.setOrientation(LinearLayout.VERTICAL);

            this.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bubble is pinned to the row's right edge, opposite the left-aligned incoming
            // cells.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            this.setBackgroundResource(R.drawable.chat_cell_selected_row);
            bubbleCellContainer.setBackgroundResource(R.drawable.msg_out_single_4);
            // Gravity RIGHT makes content narrower than the bubble line up on its right side.
            bubbleCellContainer.setGravity(Gravity.RIGHT);
            bubbleCellContainer.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(6), AndroidUtilities.dp(14), AndroidUtilities.dp(0));

            this.addView(bubbleCellContainer, layoutParams);
        }
    }

    @Override
    public void bind(ChatMessage model) {
        super.bind(model);
    }
}

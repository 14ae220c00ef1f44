/*
 * Lays out a message received in a one-to-one chat: a bubble flush against the left edge, with no
 * avatar and no header. init() builds the bubble container, binding is inherited unchanged from
 * the parent class, and createHeader() supplies no header.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view.single;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.BindingCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.HeaderChatCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.IncomingChatCell;

public class IncomingSingleChatCell extends IncomingChatCell implements BindingCell {

    boolean initiated=false;

    public IncomingSingleChatCell(Context context) {
        super(context);
    }

    public IncomingSingleChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomingSingleChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init()
    {
        // init() builds the layout only while this flag is false and sets it to true first, which
        // keeps a second call from adding another bubble.
        if (!initiated) {

            initiated=true;

            // Layout Initialization //
            setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

            bubbleCellContainer = new LinearLayout(getContext());
            bubbleCellContainer.setId(R.id.chatBubbleCellContainer);

            bubbleCellContainer.setOrientation(LinearLayout.VERTICAL);

            this.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams bubbleContainerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bubbleContainerLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            this.setBackgroundResource(R.drawable.chat_cell_selected_row);
            bubbleCellContainer.setBackgroundResource(R.drawable.msg_in_single_1);
            // There is no left margin because no avatar sits beside the bubble. The 32dp right
            // margin keeps wide bubbles from reaching the right edge.
            bubbleContainerLP.setMargins(0, 0, AndroidUtilities.dp(32), 0);
            // The left padding is 18dp against 8dp on the right, which shifts the bubble's content
            // to the right inside its background.
            bubbleCellContainer.setPadding(AndroidUtilities.dp(18), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(2));

            this.addView(bubbleCellContainer, bubbleContainerLP);
        }
    }

    @Override
    protected HeaderChatCell createHeader() {
        // Returning null means this cell contributes no header view of its own.
        return null;
    }
}

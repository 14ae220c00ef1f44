/*
 * Shows a message as a gray-backed box with no avatar, kept 16dp from each side of the row. init()
 * builds the box, and create() centers the row's content once the parent's create() has run.
 * bind() hands the message to each entry of elements without calling the parent's bind.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view.service;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.BindingCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.ChatCell;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class ServiceChatCell extends ChatCell implements BindingCell {

    /**
     * init() builds the layout only while this flag is false and sets it to true first, which
     * prevents a duplicate box from being added.
     */
    boolean initiated=false;

    public ServiceChatCell(Context context) {
        super(context);
    }

    public ServiceChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init()
    {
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

            bubbleCellContainer.setBackgroundResource(R.drawable.transparent_gray);
            // The equal 16dp side margins keep the box off both edges of the row.
            bubbleContainerLP.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            // The even 8dp padding on all sides frames the content inside the gray background.
            bubbleCellContainer.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

            this.addView(bubbleCellContainer, bubbleContainerLP);
        }
    }

    @Override
    public ChatCell create() {
        super.create();
        // Returning this lets the caller use the configured cell directly.
        setGravity(Gravity.CENTER_HORIZONTAL);
        return this;
    }
    @Override
    public void bind(ChatMessage message) {
        // Each binding child receives the same message. If elements is empty, bind does nothing.
        for(BindingCell cell : elements)
            cell.bind(message);
    }

}

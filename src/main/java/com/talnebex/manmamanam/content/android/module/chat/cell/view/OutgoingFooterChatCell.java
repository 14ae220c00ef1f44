/*
 * Horizontal footer under an outgoing message: the send time, then an icon for the delivery
 * status. init builds both views once, and bind picks the icon for the message's status and sets
 * the time text.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.AnimatedClockDrawable;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class OutgoingFooterChatCell extends LinearLayout implements BindingCell
{
    protected ImageView messageStatusImg;
    protected TextView messageTimeTxt;

    boolean initiated = false;

    public OutgoingFooterChatCell(Context context)
    {
        super(context);
        init();
    }

    public OutgoingFooterChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public OutgoingFooterChatCell(Context context, AttributeSet attrs,
                                  int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        if (initiated)
            return;
        initiated = true;
        messageStatusImg = new ImageView(getContext());
        // The status icon is 18x16dp and centered across the row.
        LayoutParams layoutParams = new LayoutParams(AndroidUtilities.dp(18), AndroidUtilities.dp(16));
        layoutParams.gravity = Gravity.CENTER;

        messageTimeTxt = new TextView(getContext());
        messageTimeTxt.setSingleLine(true);
        // API 23 added the setTextAppearance overload that takes only a resource; older devices
        // need the one that takes a Context.
        if (Build.VERSION.SDK_INT < 23)
        {
            messageTimeTxt.setTextAppearance(getContext(), R.style.chat_timings);
        }
        else
        {
            messageTimeTxt.setTextAppearance(R.style.chat_timings);
        }
        messageTimeTxt.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        addView(messageTimeTxt);
        // Added after the time text, so the icon follows the time in the row.
        addView(messageStatusImg, layoutParams);
    }

    @Override
    public void bind(ChatMessage message)
    {
        // A status with no case here leaves the image the view already had, which matters when a
        // reused footer is bound again.
        switch (message.messageStatus)
        {
            case NOT_SENT:
                messageStatusImg.setImageResource(R.drawable.ic_danger_red_24dp);
                break;
            case SENDING:
                // Each bind of a message that is still sending creates a new animated clock
                // drawable instead of sharing one.
                messageStatusImg.setImageDrawable(new AnimatedClockDrawable());
                break;
            case SEEN:
                messageStatusImg.setImageResource(R.drawable.ic_chat_message_seen_green_24dp);
                break;
            case SENT:
                messageStatusImg.setImageResource(R.drawable.ic_chat_message_sent_green_24dp);
                break;
        }
        // The time text is updated for every status.
        messageTimeTxt.setText(Utils.getTime(message.dateTime));
    }
}

/*
 * Single-line text under an incoming message that gives the send time. When the message carries a
 * sender role or an admin or expert user type, a label goes before the time and the text takes a
 * matching color.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class IncomingFooterChatCell extends AppCompatTextView implements BindingCell
{
    boolean initiated = false;

    public IncomingFooterChatCell(Context context)
    {
        super(context);
        init();
    }

    public IncomingFooterChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IncomingFooterChatCell(Context context, AttributeSet attrs,
                                  int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets up the single-line text, the shared chat time style and the app typeface; the flag
     * stops a second call from applying it again.
     */
    private void init()
    {
        if (initiated)
            return;
        setSingleLine(true);
        // The setTextAppearance overload that takes only a resource exists from API 23; older
        // devices need the one that also takes a Context.
        if (Build.VERSION.SDK_INT < 23)
        {
            setTextAppearance(getContext(), R.style.chat_timings);
        }
        else
        {
            setTextAppearance(R.style.chat_timings);
        }
        setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        initiated = true;
    }


    @Override
    public void bind(ChatMessage message)
    {
        String time = Utils.getTime(message.dateTime);
        String timeText = time;
        // Plain messages keep a grey color and show only the time.
        int timeColor = Color.parseColor("#AAAAAA");
        // A sender role wins over the user type, e.g. a role named Editor shows "Editor - "
        // followed by the time, in the role's color.
        if (message.senderRole != null)
        {
            timeText = message.senderRole.roleName + " - " + time;
            timeColor = message.senderRole.color;
        }
        else if (message.userType == ChatMessage.UserType.GROUP_ADMIN)
        {
            timeText = getResources().getString(R.string.groupAdmin) + " - " + time;
            timeColor = message.senderColor;
        }
        else if (message.userType == ChatMessage.UserType.EXPERT)
        {
            timeText = getResources().getString(R.string.expert) + " - " + time;
            timeColor = message.senderColor;
        }
        setTextColor(timeColor);
        setText(timeText);
        // The label changes the text width, so the layout is asked to measure again.
        requestLayout();
    }
}

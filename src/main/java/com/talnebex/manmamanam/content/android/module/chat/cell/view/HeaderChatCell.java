/*
 * Single-line bold title above a chat bubble that names the sender. init() applies the shared
 * title style and bold typeface once. bind() shows a fixed self label when the sender is the
 * current session's user, otherwise the sender's nickname, and colors the text with the message's
 * senderColor.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.model.UserConfig;

public class HeaderChatCell extends AppCompatTextView implements BindingCell
{
    private boolean initiated = false;

    public HeaderChatCell(Context context)
    {
        super(context);
        init();
    }

    public HeaderChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public HeaderChatCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init()
    {
        if (!initiated)
        {
            initiated = true;
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
            // Below API 23 only the Context overload of setTextAppearance exists, so the call is
            // split by SDK version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setTextAppearance(getContext(), R.style.StandardTitle);
            } else {
                setTextAppearance(R.style.StandardTitle);
            }
            // Set after the text appearance so that the style cannot replace the bold app font.
            setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
        }
    }

    @Override
    public void bind(ChatMessage chatMessage)
    {
        // Whether the sender is the current user is decided by comparing user IDs with the current
        // session, not by nickname.
        if(chatMessage.sender.UserId  == UserConfig.currentUserSession.getUser().UserId)
        {
            this.setText("خودم");
        }
        else
        {
            this.setText(chatMessage.sender.Nickname);
        }
        requestLayout();
        this.setTextColor(chatMessage.senderColor);
    }

}

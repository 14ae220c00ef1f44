/*
 * Text view for chat content, styled with StandardText, a fixed typeface and end ellipsis. bind
 * takes a message's text or a plain string, optionally flattens line breaks, trims it, swaps in
 * 20dp emoji through EmojiV2, sets the result and requests layout.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class TextChatCell extends AppCompatTextView implements BindingCell
{
    private boolean initiated = false;
    private boolean isOneLine;

    public TextChatCell(Context context)
    {
        super(context);
        init();
    }
    public TextChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public TextChatCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    private void init()
    {
        if(!initiated)
        {
            // The resource-only setTextAppearance overload exists only from API 23, so older
            // devices use the Context overload.
            if (Build.VERSION.SDK_INT < 23)
                setTextAppearance(getContext(), R.style.StandardText);
            else
                setTextAppearance(R.style.StandardText);
            setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
            setEllipsize(TextUtils.TruncateAt.END);
            initiated = true;
        }
    }

    @Override
    public void bind(ChatMessage message)
    {
       // Delegates to the String overload, so one-line handling and emoji conversion apply here
       // too.
       bind(message.messageText);
    }

    public void setMaxLine(int maxLine)
    {
        this.setMaxLines(maxLine);
    }
    public void setOneLine(boolean isOneLine)
    {
        this.isOneLine=isOneLine;
    }

    public void bind(String text)
    {
        if(isOneLine)
            text=text.replaceAll("\r\n|\n"," ");
        // Trimming after the replacement also removes spaces that came from leading or trailing
        // line breaks.
        text=text.trim();
        // Emoji are sized at 20dp, using the font metrics of this view's current paint.
        CharSequence replaceEmoji = EmojiV2.replaceEmoji(text, this.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20),false);
        this.setText(replaceEmoji);
        requestLayout();
    }
}

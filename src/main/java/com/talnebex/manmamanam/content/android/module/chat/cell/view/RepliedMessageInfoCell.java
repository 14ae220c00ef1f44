/*
 * Stacks a sender header above a short text line, both aligned right, to summarize the message
 * being replied to. The image, voice and video flags, set by RepliedChatCell.create(), choose
 * whether the text shows a localized placeholder or the message's own text. The header always
 * binds the message.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class RepliedMessageInfoCell extends LinearLayout implements BindingCell
{
    protected HeaderChatCell replySenderName;
    protected TextChatCell textChatCell;
    boolean initiated=false;
    private boolean image;
    private boolean voice;
    private boolean video;
    public RepliedMessageInfoCell(Context context)
    {
        super(context);
        init();
    }
    public RepliedMessageInfoCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public RepliedMessageInfoCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    private void init()
    {
        if(!initiated)
        {
            initiated=true;
            setGravity(Gravity.RIGHT);
            setOrientation(VERTICAL);
            // 2dp of bottom padding keeps the text off the cell's lower edge.
            setPadding(0,0,0,AndroidUtilities.dp(2));
            LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.RIGHT;
            setLayoutParams(lp);

            replySenderName =new HeaderChatCell(getContext());
            replySenderName.setGravity(Gravity.RIGHT);

            textChatCell =new TextChatCell(getContext());
            // The same wrap-content params are used for both the header and the text.
            LinearLayout.LayoutParams textChatCellLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

            // Up to three lines are allowed, but one-line mode turns line breaks into spaces, so
            // any extra lines can only come from wrapping.
            textChatCell.setMaxLine(3);
            textChatCell.setOneLine(true);
            this.addView(replySenderName, textChatCellLP);
            this.addView(textChatCell,textChatCellLP);
        }
    }

    @Override
    public void bind(ChatMessage message)
    {
        // First true flag wins, image then voice then video; with image and video both set, the
        // image placeholder is shown.
        if(image)
            textChatCell .bind(getContext().getString(R.string.ImageMessage));
        else if(voice)
            textChatCell .bind(getContext().getString(R.string.VoiceMessage));
        else if(video)
            textChatCell .bind(getContext().getString(R.string.videoMessage));
        else
            textChatCell .bind(message);
        replySenderName.bind(message);
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}

/*
 * Builds one incoming chat bubble from a set of content flags. Callers chain the boolean setters,
 * which only record flags, and then call create(), which reads those flags and appends matching
 * child cells to the bubble container inflated by init(). Each added child is also a BindingCell
 * and is kept in elements in the order it appears on screen, so each part's data can later be
 * pushed to it. The setters have no effect once create() has run, so they must be called first.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatCell extends RelativeLayout
{
    /**
     * Holds the child cells in the order create() added them, which matches their order in
     * bubbleCellContainer.
     */
    protected List<BindingCell> elements = new ArrayList<>();
    /**
     * Vertical container from the inflated layout that create() fills; it is null until init()
     * runs.
     */
    protected LinearLayout bubbleCellContainer;

    private boolean forward;
    private boolean reply;
    private boolean image;
    private boolean rate;
    private boolean voice;
    private boolean text;
    private boolean service;
    private boolean originImage;
    /**
     * The origin flags describe the replied-to message and are passed only to the RepliedChatCell,
     * not used for this bubble's own content.
     */
    private boolean originVideo;
    private boolean originVoice;
    private boolean originText;
    private boolean video;
    /**
     * Guards init() so the layout is inflated at most once per instance.
     */
    protected boolean initiated = false;

    public ChatCell(Context context)
    {
        super(context);
        init();
    }

    public ChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChatCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatCell setForward(boolean forward)
    {
        this.forward = forward;
        return this;
    }

    public ChatCell setReply(boolean reply)
    {
        this.reply = reply;
        return this;
    }

    public ChatCell setOriginImage(boolean originImage)
    {
        this.originImage = originImage;
        return this;
    }

    public ChatCell setOriginVideo(boolean originVideo)
    {
        this.originVideo = originVideo;
        return this;
    }

    public ChatCell setOriginText(boolean originText)
    {
        this.originText = originText;
        return this;
    }

    public ChatCell setImage(boolean image)
    {
        this.image = image;
        return this;
    }
    public ChatCell setVideo(boolean video)
    {
        this.video = video;
        return this;
    }

    public ChatCell setRate(boolean rate)
    {
        this.rate = rate;
        return this;
    }

    public ChatCell setVoice(boolean voice)
    {
        this.voice = voice;
        return this;
    }

    public ChatCell setOriginVoice(boolean voice)
    {
        this.originVoice = voice;
        return this;
    }

    public ChatCell setText(boolean text)
    {
        this.text = text;
        return this;
    }

    public ChatCell setService(boolean service)
    {
        this.service = service;
        return this;
    }

    /**
     * Inflates the incoming bubble layout into this view and looks up its container; every
     * constructor calls it, so bubbleCellContainer is ready before create().
     */
    protected void init()
    {
        if (!initiated)
        {
            initiated = true;
            inflate(getContext(), R.layout.chat_cell_incoming_single, this);
            bubbleCellContainer = (LinearLayout) findViewById(R.id.bubbleCellContainer);
        }
    }

    /**
     * Appends children in a fixed order: forward or reply header, then image, video, voice, text
     * and rating. Forward takes precedence, so with both forward and reply set only the forwarded
     * header is added. Each call adds new views, so it is meant to run once per cell.
     */
    public ChatCell create()
    {
        if (forward)
        {
            ForwardedChatCell forwardedChatCell = new ForwardedChatCell(getContext());
            bubbleCellContainer.addView(forwardedChatCell);
            elements.add(forwardedChatCell);
        }
        else if (reply)
        {
            RepliedChatCell repliedChatCell = new RepliedChatCell(getContext());
            // The reply preview is built from the origin flags, so it describes the quoted message
            // rather than this one.
            repliedChatCell.setImage(originImage).setVoice(originVoice).setVideo(originVideo).setText(originText).create();
            bubbleCellContainer.addView(repliedChatCell);
            // The cast relies on addView having already given the child LinearLayout params from
            // the container; before addView the child has no params and this would be null.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) repliedChatCell.getLayoutParams();
            // Leaves 4 dp of space between the reply preview and the content below it.
            lp.bottomMargin = AndroidUtilities.dp(4);
            repliedChatCell.setLayoutParams(lp);
            elements.add(repliedChatCell);
        }

        if (image)
        {
            ImageChatCell imageChatCell = new ImageChatCell(getContext());
            imageChatCell.setActions(true);
            bubbleCellContainer.addView(imageChatCell);
            elements.add(imageChatCell);
        }

        if (video)
        {
            VideoChatCell videoChatCell = new VideoChatCell(getContext());
            videoChatCell.setActions(true);
            bubbleCellContainer.addView(videoChatCell);
            elements.add(videoChatCell);
        }

        if (voice) {
            VoiceChatCell voiceChatCell = new VoiceChatCell(getContext());
            bubbleCellContainer.addView(voiceChatCell);
            elements.add(voiceChatCell);
        }

        if(text)
        {
            TextChatCell textChatCell = new TextChatCell(getContext());
            // Service messages get white, horizontally centered text; ordinary messages get black
            // text.
            if(service)
            {
                textChatCell.setTextColor(0xFFFFFFFF);
                textChatCell.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            else
            {
                textChatCell.setTextColor(0xFF000000);
            }
            bubbleCellContainer.addView(textChatCell);
            elements.add(textChatCell);
        }

        if(rate)
        {
            FiveStarRateChatCell rateChatCell = new FiveStarRateChatCell(getContext());
            bubbleCellContainer.addView(rateChatCell);
            elements.add(rateChatCell);
        }

        return this;

    }
}

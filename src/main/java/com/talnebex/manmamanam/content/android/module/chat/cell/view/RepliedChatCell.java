/*
 * Shows a reply preview: a rounded-border layout holding a right-aligned row of child cells and a
 * thin colored side line whose top and bottom are tied to that row. Callers set the media flags
 * and selfOrigin first, then call create(), which rebuilds the row with a RepliedMessageInfoCell
 * and, for image or video, a 45dp thumbnail. bind() then hands either the message itself or
 * message.origin to every child, colors the side line with that message's senderColor, and sets a
 * click that posts the message to CallbackCenter for navigation. Flags must be set before
 * create(), and create() must run before bind(), because bind only reaches cells already listed in
 * elements.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.HorizontalChatCellLayout;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class RepliedChatCell extends RelativeLayout implements BindingCell
{
    /**
     * Outer bordered layout; bind() resets its minimum width to 100dp and onMeasure() may raise it
     * to the cell's full inner width.
     */
    ViewGroup horizontalChatCellLayout;
    /**
     * Right-gravity horizontal row of child cells; its id anchors the side line's alignment rules.
     */
    LinearLayout bubbleCellContainer;
    protected RepliedMessageInfoCell repliedMessageInfoCell;
    protected View replySideLine;
    /**
     * Cells that bind() forwards the message to, kept in the same order they were added to
     * bubbleCellContainer.
     */
    protected List<BindingCell> elements=new ArrayList<>();
    /**
     * Media flags read only by create(); the checks there run image, then voice, then video, so
     * the first true one wins.
     */
    protected boolean text;
    protected boolean image;
    protected boolean voice;
    protected boolean video;
    private boolean initiated = false;
    /**
     * When true, bind() uses the message itself; otherwise it uses message.origin for the children
     * and the line color.
     */
    private boolean selfOrigin = false;

    public RepliedChatCell(Context context)
    {
        super(context);
        init();
    }
    public RepliedChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public RepliedChatCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    private void init()
    {
        // The initiated guard keeps the views from being built twice, and the layout editor
        // preview gets no children at all.
        if(!initiated && !isInEditMode())
        {
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initiated = true;
            horizontalChatCellLayout =new HorizontalChatCellLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            horizontalChatCellLayout.setMinimumWidth(AndroidUtilities.dp(100));
            horizontalChatCellLayout.setBackgroundResource(R.drawable.rounded_border_light);
            horizontalChatCellLayout.setLayoutParams(layoutParams);

            bubbleCellContainer = new LinearLayout(getContext());
            LayoutParams bubbleCellContainerLayoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            bubbleCellContainerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            bubbleCellContainerLayoutParams.rightMargin=AndroidUtilities.dp(4);
            bubbleCellContainer.setPadding(AndroidUtilities.dp(4),0,AndroidUtilities.dp(4),0);
            bubbleCellContainer.setOrientation(LinearLayout.HORIZONTAL);
            bubbleCellContainer.setGravity(Gravity.RIGHT);
            // The id has to be set here, before replySideLineLP uses it as the anchor for
            // ALIGN_TOP and ALIGN_BOTTOM.
            bubbleCellContainer.setId(R.id.replyInfoBubbleCellContainer);


            replySideLine = new View(getContext());
            // The line is 5dp wide, and its height comes from the top and bottom rules tied to the
            // container rather than from its own content.
            LayoutParams replySideLineLP=new LayoutParams(AndroidUtilities.dp(5), LayoutParams.WRAP_CONTENT);
            replySideLineLP.addRule(ALIGN_PARENT_RIGHT);
            replySideLineLP.addRule(ALIGN_TOP,bubbleCellContainer.getId());
            replySideLineLP.addRule(ALIGN_BOTTOM,bubbleCellContainer.getId());
            replySideLineLP.addRule(CENTER_VERTICAL);



            // The container and the line both align to the right; the container's 4dp right margin
            // keeps it off the line.
            horizontalChatCellLayout.addView(bubbleCellContainer,bubbleCellContainerLayoutParams);
            horizontalChatCellLayout.addView(replySideLine,replySideLineLP);
            this.addView(horizontalChatCellLayout);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super runs first so that getMeasuredWidth() below holds this pass's value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int horizontalPadding=getPaddingRight() + getPaddingLeft();
        int layoutMinWidth = AndroidUtilities.getMinimumWidth(horizontalChatCellLayout, AndroidUtilities.dp(100));
        int parentMeasuredWidth = getMeasuredWidth()-horizontalPadding;

        // The larger of the two widths wins; for example, 300px measured minus 20px padding gives
        // 280, which beats a 150px minimum. The new minimum applies when the layout is next
        // measured.
        int width = layoutMinWidth > parentMeasuredWidth ? layoutMinWidth : parentMeasuredWidth;
        horizontalChatCellLayout.setMinimumWidth(width);
    }

    /**
     * Clears the old views and elements first, so calling this again on a reused cell rebuilds the
     * row instead of adding to it.
     */
    public RepliedChatCell create()
    {
        bubbleCellContainer.removeAllViews();
        elements.clear();
        repliedMessageInfoCell=new RepliedMessageInfoCell(getContext());
        bubbleCellContainer.addView(repliedMessageInfoCell);
        elements.add(repliedMessageInfoCell);
        // Image replies get a 45dp square center-cropped thumbnail with no actions, and the info
        // cell is switched to its image placeholder text.
        if(image)
        {
            ImageChatCell imageChatCell=new ImageChatCell(getContext());
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(AndroidUtilities.dp(45),AndroidUtilities.dp(45));
            layoutParams.gravity=Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(AndroidUtilities.dp(4),AndroidUtilities.dp(2),0,AndroidUtilities.dp(2));
            imageChatCell.setLayoutParams(layoutParams);
            imageChatCell.setActions(false).setHasIcon(true).setScaleMode(ImageChatCell.ScaleMode.CENTER_CROP);
            bubbleCellContainer.addView(imageChatCell);
            elements.add(imageChatCell);
            repliedMessageInfoCell.setImage(true);
            repliedMessageInfoCell.setVoice(false);
            repliedMessageInfoCell.setVideo(false);
        }
        else if(voice)
        {
            // Voice replies get no thumbnail; only the info cell's voice label marks them.
            repliedMessageInfoCell.setVoice(true);
            repliedMessageInfoCell.setImage(false);
            repliedMessageInfoCell.setVideo(false);
        }
        else if(video)
        {
            // Video replies get a VideoChatCell thumbnail of the same size and margins as the
            // image case, without a scale mode.
            VideoChatCell imageChatCell=new VideoChatCell(getContext());
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(AndroidUtilities.dp(45),AndroidUtilities.dp(45));
            layoutParams.gravity=Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(AndroidUtilities.dp(4),AndroidUtilities.dp(2),0,AndroidUtilities.dp(2));
            imageChatCell.setLayoutParams(layoutParams);
            imageChatCell.setActions(false).setHasIcon(true);
            bubbleCellContainer.addView(imageChatCell);
            elements.add(imageChatCell);
            repliedMessageInfoCell.setImage(false);
            repliedMessageInfoCell.setVideo(true);
            repliedMessageInfoCell.setVoice(false);
        }
        else
        {
            repliedMessageInfoCell.setImage(false);
            repliedMessageInfoCell.setVoice(false);
        }
        return this;

    }
    public RepliedChatCell setImage(boolean image)
    {
        this.image = image;
        return this;
    }
    public RepliedChatCell setText(boolean text)
    {
        this.text = text;
        return this;
    }
    public RepliedChatCell setVoice(boolean voice)
    {
        this.voice = voice;
        return this;
    }
    public RepliedChatCell setVideo(boolean video)
    {
        this.video = video;
        return this;
    }

    @Override
    public void bind(ChatMessage message)
    {
        // Returns the width to its 100dp floor so a reused cell does not keep the width that an
        // earlier onMeasure widened.
        horizontalChatCellLayout.setMinimumWidth(AndroidUtilities.dp(100));

        // Every listed cell gets the same message: the info cell and, when present, the thumbnail.
        for(BindingCell cell:elements)
        {
            if(selfOrigin)
                cell.bind(message);
            else
                cell.bind(message.origin);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This posts the bound message itself, even when the children were bound to
                // message.origin.
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toNavigate,message);
            }
        });

        if (selfOrigin)
            replySideLine.setBackgroundColor(message.senderColor);
        else
            replySideLine.setBackgroundColor(message.origin.senderColor);
    }

    public RepliedChatCell setSelfOrigin(boolean selfOrigin) {
        this.selfOrigin = selfOrigin;
        return this;
    }
}

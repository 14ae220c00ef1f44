/*
 * Builds a three-column grid of text buttons for a chat's attach choices and reports taps to one
 * delegate. The constructor adds the buttons in a fixed order: the photo pair, then the video
 * pair, then close. Each pair is added only when the options are null or allow it, and close is
 * always last. A button's index is the child count at the moment it is added, so indices shift
 * with the options. The reveal callbacks only fade the whole grid in or out.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets.sheet;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;

/**
 * The attach choices of a chat, in a grid: photo by camera or from the gallery, video from the
 * gallery or by camera (as the chat's sending options allow), and close. Each choice tells the
 * delegate its index and its label, which is also its tag.
 */
public class ChatAttachView extends GridLayout
{
    public interface ChatAttachViewDelegate
    {
        void didPressedButton(int buttonIndex, String buttonTag);
    }

    private ChatAttachViewDelegate delegate;

    public ChatAttachView(Context context)
    {
        this(context, null);
    }

    /**
     * Null options show every choice: camera 0, gallery 1, video 2, camcorder 3, close 4. With
     * video off, close becomes index 2, so a delegate cannot assume fixed indices.
     */
    public ChatAttachView(Context context, SendingOptions options)
    {
        super(context);
        // Three columns put five buttons into a row of three and a row of two.
        setColumnCount(3);
        int padding = AndroidUtilities.dp(8);
        setPadding(padding, padding, padding, padding);
        if (options == null || options.image)
        {
            addButton(R.string.ChatCamera);
            addButton(R.string.ChatGallery);
        }
        if (options == null || options.video)
        {
            addButton(R.string.ChatVideo);
            addButton(R.string.ChatCamcorder);
        }
        addButton(R.string.ChatExitBtn);
    }

    private void addButton(int label)
    {
        // Read before addView, so the first button gets 0 and each later one gets the count of
        // buttons before it.
        final int index = getChildCount();
        // The resolved label text doubles as the tag, so the tag follows the device language.
        final String tag = getResources().getString(label);
        TextView button = new TextView(getContext());
        button.setText(tag);
        button.setTag(tag);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(Color.parseColor("#212121"));
        button.setBackgroundColor(Color.parseColor("#EEEEEE"));
        int padding = AndroidUtilities.dp(14);
        button.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams();
        params.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        params.width = AndroidUtilities.dp(100);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps made before setDelegate, or after it is given null, are dropped.
                if (delegate != null)
                    delegate.didPressedButton(index, tag);
            }
        });
        addView(button, params);
    }

    public void setDelegate(ChatAttachViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void onRevealAnimationStart(boolean open)
    {
        // An open starts fully transparent and a close starts fully opaque. The end callback swaps
        // these, so the grid becomes visible only when an open finishes.
        setAlpha(open ? 0 : 1);
    }

    public void onRevealAnimationProgress(boolean open, float radius, int x, int y)
    {
    }

    public void onRevealAnimationEnd(boolean open)
    {
        setAlpha(open ? 1 : 0);
    }
}

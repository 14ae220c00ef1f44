/*
 * Extends MediaController with its own show timeout and with a full-screen button that is added
 * over the controller once an anchor is set. setMediaPlayer remembers the player. updateFullScreen
 * shows the button only when full screen is enabled and the player implements the full-screen
 * interface, and labels it from the player's current state. The setters may be called in any
 * order, since each one re-runs updateFullScreen, which waits until the button exists.
 */
package com.belvotix.core.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * A media controller that stays up for a timeout of its own (0 keeps it until hidden) and offers
 * a full-screen switch when the player is a CVideoController.MediaPlayerControl.
 */
public class CVideoController extends MediaController
{
    /** A player that can also go full screen. */
    public interface MediaPlayerControl extends MediaController.MediaPlayerControl
    {
        boolean isFullScreen();

        void toggleFullScreen();
    }

    private MediaController.MediaPlayerControl player;
    /**
     * Milliseconds, used by both show() and updatePausePlay.
     */
    private int defaultTimeout = 3000;
    private boolean fullScreenEnabled;
    private TextView fullScreenButton;

    public CVideoController(Context context)
    {
        super(context);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player)
    {
        super.setMediaPlayer(player);
        this.player = player;
        updateFullScreen();
    }

    public void setDefaultTimeout(int timeout)
    {
        defaultTimeout = timeout;
    }

    public void setFullScreenEnabled(boolean enabled)
    {
        fullScreenEnabled = enabled;
        updateFullScreen();
    }

    @Override
    public void setAnchorView(View view)
    {
        super.setAnchorView(view);
        // The button exists only after an anchor is set; until then, updateFullScreen returns at
        // once.
        fullScreenButton = new TextView(getContext());
        fullScreenButton.setPadding(24, 12, 24, 12);
        fullScreenButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (player instanceof MediaPlayerControl)
                    ((MediaPlayerControl) player).toggleFullScreen();
                // The label is refreshed after toggling so that it reflects the new state.
                updateFullScreen();
            }
        });
        addView(fullScreenButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        updateFullScreen();
    }

    @Override
    public void show()
    {
        show(defaultTimeout);
    }

    /** Redraws the play/pause state after the player changed it. */
    public void updatePausePlay()
    {
        // Showing again while visible restarts the timeout and refreshes the controls. A hidden
        // controller stays hidden.
        if (isShowing())
            show(defaultTimeout);
    }

    public void updateFullScreen()
    {
        if (fullScreenButton == null)
            return;
        // A plain MediaController.MediaPlayerControl never gets the button, even when full screen
        // is enabled.
        boolean can = fullScreenEnabled && player instanceof MediaPlayerControl;
        fullScreenButton.setVisibility(can ? VISIBLE : GONE);
        if (can)
            fullScreenButton.setText(((MediaPlayerControl) player).isFullScreen() ? "خروج از تمام صفحه" : "تمام صفحه");
    }
}

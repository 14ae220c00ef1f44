/*
 * An image button that animates itself in or out over 200 ms, scaling and fading at once. On hide
 * it also hides an attached badge view, and it tells an optional listener whenever a show or hide
 * begins. isShowing is set only when an animation finishes. inProgress marks an animation still
 * running, so a call in the opposite direction is accepted mid-animation and retargets it.
 * attachBadge must be called before hide, because hide uses the badge directly.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ChatFloatingActionButton extends AppCompatImageView
{
    private View mBadge;
    private OnVisibilityChangeListener mListener;
    private boolean isShowing;
    private boolean inProgress = false;

    public ChatFloatingActionButton(Context context)
    {
        super(context);
    }

    public ChatFloatingActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void attachBadge(View badge)
    {
        mBadge = badge;
    }

    public void hide()
    {
        // This runs when the button is shown or any animation is running, so a hide during a show
        // reverses it. A hide while already hidden and idle does nothing.
        if (isShowing || inProgress)
        {
            inProgress = true;

            animate().scaleX(0f).scaleY(0f).alpha(0f)
                    .setInterpolator(new FastOutSlowInInterpolator()).setDuration(200)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            // The button becomes GONE only after the fade-out ends, so the shrink
                            // stays visible. The state flags are also settled only here.
                            ChatFloatingActionButton.this.setVisibility(View.GONE);
                            isShowing = false;
                            inProgress = false;
                        }
                    });

            // The badge disappears at once rather than animating, and the listener is told when
            // the hide starts, not when it ends.
            mBadge.setVisibility(GONE);
            if (mListener != null)
                mListener.onHideCalled();
        }
    }

    public void show()
    {
        if (!isShowing || inProgress)
        {
            // The button is made visible before animating so the scale-up can be seen. The target
            // alpha is 0.9, not fully opaque.
            setVisibility(View.VISIBLE);
            inProgress = true;

            animate().scaleX(1f).scaleY(1f).alpha(0.9f)
                    .setInterpolator(new FastOutSlowInInterpolator()).setDuration(200)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            ChatFloatingActionButton.this.setVisibility(View.VISIBLE);
                            isShowing = true;
                            inProgress = false;
                        }
                    });

            // As with hide, the listener hears about the show when the animation starts.
            if (mListener != null)
                mListener.onShowCalled();
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener myListener)
    {
        mListener = myListener;
    }

    public interface OnVisibilityChangeListener
    {
        void onHideCalled();

        void onShowCalled();
    }
}

/*
 * Implements every Animator.AnimatorListener callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.belvotix.core.android.widget.animation;

import android.animation.Animator;

/**
 * An Animator listener whose methods do nothing, to override only those needed.
 */
public class AnimatorListenerAdapter implements Animator.AnimatorListener
{
    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }
}

package com.belvotix.core.android.widget.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Endless turning of a view about its centre, one turn a second.
 */
public class RotateAnimationSet extends AnimationSet
{
    public RotateAnimationSet()
    {
        // Passing true makes the set's interpolator apply to its children, so the linear
        // interpolator set below gives the rotation a constant speed.
        super(true);
        // The pivot is half the view's own width and height, which is its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        setInterpolator(new LinearInterpolator());
        addAnimation(rotate);
    }
}

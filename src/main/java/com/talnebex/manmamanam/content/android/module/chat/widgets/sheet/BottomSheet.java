/*
 * Shows a custom view as a full-width white dialog at the bottom of the screen, built through
 * Builder. The sheet has no animation of its own. show and dismiss call the delegate's reveal and
 * open callbacks at once, in a fixed order. Code waiting for an animation to end therefore runs
 * right after the sheet opens or right before it closes.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A panel that rises from the bottom of the screen with a custom view, telling its delegate as it
 * opens and closes.
 */
public class BottomSheet extends Dialog
{
    /** What the sheet tells as it opens and closes; override what is needed. */
    public abstract static class BottomSheetDelegate
    {
        public void onRevealAnimationStart(boolean open)
        {
        }

        public void onRevealAnimationProgress(boolean open, float radius, int x, int y)
        {
        }

        public void onRevealAnimationEnd(boolean open)
        {
        }

        public void onOpenAnimationEnd()
        {
        }

        public View getRevealView()
        {
            return null;
        }
    }

    public static class Builder
    {
        private final Context context;
        private View customView;
        private BottomSheetDelegate delegate;
        private boolean applyTopPaddings = true;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setApplyTopPaddings(boolean apply)
        {
            applyTopPaddings = apply;
            return this;
        }

        /** The sheet opens by sliding up in any case. */
        public Builder setUseRevealAnimation()
        {
            return this;
        }

        public Builder setCustomView(View view)
        {
            customView = view;
            return this;
        }

        public Builder setDelegate(BottomSheetDelegate delegate)
        {
            this.delegate = delegate;
            return this;
        }

        /**
         * setCustomView must be called before the sheet is shown, because onCreate uses the view
         * without a null check.
         */
        public BottomSheet create()
        {
            return new BottomSheet(this);
        }
    }

    private final Builder builder;

    private BottomSheet(Builder builder)
    {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is removed from any earlier one before becoming
        // the content.
        if (builder.customView.getParent() instanceof ViewGroup)
            ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
        // This replaces all of the view's padding: 8dp at the top and 0 elsewhere.
        if (builder.applyTopPaddings)
            builder.customView.setPadding(0, AndroidUtilities.dp(8), 0, 0);
        setContentView(builder.customView);
        Window window = getWindow();
        if (window != null)
        {
            // Bottom gravity with full width and content height puts the dialog along the bottom
            // edge on a white background.
            window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show()
    {
        // The delegate is told only after the dialog is shown: reveal start, then reveal end, then
        // open end, all with open true.
        super.show();
        if (builder.delegate != null)
        {
            builder.delegate.onRevealAnimationStart(true);
            builder.delegate.onRevealAnimationEnd(true);
            builder.delegate.onOpenAnimationEnd();
        }
    }

    @Override
    public void dismiss()
    {
        // The close callbacks run before super.dismiss, while the dialog is still showing.
        if (builder.delegate != null)
        {
            builder.delegate.onRevealAnimationStart(false);
            builder.delegate.onRevealAnimationEnd(false);
        }
        super.dismiss();
    }

    /** Closes the sheet after one of its buttons was chosen. */
    public void dismissWithButtonClick(int buttonIndex)
    {
        // Closing goes through dismiss, so the delegate hears of it as for any other close.
        dismiss();
    }
}

/*
 * Full-size overlay that dims what lies under it and shows a centred 70dp spinning indicator;
 * start shows it and stop hides it.
 */
package com.talnebex.dootak.content.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.soroushmehr.GhadamBeGhadam.R;

public class Loading extends FrameLayout {
    private final RotateLoading rotateLoading;

    public Loading(@NonNull Context context) {
        super(context);
        // Being clickable, it takes every touch while visible, so the form beneath cannot be used.
        setClickable(true);
        setBackgroundColor(0x55333333);
        rotateLoading = new RotateLoading(context);
        rotateLoading.setWidth(AndroidUtilities.dp(5));
        rotateLoading.setColor(ContextCompat.getColor(context, R.color.colorAccent));

        LayoutParams lp = new LayoutParams(AndroidUtilities.dp(70), AndroidUtilities.dp(70));
        lp.gravity = Gravity.CENTER;
        addView(rotateLoading, lp);
        // Begins hidden until start is called.
        stop();
    }

    public void start() {
        setVisibility(VISIBLE);
        if (!rotateLoading.isStart()) rotateLoading.start();
    }

    public void stop() {
        setVisibility(GONE);
        rotateLoading.stop();
    }
}

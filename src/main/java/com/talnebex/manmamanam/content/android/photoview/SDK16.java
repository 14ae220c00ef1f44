/*
 * Wraps View.postOnAnimation, which needs API 16, so call it only on API 16 or newer.
 */
package com.talnebex.manmamanam.content.android.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16
{
    public static void postOnAnimation(View view, Runnable runnable)
    {
        view.postOnAnimation(runnable);
    }

}

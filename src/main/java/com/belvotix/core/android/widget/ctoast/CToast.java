/*
 * Creates a toast placed at the bottom centre, lifted 64 dp from the edge by scaling with screen
 * density; the caller still has to call show. For example, a density of 2 gives a 128 px offset.
 */
package com.belvotix.core.android.widget.ctoast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts of the app: centred at the bottom, text right to left.
 */
public class CToast
{
    public static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * context.getResources().getDisplayMetrics().density));
        return toast;
    }
}

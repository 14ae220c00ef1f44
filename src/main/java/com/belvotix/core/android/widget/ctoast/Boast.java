/*
 * Keeps a class-wide reference to the last Boast shown. Showing a new one cancels that toast under
 * a lock on the class, makes itself current, and then shows its own toast.
 */
package com.belvotix.core.android.widget.ctoast;

import android.widget.Toast;

/**
 * A toast that replaces the one shown before it, so that toasts never queue up.
 */
public class Boast
{
    private static Boast current;
    private final Toast toast;

    private Boast(Toast toast)
    {
        this.toast = toast;
    }

    public static Boast makeCustomToast(Toast toast)
    {
        return new Boast(toast);
    }

    public void show()
    {
        synchronized (Boast.class)
        {
            if (current != null)
                current.toast.cancel();
            current = this;
        }
        toast.show();
    }
}

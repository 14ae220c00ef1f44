/*
 * Adds a text field to the yes/no dialog after the parent has built it.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.app.Activity;
import android.widget.EditText;

/**
 * A yes/no question that also asks for a reason, in reasonText.
 */
public class ConfirmAlertDialogWithInputBuilder extends ConfirmAlertDialogBuilder
{
    public final EditText reasonText;

    public ConfirmAlertDialogWithInputBuilder(Activity activity, String title, String message, String hint)
    {
        super(activity, title, message);
        reasonText = new EditText(activity);
        reasonText.setHint(hint);
        // The field is inserted before the last child. With the title, message and buttons
        // present, index 2 puts it between the message and the buttons.
        content.addView(reasonText, content.getChildCount() - 1);
    }
}

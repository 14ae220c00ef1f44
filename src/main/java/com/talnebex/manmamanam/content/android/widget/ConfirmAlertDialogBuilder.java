/*
 * Builds the dialog's view in code instead of using AlertDialog's own title, message and buttons.
 * The view is a vertical layout holding the title, the message and a row of two text buttons, set
 * with setView. The buttons get no listeners here, so the caller attaches them and dismisses the
 * dialog itself.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

/**
 * A yes/no question: a title, a message and two buttons, yesBtn and noBtn, that the caller
 * handles.
 */
public class ConfirmAlertDialogBuilder extends AlertDialog.Builder
{
    public final TextView yesBtn;
    public final TextView noBtn;
    /**
     * Protected so subclasses can add views; the button row is always its last child.
     */
    protected final LinearLayout content;

    public ConfirmAlertDialogBuilder(Activity activity, String title, String message)
    {
        super(activity);
        int padding = AndroidUtilities.dp(16);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp on three sides and half that, 8 dp, at the bottom below the buttons.
        content.setPadding(padding, padding, padding, padding / 2);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        content.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, padding, 0, padding);
        content.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        // START follows the layout direction, so in a right-to-left layout the buttons sit at the
        // right.
        buttons.setGravity(Gravity.START);
        // The yes button is added first, so it comes before the no button in reading order.
        yesBtn = button(activity, "بله");
        noBtn = button(activity, "خیر");
        buttons.addView(yesBtn);
        buttons.addView(noBtn);
        content.addView(buttons);
        setView(content);
    }

    /**
     * Gives both buttons the same look: 16 sp text in a fixed blue, with 12 dp padding all round
     * for a larger touch area.
     */
    private static TextView button(Activity activity, String text)
    {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#1565C0"));
        int padding = AndroidUtilities.dp(12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}

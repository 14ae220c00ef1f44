/*
 * An untitled dialog with a transparent background that collects a star rating and optional text.
 * Once a rating is chosen, the text section is revealed. Send works only when the rating is above
 * zero; otherwise it shakes the rating bar. A successful send passes the rating, truncated to int,
 * and the text to the listener, then dismisses. Cancelling calls cancelRate instead. The listener
 * may be null.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;

public class SendRateDialog extends Dialog
{
    private SendRateDialogListener sendRateDialogListener;

    public SendRateDialog(Context context, SendRateDialogListener sendRateDialogListener)
    {
        super(context);
        // requestWindowFeature has to run before setContentView, so the window setup and the
        // content both happen here rather than in onCreate.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_review_dialog);
        this.sendRateDialogListener = sendRateDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final View sendReplyBtn = findViewById(R.id.sendReplyBtn);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        final EditText replyTxt = (EditText) findViewById(R.id.replyTxt);
        final View sendTextLayout = findViewById(R.id.sendTextLayout);
        final View hint = findViewById(R.id.hint);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Ratings below 1, including dragging back to zero, are pushed up to 1. The
                // listener then fires again with 1 and continues normally.
                if (rating < 1)
                {
                    ratingBar.setRating(1);
                }
                sendTextLayout.setVisibility(View.VISIBLE);
                hint.setVisibility(View.GONE);
                // New params make the text section match_parent by wrap_content, replacing
                // whatever size the layout gave it.
                sendTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        sendReplyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A rating of 0 means the user never touched the bar, because the listener above
                // never leaves a touched bar below 1.
                if (ratingBar.getRating() > 0)
                {
                    // The cast truncates, so a rating of 3.5 is sent as 3.
                    sendReview(replyTxt.getText().toString(), (int) ratingBar.getRating());
                    dismiss();
                }
                else
                    AndroidUtilities.shakeView(ratingBar, 4, 0);
            }
        });

        // A plain dismiss after sending does not fire this listener, so one showing ends in either
        // sendRate or cancelRate, not both.
        this.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                if (sendRateDialogListener != null)
                {
                    sendRateDialogListener.cancelRate();
                }
            }
        });
    }

    /**
     * Always returns true; the return value is not read.
     */
    private boolean sendReview(String txt, int rate)
    {
        if (sendRateDialogListener != null)
        {
            sendRateDialogListener.sendRate(rate,txt);
        }
        return true;
    }

    public interface SendRateDialogListener
    {
        void sendRate(int rate, String txt);
        void cancelRate();
    }
}

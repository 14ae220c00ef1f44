/*
 * A dialog for writing a new review, or editing an existing one when reviewToEdit is non-null. In
 * edit mode it is pre-filled, and send stays disabled until the text or rating differs from the
 * original. On send it builds a Review from the current user, the text, the truncated rating, the
 * current time, clid as Id and fixed CommentConfig flags. It then submits the review through
 * CommentService on a background CAsyncTask. A new review is broadcast through CallbackCenter
 * right away, without waiting for the service. An edit is broadcast only after the service returns
 * a non-null result, together with the old review.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.CommentService;

import java.util.Date;

public class SendReviewDialog extends Dialog {
    private CommentService commentService;
    private long clid;
    private Review reviewToEdit;


    public SendReviewDialog(Activity activity, long clid, Review reviewToEdit) {
        super(activity);
        // The service is looked up once here and later used from the background tasks.
        commentService = ApplicationContext.getInstance().getService(CommentService.class);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.clid = clid;
        this.reviewToEdit = reviewToEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested again here, before setContentView, as the window
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_review_dialog);
        final View sendReplyBtn = findViewById(R.id.sendReplyBtn);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        final EditText replyTxt = (EditText) findViewById(R.id.replyTxt);
        final View sendTextLayout = findViewById(R.id.sendTextLayout);
        final View hint = findViewById(R.id.hint);
        if (reviewToEdit != null) {
            sendTextLayout.setVisibility(View.VISIBLE);
            sendTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            hint.setVisibility(View.GONE);
            // Editing starts with send disabled because nothing has changed yet.
            sendReplyBtn.setEnabled(false);
            ratingBar.setRating(reviewToEdit.Rate);
            replyTxt.setText(reviewToEdit.Text);
            replyTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // In this text check, a change in letter case alone counts as unchanged, and
                    // the rating must equal the original's integer value.
                    if (s.toString().equalsIgnoreCase(reviewToEdit.Text)&&(int)ratingBar.getRating() == reviewToEdit.Rate) {
                        sendReplyBtn.setEnabled(false);
                    } else {
                        sendReplyBtn.setEnabled(true);
                    }
                }
            });
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings below 1 are pushed up to 1, which fires this listener again with 1.
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
                // Send is enabled first, then disabled again below if the edit matches the
                // original.
                sendReplyBtn.setEnabled(true);
                if (reviewToEdit != null) {
                    // Both comparisons together require a whole-number rating equal to the
                    // original, and the text must match exactly, including case. With an original
                    // of 4, a rating of 4.0 disables send, while 4.5 passes the cast check but
                    // fails the float check.
                    if ((int) rating == reviewToEdit.Rate && rating == reviewToEdit.Rate && reviewToEdit.Text.equals(replyTxt.getText().toString())) {
                        sendReplyBtn.setEnabled(false);
                    } else {
                        sendTextLayout.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.GONE);
                        sendTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    // In new-review mode, the first rating reveals the text section.
                    sendTextLayout.setVisibility(View.VISIBLE);
                    hint.setVisibility(View.GONE);
                    sendTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        });

        sendReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means the bar was never touched, so the dialog shakes it instead
                // of sending.
                if (ratingBar.getRating() > 0) {
                    if (reviewToEdit != null) {
                        updateReview(reviewToEdit, replyTxt.getText().toString(), (int) ratingBar.getRating());
                    } else {
                        sendReview(replyTxt.getText().toString(), (int) ratingBar.getRating());
                    }
                    dismiss();
                } else {
                    AndroidUtilities.shakeView(ratingBar, 4, 0);
                }
            }
        });

    }

    /**
     * Always returns true after queueing the send.
     */
    public boolean sendReview(String txt, int rate) {
        Review comment = new Review();
        comment.User = UserConfig.currentUserSession.getUser();
        comment.Text = txt;
        comment.Rate = rate;
        comment.Date = new Date();
        // Casting clid to int keeps only its low 32 bits.
        comment.Id = (int) clid;


        CommentConfig commentConfig = new CommentConfig();
        commentConfig.setIsDeletable(true);
        commentConfig.setIsEditable(false);
        commentConfig.setIsReportable(false);
        commentConfig.setIsReplyEnable(true);
        commentConfig.generateId();
        comment.commentConfig = commentConfig;


        // The background task's result is never used; it has no onPostExecute.
        new CAsyncTask<Review, Void, Review>() {
            @Override
            protected Review doInBackground(Review... params) {
                Review comment = params[0];
                Review result = commentService.sendReview(comment);
                return result;
            }
        }.execute(comment);

        // This runs on the calling thread right after execute, so observers get the locally built
        // comment before the service call finishes, whatever its outcome.
        CallbackCenter.getInstance().notifyObservers(CallbackCenter.reviewSent, comment);

        return true;
    }

    /**
     * Builds the same Review and flags as sendReview. oldReview is used only in the notification;
     * the Id still comes from clid.
     */
    public boolean updateReview(final Review oldReview, String txt, int rate) {
        Review comment = new Review();
        comment.User = UserConfig.currentUserSession.getUser();
        comment.Text = txt;
        comment.Rate = rate;
        comment.Date = new Date();
        comment.Id = (int) clid;


        CommentConfig commentConfig = new CommentConfig();
        commentConfig.setIsDeletable(true);
        commentConfig.setIsEditable(false);
        commentConfig.setIsReportable(false);
        commentConfig.setIsReplyEnable(true);
        commentConfig.generateId();
        comment.commentConfig = commentConfig;


        new CAsyncTask<Review, Void, Review>() {
            @Override
            protected Review doInBackground(Review... params) {
                Review comment = params[0];
                Review result = commentService.updateReview(comment);
                return result;
            }

            @Override
            protected void onPostExecute(final Review result)
            {
                // A null result from the service sends no update notification.
                if (result != null)
                {
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.reviewUpdated, result,oldReview);
                }
            }
        }.execute(comment);

        return true;
    }

}

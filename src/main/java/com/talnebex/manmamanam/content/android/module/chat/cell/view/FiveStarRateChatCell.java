/*
 * Shows a five-star rating inside a chat bubble and lets the message's own rater submit a new
 * score. The constructor stacks a rating bar above a hidden send button. bind() loads the stored
 * score and, for the rater, wires listeners so that a user change reveals the button and a click
 * posts the updated message through CallbackCenter. For anyone else the bar is read-only.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

public class FiveStarRateChatCell extends LinearLayout implements BindingCell
{

    private RatingBar ratingBar;
    private TextView sendBtn;

    public FiveStarRateChatCell(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Whole-star steps from 0 to 5, starting empty until bind() sets the stored score.
        ratingBar = new RatingBar(context, null);
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(0);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(ratingBar, lp);

        sendBtn = new TextView(context);
        sendBtn.setBackgroundResource(R.drawable.clickable_transparent_gray);
        sendBtn.setText("ثبت");
        sendBtn.setTextColor(0xFFF5F5F5);
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setClickable(true);
        sendBtn.setMaxLines(1);
        // Hidden until the rater changes the rating; it is sized 60 by 30 dp and centered under
        // the bar.
        sendBtn.setVisibility(View.GONE);
        LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(AndroidUtilities.dp(60), AndroidUtilities.dp(30));
        bLp.leftMargin = AndroidUtilities.dp(8);
        bLp.rightMargin = AndroidUtilities.dp(4);
        bLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(sendBtn, bLp);

    }

    @Override
    public void bind(final ChatMessage message)
    {
        // Only a RateChatMessage is accepted; any other ChatMessage subtype throws
        // ClassCastException here.
        final RateChatMessage rateChatMessage = ((RateChatMessage) message);
        ratingBar.setRating(rateChatMessage.rate);

        // only the rater can change and submit the rating
        if (rateChatMessage.rater.UserId == UserConfig.currentUserSession.getUser().UserId)
        {
            ratingBar.setIsIndicator(false);

            sendBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The float rating is truncated to an int, so 3.0 gives 3; values outside 1 to
                    // 5 are ignored and the button stays visible.
                    int rating = (int) ratingBar.getRating();
                    if (rating > 0 && rating <= 5)
                    {
                        Log.i("RateChatCell", "You rated: " + rating);
                        // The new score is written into the bound message itself before it is
                        // broadcast, so observers receive the same object this cell shows.
                        rateChatMessage.rate = rating;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateChatMessage_toSend, rateChatMessage);
                        sendBtn.setVisibility(View.GONE);
                    }
                }
            });

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    // A rating below one star is pushed back to one, so dragging to 0 ends at 1
                    // and a submitted score is never zero.
                    if (rating < 1)
                    {
                        ratingBar.setRating(1);
                    }
                    // Only changes made by the user reveal the button; ratings set from code, such
                    // as the clamp above, do not reveal it on their own.
                    if (fromUser)
                    {
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else
        {
            // Indicator mode makes the bar display-only for anyone but the rater.
            ratingBar.setIsIndicator(true);
            sendBtn.setVisibility(GONE);
        }
    }
}

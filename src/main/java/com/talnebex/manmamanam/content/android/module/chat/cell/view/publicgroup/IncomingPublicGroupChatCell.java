/*
 * Lays out a message received from another member of a public group: a bubble on the left with a
 * 40dp round avatar at its lower left corner. init() builds the view tree, and bind() then runs
 * once per message. bind() lets the parent class bind the message first, then makes the avatar
 * open the sender's profile. It fills the avatar either with the sender's remote picture or with a
 * colored square showing the sender's initials. The picture and the initials share one layout
 * slot, and bind() hides the initials whenever a remote picture is loaded.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view.publicgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.BindingCell;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.IncomingChatCell;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingPublicGroupChatCell extends IncomingChatCell implements BindingCell {

    CircleImageView profilePicImg;
    TextView profile_image_name;

    /**
     * init() builds the views only while this flag is false and sets it to true before building,
     * so a repeated call does not add duplicate children or replace bubbleCellContainer.
     */
    boolean initiated=false;

    public IncomingPublicGroupChatCell(Context context) {
        super(context);
    }

    public IncomingPublicGroupChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomingPublicGroupChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        if (!initiated) {
            initiated=true;

            // Layout Initialization //
            setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

            profilePicImg = new CircleImageView(getContext());

            profile_image_name = new TextView(getContext());
            profile_image_name.setGravity(Gravity.CENTER);
            // The one-argument setTextAppearance(int) exists only from API 23 (M), so older
            // devices need the overload that takes a Context.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                profile_image_name.setTextAppearance(getContext(), R.style.chat_profile_short_name);
            else
                profile_image_name.setTextAppearance( R.style.chat_profile_short_name);
            profile_image_name.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
            profile_image_name.setMaxLines(1);

            bubbleCellContainer = new LinearLayout(getContext());
            // The id is required because circleImageLP's ALIGN_BOTTOM rule refers to the bubble by
            // id; without it the avatar would not line up with the bubble's bottom edge.
            bubbleCellContainer.setId(R.id.chatBubbleCellContainer);
            bubbleCellContainer.setOrientation(LinearLayout.VERTICAL);

            this.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

            // The avatar is a 40dp square, raised 3dp above the bubble's bottom. The same params
            // object is reused for the initials text, so the text sits exactly over the avatar.
            RelativeLayout.LayoutParams circleImageLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40));
            circleImageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            circleImageLP.addRule(RelativeLayout.ALIGN_BOTTOM, bubbleCellContainer.getId());
            circleImageLP.bottomMargin = AndroidUtilities.dp(3);
            RelativeLayout.LayoutParams bubbleContainerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bubbleContainerLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            this.setBackgroundResource(R.drawable.chat_cell_selected_row);
            bubbleCellContainer.setBackgroundResource(R.drawable.msg_in_publicgroup_4);
            // The bubble starts 30dp from the left, so it overlaps the 40dp avatar by 10dp. The
            // bubble's 21dp left padding keeps its content clear of that overlap.
            bubbleContainerLP.setMargins(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(32), 0);
            bubbleCellContainer.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(4), AndroidUtilities.dp(7), AndroidUtilities.dp(0));

            this.addView(profilePicImg, circleImageLP);
            // The initials view is added after the image, so it is drawn on top of the colored
            // avatar.
            this.addView(profile_image_name, circleImageLP);
            this.addView(bubbleCellContainer, bubbleContainerLP);
        }
    }

    @Override
    public void bind(final ChatMessage message) {
        super.bind(message);

        // The listener is set again on every bind and captures this message, so a reused cell
        // opens the profile of the current sender, not an earlier one.
        profilePicImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open profile
                Intent intent =new Intent(ApplicationContext.getInstance(), ProfileActivity.class);
                // The whole sender object travels as the "USER" extra.
                intent.putExtra("USER",message.sender);
                getContext().startActivity(intent);
            }
        });

        // Load image if exists
        if (message.sender.ProfilePic != null && message.sender.ProfilePic.mediaUrl != null && !message.sender.ProfilePic.mediaUrl.isEmpty()) {
            // A null picture, a null URL or an empty URL all fall through to the generated avatar
            // below.
            MediaController.getInstance().loadImage(profilePicImg, message.sender.ProfilePic);
            profile_image_name.setVisibility(View.GONE);
        }
        else {

            // The bitmap has the avatar's 40dp size and is filled with the sender's color;
            // CircleImageView shows it cropped to a circle.
            Bitmap image = Bitmap.createBitmap(AndroidUtilities.dp(40), AndroidUtilities.dp(40), Bitmap.Config.ARGB_8888);//TODO config.alpha_8?
            image.eraseColor(message.senderColor);
            profilePicImg.setImageBitmap(image);
            profilePicImg.setTag(null);

            // Example: "Ali Reza Karimi" splits into three words and gives "A" and "K"; "Sara"
            // gives "S". Words between the first and the last are ignored.
            String[] names = message.sender.Nickname.trim().split(" ");
            if (names.length > 0 && !names[0].isEmpty()) {
                profile_image_name.setVisibility(View.VISIBLE);
                String shortName = null;
                // The zero-width non-joiner between the two letters stops scripts such as Persian
                // from joining them into one connected shape.
                if(names.length > 1)
                    shortName = names[0].charAt(0) + "\u200C" + names[names.length - 1].charAt(0) ;
                else
                    shortName = String.valueOf(names[0].charAt(0)) ;
                profile_image_name.setText(shortName);
            }
            else
            {
                // An empty or all-space nickname trims to "", which splits into a single empty
                // string, so no initials are shown.
                profile_image_name.setVisibility(View.GONE);
            }
        }

    }



}

/*
 * Feeds a RecyclerView with a group profile's rows: row 0 shows the group's description and link,
 * row 1 a users-list title, and each later row one ChatUser from the list given to the
 * constructor, at list index position minus 2. getItemCount and getItemViewType define this
 * layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. The
 * adapter keeps the list reference it was handed, so whoever owns that list must change it in
 * place and then send the matching notify calls. Tapping another user's row offers kick actions
 * allowed by the group's AllowActions, which are posted to observers through CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class OnlineUsersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for the two fixed rows at positions 0 and 1; user rows get the default type 0
     * from RecyclerView.Adapter, which onCreateViewHolder sends to its final branch.
     */
    private static final int HEADER_VIEW = 1;
    private static final int USERS_HEADER_VIEW = 2;
    private List<ChatUser> chatUsers;
    /**
     * Read once from publicGroup.AllowActions in the constructor; its kickUsers and powerKick
     * flags decide which menu items a user row offers.
     */
    private AllowActions allowActions;
    private PublicGroup publicGroup;

    OnlineUsersListAdapter(List<ChatUser> chatUsers, PublicGroup publicGroup) {
        this.chatUsers = chatUsers;
        this.publicGroup = publicGroup;
        // Dereferences publicGroup, so the constructor needs a non-null group.
        allowActions = publicGroup.AllowActions;
    }

    @Override
    public int getItemCount() {
        // An empty or null list yields only the group header, with no users title; otherwise the
        // two fixed rows are added, e.g. 3 users give 5 rows, with users at positions 2 to 4.
        if (chatUsers == null || chatUsers.size() == 0)
            return 1; // group header only
        else
            return chatUsers.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HEADER_VIEW;
        if (position == 1)
            return USERS_HEADER_VIEW;
        return super.getItemViewType(position);
    }


    /**
     * Seeding Random with the user id gives a user the same colour on every bind. Red is drawn
     * from 0 to 249 and green and blue from 0 to 254, at full alpha, before Utils.shadowColor
     * adjusts the result with factor 0.75.
     */
    private static int getRandomColor(long seed) {
        Random random = new Random(seed);
        return Utils.shadowColor(Color.argb(255, random.nextInt(250), random.nextInt(255), random.nextInt(255)), 0.75f);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserViewHolder) {
            // User rows start at position 2, so position 2 maps to the first list entry.
            final ChatUser chatUser = chatUsers.get(position - 2);
            final UserViewHolder vh = (UserViewHolder) viewHolder;

            // One colour serves both the role text and the fallback avatar: resource colours for
            // admins and experts, the user's own colour for CUSTOM users, and a colour seeded from
            // the user id for everyone else.
            final int chatUserColor;
            if (chatUser.getUserType() == ChatUser.UserType.GROUP_ADMIN) {
                chatUserColor = vh.itemView.getResources().getColor(R.color.groupAdmin);
            } else if (chatUser.getUserType() == ChatUser.UserType.EXPERT) {
                chatUserColor = vh.itemView.getResources().getColor(R.color.expert);
            } else if (chatUser.getUserType() == ChatUser.UserType.CUSTOM) {
                chatUserColor = chatUser.getColor();
            } else {
                chatUserColor = getRandomColor(chatUser.user.UserId);
            }
            // Only admins, experts and CUSTOM users get a role label; all others get an empty
            // string, so the role view shows nothing.
            String chatUserRole;

            if (chatUser.getUserType() == ChatUser.UserType.GROUP_ADMIN) {
                chatUserRole = vh.userRoleView.getContext().getString(R.string.groupAdmin);
            } else if (chatUser.getUserType() == ChatUser.UserType.EXPERT) {
                chatUserRole = vh.userRoleView.getContext().getString(R.string.expert);
            } else if (chatUser.getUserType() == ChatUser.UserType.CUSTOM) {
                chatUserRole = chatUser.getRole();
            } else {
                chatUserRole = "";
            }

            MediaController mediaController = MediaController.getInstance();

            // The remote image is used only when the picture has a media id other than -1 and a
            // non-empty URL; PublicGroupProfileDialog fills in missing picture data later and
            // refreshes the row, which can then take this branch.
            if (chatUser.user.ProfilePic != null && chatUser.user.ProfilePic.MediaId != -1 && chatUser.user.ProfilePic.mediaUrl != null && !chatUser.user.ProfilePic.mediaUrl.isEmpty()) {
                mediaController.loadImage(vh.userProfilePic, chatUser.user.ProfilePic);
                vh.profile_image_name.setVisibility(View.GONE);
            } else {

                // Otherwise a 40dp square bitmap filled with the user's colour serves as the
                // avatar, with initials shown over it through profile_image_name.
                Bitmap image = Bitmap.createBitmap(AndroidUtilities.dp(40), AndroidUtilities.dp(40), Bitmap.Config.ARGB_8888);
                image.eraseColor(chatUserColor);


                vh.userProfilePic.setImageBitmap(image);

                vh.userProfilePic.setTag(null);

                // Initials come from the trimmed nickname split on single spaces: two or more
                // words give the first letter of the first and last words joined by a zero-width
                // non-joiner, e.g. "Ab Cd Ef" gives A, the joiner, then E; one word gives its
                // first letter. A blank nickname splits to one empty string and hides the
                // initials.
                String names[] = chatUser.user.Nickname.trim().split(" ");
                if (names.length > 0 && !names[0].isEmpty()) {
                    vh.profile_image_name.setVisibility(View.VISIBLE);
                    String shortName;
                    if (names.length > 1) {
                        shortName = names[0].charAt(0) + "\u200c" + names[names.length - 1].charAt(0);
                    } else {
                        shortName = String.valueOf(names[0].charAt(0));
                    }
                    vh.profile_image_name.setText(shortName);


                } else {
                    vh.profile_image_name.setVisibility(View.GONE);
                }
            }

            // Hides the divider on the last user row: positions run from 2 to size + 1, so
            // position - 1 reaches size only there, e.g. position 4 with 3 users.
            if (position - 1 >= chatUsers.size()) {
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);

            }

            vh.userNameView.setText(chatUser.user.Nickname);
            vh.userRoleView.setText(chatUserRole);
            vh.userRoleView.setTextColor(chatUserColor);
            // Every listed user is labelled online rather than with a date.
            vh.dateView.setText(R.string.online);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own row does nothing; for anyone else the menu holds only the
                    // allowed kick labels, and with neither flag set the dialog shows just its
                    // custom title.
                    if (chatUser.user.UserId != UserConfig.currentUserSession.getUser().UserId) {

                        final List<CharSequence> allowItems = new ArrayList<>();
                        final Context context = v.getContext();

                        if (allowActions.kickUsers)
                            allowItems.add(context.getString(R.string.kickFromThisGroup));
                        if (allowActions.powerKick)
                            allowItems.add(context.getString(R.string.kickFromAllGroups));


                        final CharSequence[] items = allowItems.toArray(new CharSequence[allowItems.size()]);
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

                        LayoutInflater fInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v2 = fInflate.inflate(R.layout.alert_dialog_title, null);
                        TextView title = (TextView) v2.findViewById(R.id.titleView);
                        ImageView titleIcon = (ImageView) v2.findViewById(R.id.titleIcon);

                        title.setText(chatUser.user.getNickname());
                        titleIcon.setImageResource(R.drawable.ic_groups_white_36dp);

                        builder.setCustomTitle(v2);
                        // The chosen item is matched by comparing its label with the string
                        // resources rather than by index, because the item list holds only the
                        // labels that were allowed.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (items[item].equals(context.getString(R.string.kickFromAllGroups))) {
                                    // Both kick actions only post the user and true to
                                    // CallbackCenter observers; this adapter removes nothing
                                    // itself.
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.User_Power_Kick, chatUser.user, true);
                                } else if (items[item].equals(context.getString(R.string.kickFromThisGroup))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.User_Kick_From_User_List, chatUser.user, true);
                                } else if (items[item].equals(context.getString(R.string.BanUser))) {
                                    Log.i("BanUser UserId", String.valueOf(chatUser.user.getUserId()));
                                } else if (items[item].equals(context.getString(R.string.report))) {
                                    Log.i("ReportUser UserId", String.valueOf(chatUser.user.getUserId()));
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });

            // Tapping the avatar opens ProfileActivity with the user under the USER extra; the
            // intent is built with the application context but started from the tapped view's
            // context.
            vh.userProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ApplicationContext.getInstance(), ProfileActivity.class);
                    intent.putExtra("USER", chatUser.user);
                    v.getContext().startActivity(intent);
                }
            });

        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            // Description and link are set only when present; the link container is made visible
            // when a link exists and is otherwise left as it was.
            if (publicGroup != null) {
                if (publicGroup.Description != null) {
                    vh.groupDescription.setText(publicGroup.Description);
                }
                if (publicGroup.Link != null) {
                    vh.groupLinkContainer.setVisibility(View.VISIBLE);
                    vh.groupLink.setText(publicGroup.Link);
                }
            }
        } else if (viewHolder instanceof UsersHeaderViewHolder) {
            ((UsersHeaderViewHolder) viewHolder).bind(chatUsers.size());
        }
    }


    /**
     * Every type other than the two header types, including the default 0, gets a user row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        if (viewType == HEADER_VIEW) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.online_user_list_header, viewGroup, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == USERS_HEADER_VIEW) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.online_users_list_title, viewGroup, false);
            holder = new UsersHeaderViewHolder((TextView) v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.online_user_list_item, viewGroup, false);
            holder = new UserViewHolder(v);
        }
        return holder;
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView;
        TextView userRoleView;
        TextView dateView;
        TextView profile_image_name;
        ImageView userProfilePic;
        View divider;
        /**
         * Shadows RecyclerView.ViewHolder.itemView with the userItemContainer child, so the row
         * click listener and resource lookups in onBindViewHolder use that inner view rather than
         * the row root.
         */
        View itemView;

        private UserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.userItemContainer);
            this.divider = itemView.findViewById(R.id.divider);
            userNameView = (TextView) itemView.findViewById(R.id.username);
            userRoleView = (TextView) itemView.findViewById(R.id.userRole);
            dateView = (TextView) itemView.findViewById(R.id.dateTxt);
            profile_image_name = (TextView) itemView.findViewById(R.id.profile_image_name);
            userProfilePic = (ImageView) itemView.findViewById(R.id.userProfilePic);
        }
    }

    private class UsersHeaderViewHolder extends RecyclerView.ViewHolder {

        private UsersHeaderViewHolder(TextView itemView) {
            super(itemView);
        }

        /**
         * Shows the user count only in UserConfig.DEBUG_MODE, formatted with Locale.US and passed
         * through Utils.persianNumbers; otherwise the usersList string resource is shown.
         * PublicGroupProfileDialog refreshes position 1 after each insert or removal so this count
         * stays current.
         */
        public void bind(int number) {
            if (UserConfig.DEBUG_MODE) {
                ((TextView) itemView).setText(Utils.persianNumbers(String.format(Locale.US, "لیست کاربران (%s نفر)", number)));
            } else
                ((TextView) itemView).setText(R.string.usersList);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView groupDescription;
        private TextView groupLink;
        private View groupLinkContainer;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            groupDescription = (TextView) itemView.findViewById(R.id.groupDescription);
            groupLink = (TextView) itemView.findViewById(R.id.groupLink);
            groupLinkContainer = itemView.findViewById(R.id.groupLinkContainer);
        }
    }
}

/*
 * Shows a dialog with a public group's icon and name above a list of its online users drawn by
 * OnlineUsersListAdapter. The users list is shared by reference with the adapter, so each change
 * is made in place on that list and followed by an adapter notify call offset by the two fixed
 * rows at the top. Background tasks refresh the group from AcademyService and fetch missing
 * profile pictures through UserService, and the lock is held while the list changes or the adapter
 * is replaced.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.service.AcademyService;
import com.talnebex.manmamanam.content.service.UserService;

import java.util.List;

class PublicGroupProfileDialog extends Dialog {
    private Context context;
    private PublicGroup peer;
    private OnlineUsersListAdapter onlineUsersListAdapter;
    private List<ChatUser> users = null;
    /**
     * Held around every change to users and every adapter swap, so callbacks and the notify
     * methods do not interleave their edits.
     */
    private final Object lock = new Object();
    private AcademyService academyService;
    private UserService userService;
    private MediaController mediaController;

    PublicGroupProfileDialog(Context context, PublicGroup peer, List<ChatUser> userList) {
        super(context, -1);
        // Must come before setContentView in init, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.peer = peer;
        this.users = userList;
        this.context = context;
        academyService = ApplicationContext.getInstance().getService(AcademyService.class);
        userService = ApplicationContext.getInstance().getService(UserService.class);
        mediaController = MediaController.getInstance();
        // init reads peer, users, context and the services, so it must run after they are
        // assigned.
        init();
    }

    private void init() {
        setContentView(R.layout.profile_public_group_layout);
        View dialogBackBtn = findViewById(R.id.backBtn);
        final TextView groupName = (TextView) findViewById(R.id.peer_name_txt);
        final ImageView groupProfilePic = (ImageView) findViewById(R.id.groupProfilePic);
        final RecyclerView groupUsersList = (RecyclerView) findViewById(R.id.groupUsers);

        // A bitmap already held in memory for the icon is passed to loadImage as its placeholder;
        // otherwise, and when the group has no icon, the samplepic_2 drawable is passed.
        if (peer.Icon != null) {
            Bitmap bitmap = mediaController.loadFromRam(peer.Icon);
            if (bitmap != null) {
                mediaController.loadImage(groupProfilePic, peer.Icon, null, bitmap, false);
            } else {
                mediaController.loadImage(groupProfilePic, peer.Icon, null, R.drawable.samplepic_2, false);
            }
        } else {
            mediaController.loadImage(groupProfilePic, null, null, R.drawable.samplepic_2, false);
        }
        groupName.setText(peer.Name);


        // The fetches started here report back through onlineUsersListAdapter, which is created
        // just below.
        if (users != null && !users.isEmpty()) {
            for (int i = 0; i < users.size(); i++) {
                getBasicProfileAndNotifyList(users.get(i));
            }
        }

        groupUsersList.setLayoutManager(new LinearLayoutManager(context));
        onlineUsersListAdapter = new OnlineUsersListAdapter(users, peer);
        groupUsersList.setAdapter(onlineUsersListAdapter);


        groupProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImageViewDialog(context, groupProfilePic).show();
            }
        });
        dialogBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Reload the group data and refresh the header
        new CAsyncTask<Void, Void, PublicGroup>() {
            @Override
            protected PublicGroup doInBackground(Void... params) {
                return academyService.getSingleGroupData(peer.Id);
            }

            @Override
            protected void onPostExecute(PublicGroup publicGroup) {
                super.onPostExecute(publicGroup);
                // A null result keeps the current group, adapter and name.
                if (publicGroup != null) {
                    peer = publicGroup;
                    // The adapter keeps the PublicGroup it was built with, so a new adapter is
                    // built on the same shared user list to redraw the header from the new group.
                    synchronized (lock) {
                        onlineUsersListAdapter = new OnlineUsersListAdapter(users, peer);
                        groupUsersList.setAdapter(onlineUsersListAdapter);
                    }
                    groupName.setText(peer.Name);
                }
            }
        }.execute();


    }


    /**
     * Runs only for a user whose picture has a media id other than -1 but no URL, the case where
     * the adapter falls back to initials. The local copy is used unless it is missing, has no
     * picture, or has a different media id, in which case the remote copy is fetched instead.
     */
    private void getBasicProfileAndNotifyList(final ChatUser chatUser) {
        if (chatUser.user.ProfilePic != null && chatUser.user.ProfilePic.MediaId != -1 && chatUser.user.ProfilePic.mediaUrl == null) {
            new CAsyncTask<Void, Void, User>() {
                @Override
                protected User doInBackground(Void... params) {
                    User loadedUser = userService.loadBasicUserFromLocal(chatUser.user.UserId);
                    if (loadedUser == null || loadedUser.ProfilePic == null || loadedUser.ProfilePic.MediaId != chatUser.user.ProfilePic.MediaId) {
                        loadedUser = userService.loadBasicUserFromRemote(chatUser.user.UserId);
                    }
                    return loadedUser;
                }

                @Override
                protected void onPostExecute(User newUser) {
                    synchronized (lock) {
                        if (newUser != null && newUser.ProfilePic != null) {
                            // The user is looked up again by UserId instead of keeping an old
                            // index, since inserts and removals may have moved or dropped it while
                            // the fetch ran; only the first match is updated, at adapter row i +
                            // 2, e.g. list index 0 is row 2.
                            for (int i = 0; i < users.size(); i++) {
                                ChatUser user = users.get(i);
                                if (chatUser.user.UserId == user.user.UserId) {
                                    Log.i("PublicGroupProfileDialog", "changing " + user.user);
                                    user.user.ProfilePic = newUser.ProfilePic;
                                    onlineUsersListAdapter.notifyItemChanged(i + 2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * indexOf finds the first equal entry, and when none matches nothing changes. Row 1 is
     * refreshed so the users title shows the new count, and list index 0 maps to removed row 2.
     */
    void notifyRemoved(ChatUser user) {
        if (users != null) {
            synchronized (lock) {
                int index = users.indexOf(user);
                if (index >= 0) {
                    Log.i("PublicGroupProfileDialog", "deleting " + user.user);
                    users.remove(index);
                    onlineUsersListAdapter.notifyItemChanged(1);
                    onlineUsersListAdapter.notifyItemRemoved(index + 2);
                }
            }
        }
    }

    /**
     * New users go to the top of the list, which is adapter row 2, and get their picture fetched
     * if it lacks a URL.
     */
    void notifyInsert(ChatUser user) {
        if (users != null) {
            synchronized (lock) {
                Log.i("PublicGroupProfileDialog", "adding " + user.user);
                users.add(0, user);
                onlineUsersListAdapter.notifyItemChanged(1);
                onlineUsersListAdapter.notifyItemInserted(2);
                getBasicProfileAndNotifyList(user);
            }
        }
    }

    /**
     * Clears and refills the existing list instead of replacing it, because the adapter holds the
     * same list object; a null users list makes this, like the other notify methods, do nothing.
     */
    void notifyListChanged(List<ChatUser> newUserList) {
        if (users != null) {
            synchronized (lock) {
                users.clear();
                users.addAll(newUserList);
                Log.i("PublicGroupProfileDialog", "changing list");
                for (int i = 0; i < users.size(); i++) {
                    getBasicProfileAndNotifyList(users.get(i));
                }
                onlineUsersListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each call to show starts the picture fetch again for every user and redraws the whole list.
     */
    @Override
    public void show() {
        super.show();
        if (users != null) {
            synchronized (lock) {
                for (int i = 0; i < users.size(); i++) {
                    getBasicProfileAndNotifyList(users.get(i));
                }
                onlineUsersListAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Runs the chat screen for a single public group on top of the generic ChatActivity.
 * prepareForCreate reads the group from the launching intent and builds its chat context, optional
 * member list and profile dialog. afterCreate restores the last stored service message, tints the
 * background and starts the timetable-driven input lock. Moderation requests arrive as the
 * CallbackCenter codes registered in registerObservers; each is confirmed in a dialog posted to
 * the application handler and then sent to chatService on a background CAsyncTask. Senders'
 * profile pictures go through a per-screen media cache, with a background user load that patches
 * matching incoming messages when the cache misses.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.logging.InAppLog;
import com.talnebex.manmamanam.content.android.module.chat.widgets.sheet.ChatAttachView;
import com.talnebex.manmamanam.content.android.widget.ConfirmAlertDialogBuilder;
import com.talnebex.manmamanam.content.android.widget.ConfirmAlertDialogWithInputBuilder;
import com.talnebex.manmamanam.content.android.widget.SendTextWatcher;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatServiceMessage;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.TimeTable;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicGroupsChatActivity extends ChatActivity<PublicGroupChatListAdapter> {
    /**
     * The group being viewed, read from the intent in prepareForCreate. Its AllowActions back
     * getAllowActions and are replaced when AllowActionsUpdated arrives.
     */
    private PublicGroup peer;
    /**
     * Members for the profile dialog, or null when the group does not allow viewing members, in
     * which case every membership update is skipped. The dialog receives this same list instance.
     */
    private List<ChatUser> userList;
    private PublicGroupProfileDialog groupProfileDialog;
    /**
     * The content kinds that may be sent. It starts from the group's options, is replaced on
     * AllowActionsUpdated, and is applied to the footer by sendingOptionsChanged.
     */
    private SendingOptions sendingOptions;
    /**
     * Built from the group id with type 2. It is passed to every kick call and its id suffixes the
     * stored service-message key.
     */
    private ChatContext currentChatContext;
    /**
     * The group id is appended to this prefix, so each group keeps its own last acknowledged
     * service message in preferences.
     */
    private static final String serviceMessagePrefix = "CONTEXT_LAST_SERVICE_MESSAGE_";
    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load, where zero means not yet requested. The matching
     * Loaded flags make sure each sound is requested only once.
     */
    private int soundLock;
    private int soundUnlock;
    private boolean soundLockLoaded;
    private boolean soundUnlockLoaded;
    /**
     * Toggled by onPause and onResume so that lock and unlock sounds are not played while the
     * screen is in the background.
     */
    private boolean isPaused = false;
    /**
     * Maps a media id to its Media for senders' profile pictures. It is filled by the chatService
     * lookup in preInsertPrepare and by the background user loads.
     */
    private LongSparseArray<Media> mediaIdMap = new LongSparseArray<>();
    /**
     * Profile loads in flight, keyed by sender user id, so that at most one load runs per sender.
     * Each task removes its own entry when it finishes.
     */
    private LongSparseArray<CAsyncTask> loadProfileTask = new LongSparseArray<>();

    /**
     * Handles the codes registered in registerObservers after the base class has seen every call.
     * Dialog and list work is posted to the application handler, so it runs there and not on the
     * caller's thread.
     */
    @Override
    public synchronized void callback(int code, Object... params) {
        super.callback(code, params);
        if (code == CallbackCenter.User_Kick) {
            // params[0] is the message being acted on, and params[1] says whether that message is
            // deleted together with the kick.
            final ChatMessage message = (ChatMessage) params[0];
            final boolean deleteMessage = (boolean) params[1];

            ChatContext context = message.context;
            // Only messages in this group's context are acted on; kick requests for other chats
            // are ignored.
            if (isInCurrentContext(context)) {
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ConfirmAlertDialogBuilder confirmAlertDialogBuilder = new ConfirmAlertDialogBuilder(PublicGroupsChatActivity.this, " اخراج از گروه", "آیا از اخراج " + message.sender.Nickname + " از گروه " + peer.Name + " و حذف این پیام اطمینان دارید؟");
                        final AlertDialog confirmAlertDialog = confirmAlertDialogBuilder.create();
                        confirmAlertDialog.show();
                        confirmAlertDialogBuilder.yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(PublicGroupsChatActivity.this, message.sender.Nickname + " از گروه اخراج شد.", Toast.LENGTH_SHORT).show();
                                // Kicking with deletion goes through kickUserByMessage so the
                                // message is sent along; otherwise only the user is kicked.
                                if (deleteMessage) {
                                    kickUserByMessage(message.sender, message);
                                } else {
                                    kickUser(message.sender);
                                }
                                confirmAlertDialog.dismiss();

                            }
                        });
                        confirmAlertDialogBuilder.noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmAlertDialog.cancel();
                            }
                        });
                    }
                });
            }
        } else if (code == CallbackCenter.User_Power_Kick) {
            final User user = (User) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The kick-from-all-groups dialog has a text field for the reason, which is
                    // required.
                    final ConfirmAlertDialogWithInputBuilder confirmAlertDialogBuilder = new ConfirmAlertDialogWithInputBuilder(PublicGroupsChatActivity.this, getString(R.string.kickFromAllGroups), "آیا از اخراج " + user.Nickname + " از همه گروه ها اطمینان دارید؟", "دلیل اخراج...");
                    final AlertDialog confirmAlertDialog = confirmAlertDialogBuilder.create();
                    confirmAlertDialog.show();
                    confirmAlertDialogBuilder.yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String kickReason = String.valueOf(confirmAlertDialogBuilder.reasonText.getText());
                            // An empty reason leaves the dialog open and shows a hint toast. Only
                            // a non-empty reason calls powerKickUser and dismisses the dialog.
                            if (kickReason.length() > 0) {
                                powerKickUser(user, kickReason);
                                Toast.makeText(PublicGroupsChatActivity.this, user.Nickname + " اخراج شد.", Toast.LENGTH_SHORT).show();
                                confirmAlertDialog.dismiss();
                            } else {
                                Toast.makeText(PublicGroupsChatActivity.this, "لطفا دلیل اخراج را بنویسید!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    confirmAlertDialogBuilder.noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmAlertDialog.cancel();
                        }
                    });
                }
            });
        } else if (code == CallbackCenter.User_Kick_From_User_List) {
            final User user = (User) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    final ConfirmAlertDialogBuilder confirmAlertDialogBuilder = new ConfirmAlertDialogBuilder(PublicGroupsChatActivity.this, " اخراج از گروه", "آیا از اخراج " + user.Nickname + " از این گروه اطمینان دارید؟");
                    final AlertDialog confirmAlertDialog = confirmAlertDialogBuilder.create();
                    confirmAlertDialog.show();
                    confirmAlertDialogBuilder.yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(PublicGroupsChatActivity.this, user.Nickname + " از گروه اخراج شد.", Toast.LENGTH_SHORT).show();
                            kickUser(user);
                            confirmAlertDialog.dismiss();

                        }
                    });
                    confirmAlertDialogBuilder.noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmAlertDialog.cancel();
                        }
                    });
                }
            });
        } else if (code == CallbackCenter.UsersList_Received) {
            // Member lists are ignored unless the group allows viewing members. userList is also
            // checked, because it stays null when that permission was off at creation.
            if (getAllowActions().viewGroupUsers) {
                final List<ChatUser> newUserList = (List<ChatUser>) params[0];
                if (userList != null) {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // While the profile dialog is showing, it is handed the new list to
                            // apply itself. Otherwise the shared list is refilled in place, so the
                            // dialog still holds the same instance.
                            if (groupProfileDialog != null && groupProfileDialog.isShowing()) {
                                groupProfileDialog.notifyListChanged(newUserList);
                            } else {
                                userList.clear();
                                userList.addAll(newUserList);
                            }
                        }
                    });
                }
            }
        } else if (code == CallbackCenter.AllowActionsUpdated) {
            // params[0] holds the new AllowActions and params[1] the new SendingOptions. The
            // footer is refreshed before the group's actions are swapped.
            AllowActions allowActions = (AllowActions) params[0];
            SendingOptions sendingOptions = (SendingOptions) params[1];
            this.sendingOptions = sendingOptions;
            sendingOptionsChanged();
            this.peer.AllowActions = allowActions;
        }
    }

    @Override
    public void onServiceMessageReceived(ChatServiceMessage serviceMessage) {
        // getLastChatServiceMessage always returns an object, so in practice this compares against
        // the stored message or the default text. The badge is shown only for a message that
        // differs from the last acknowledged one.
        ChatServiceMessage lastChatServiceMessage = getLastChatServiceMessage();
        if (lastChatServiceMessage == null || !lastChatServiceMessage.equals(serviceMessage)) {
            pinnedMessageBadge.setVisibility(View.VISIBLE);
            processServiceMessage(serviceMessage);
        }
    }

    @Override
    public void onUserKicked(ChatServiceMessage serviceMessage) {
        // Kick notices skip the comparison with the stored message and are always badged and
        // processed.
        pinnedMessageBadge.setVisibility(View.VISIBLE);
        processServiceMessage(serviceMessage);
    }

    @Override
    public void onRateMessageReceived(RateChatMessage rateMessage) {

    }

    @Override
    public void onUpdatePeerUserStatus(User sender, int status) {

    }

    @Override
    public void onUpdateGroupUsersStatus(final User sender, final int flag, final int onlineCount, final ChatUser chatUser) {

        // bit 1 of the flag: the user is present in the group
        if ((flag & 1) != 0) {

            if (userList != null) {
                if (getAllowActions().viewGroupUsers) {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Duplicates are detected with ChatUser equality. New members go to
                            // the top of the list, or to the dialog through notifyInsert while it
                            // is showing.
                            if (!userList.contains(chatUser)) {
                                if (groupProfileDialog != null && groupProfileDialog.isShowing()) {
                                    groupProfileDialog.notifyInsert(chatUser);
                                } else {
                                    userList.add(0, chatUser);
                                }
                            }
                        }
                    });
                }
            }
        } else if ((flag & 1) == 0) {
            if (userList != null) {
                if (getAllowActions().viewGroupUsers) {
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first entry whose user id matches the sender is removed.
                            // The break stops the loop right after remove(i), so it never walks
                            // the shifted list.
                            for (int i = 0; i < userList.size(); i++) {
                                ChatUser user = userList.get(i);
                                if (user.user.UserId == sender.UserId) {
                                    if (groupProfileDialog != null && groupProfileDialog.isShowing()) {
                                        groupProfileDialog.notifyRemoved(user);
                                    } else {
                                        userList.remove(i);
                                    }
                                    break;
                                }
                            }

                        }
                    });
                }
            }
        }
        // This runs for both flag values. With onlineCount 12, the Locale.US format gives ASCII
        // "12" plus the suffix, and Utils.persianNumbers then converts the digits.
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                priority3Status = Utils.persianNumbers(String.format(Locale.US, "%d نفر", onlineCount));
                updateStatus();

            }
        });
    }

    /**
     * A DANGER message gets a dialog whose button finishes the activity. Any other kind is
     * attached to the pinned button, and confirming it hides the badge and stores the message, so
     * an identical message later does not badge again.
     */
    protected void processServiceMessage(final ChatServiceMessage serviceMessage) {
        if (serviceMessage.kind == ChatServiceMessage.MessageKind.DANGER) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            // Listening is stopped before the closing dialog appears.
            stopListen();
            showServiceMessageDialog(serviceMessage.kind.title, serviceMessage.messageText, "تائید", false, onClickListener);
        } else {
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pinnedMessageBadge.setVisibility(View.GONE);
                    saveChatServiceMessage(serviceMessage);


                }
            };

            // Each call rewires the pinned button to the newest message, replacing the previous
            // listener.
            btnPinnedMessage.setVisibility(View.VISIBLE);
            btnPinnedMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServiceMessageDialog(serviceMessage.kind.title, serviceMessage.messageText, "تائید", true, onClickListener);
                }
            });
        }
    }

    /**
     * Delegates to the base implementation without adding anything.
     */
    protected void updateChatStatus(int status) {
        super.updateChatStatus(status);
    }

    @Override
    protected void preInsertPrepare(ChatMessage chatMessage) {
        super.preInsertPrepare(chatMessage);
        Media proPicMedia = mediaIdMap.get(chatMessage.sender.ProfilePic.getMediaId());
        if (proPicMedia != null) {
            chatMessage.sender.ProfilePic = proPicMedia;
        } else {
            if (chatMessage.sender.ProfilePic.getMediaId() != -1L) {
                Media media = chatService.getMediaById(chatMessage.sender.ProfilePic.getMediaId(), null);
                if (media != null) {
                    mediaIdMap.put(media.MediaId, media);
                    chatMessage.sender.ProfilePic = media;
                }

            }
        }
    }

    @Override
    protected void afterInsertPrepare(final ChatMessage currentMessage) {
        super.afterInsertPrepare(currentMessage);
        if (!UserConfig.DEBUG_MODE && currentMessage.sender.ProfilePic == null) {
            Log.w("PublicGroupChatActivity", "Message's profile picture should not be null");
            return;
        }
        Media proPicMedia = mediaIdMap.get(currentMessage.sender.ProfilePic.getMediaId());
        if (currentMessage.sender.ProfilePic.getMediaId() != -1L) {
            if (proPicMedia == null) {
                if (loadProfileTask.get(currentMessage.sender.UserId) == null) {
                    CAsyncTask<Long, Void, User> loadMediaTask = new CAsyncTask<Long, Void, User>() {

                        @Override
                        protected User doInBackground(Long... params) {
                            User user = userService.loadBasicUserFromLocal(params[0]);
                            // The local copy is used unless it is missing, has no picture, or its
                            // picture id differs from the message's non -1 id; in those cases the
                            // user is fetched remotely. For example, if the message names media 42
                            // and the local user has 40, the remote load runs.
                            if (user == null
                                    || user.ProfilePic == null
                                    || (currentMessage.sender.ProfilePic.MediaId != -1L && (user.ProfilePic.MediaId != currentMessage.sender.ProfilePic.MediaId))) {
                                user = userService.loadBasicUserFromRemote(params[0]);
                            }
                            return user;
                        }

                        @Override
                        protected void onPostExecute(User user) {
                            // Caches the picture, then walks the messages newest first. Every
                            // incoming message from that sender gets the picture, and the adapter
                            // is notified at that position.
                            if (user != null && user.ProfilePic != null) {
                                mediaIdMap.put(user.ProfilePic.MediaId, user.ProfilePic);
                                for (int i = chatMessages.size() - 1; i >= 0; i--) {
                                    ChatElement element = chatMessages.get(i);
                                    if (element instanceof ChatMessage) {
                                        ChatMessage msg = (ChatMessage) element;
                                        if (msg.sender.UserId == user.UserId &&
                                                msg.sendingType.equals(ChatMessage.SendingType.INCOMING)) {
                                            msg.sender.ProfilePic = user.ProfilePic;
                                            listAdapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                            // The entry is removed even when the load returned nothing, so a later
                            // message from the same sender can try again.
                            loadProfileTask.remove(currentMessage.sender.UserId);

                        }
                    };
                    // The task is registered before it executes, so messages inserted while it
                    // runs see a load already in flight and do not start another.
                    loadProfileTask.put(currentMessage.sender.UserId, loadMediaTask);
                    loadMediaTask.execute(currentMessage.sender.UserId);
                }
            } else {
                // Cache hit: the cached Media is applied to the message directly.
                currentMessage.sender.ProfilePic = proPicMedia;
            }
        }
    }

    @Override
    protected void prepareForCreate() {
        super.prepareForCreate();

        peer = (PublicGroup) this.getIntent().getExtras().getSerializable("PublicGroup_To_Chat");
        if (peer != null) {
            this.sendingOptions = peer.SendingOptions;
        } else {
            onBackPressed();
            return;
        }
        if (peer.AllowActions.viewGroupUsers)
            userList = new ArrayList<>();
        else userList = null;
        groupProfileDialog = new PublicGroupProfileDialog(this, peer, userList);

        currentChatContext = new ChatContext();
        currentChatContext.id = peer.Id;
        currentChatContext.type = 2;

    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        pinnedMessageBadge.setVisibility(View.GONE);
        btnPinnedMessage.setVisibility(View.VISIBLE);
        ChatServiceMessage serviceMessage = getLastChatServiceMessage();
        processServiceMessage(serviceMessage);

        peerNameTxt.setText(peer.Name);
        mediaController.loadImage(peerProfilePic, peer.Icon, ApplicationContext.getInstance().profilePicPlaceholder);

        priority4Status = "گروه عمومی";
        updateStatus();
        sendingOptionsChanged();
        // This runs before soundPool is created below. setInputState therefore plays no sound when
        // the screen first opens.
        updateInputState();

        // The pool is created once, with up to three streams. The load listener plays each sound
        // as soon as it loads with status 0, so the first lock or unlock is heard once its load
        // completes.
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                    if (status == 0) {
                        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            });
        }
        Drawable mDrawable;
        // getDrawable(int) on Context needs API 21. Older versions go through Resources.
        if (Build.VERSION.SDK_INT >= 21) {
            mDrawable = getDrawable(R.drawable.group_chat_background);
        } else {
            mDrawable = getResources().getDrawable(R.drawable.group_chat_background);
        }
        if (mDrawable != null) {
            // Tints the background with the shadow colour of the group's overlay, with black as
            // the fallback colour for Utils.parseHexColor.
            mDrawable.setColorFilter(new PorterDuffColorFilter(Utils.shadowColor(Utils.parseHexColor(peer.Overlay, Color.BLACK, "FF")), PorterDuff.Mode.SRC_ATOP));
        }
        // setBackground needs API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            this.chatListView.setBackgroundDrawable(mDrawable);
        } else {
            this.chatListView.setBackground(mDrawable);
        }

        // Tags in-app logs with the group's context type, name and id.
        InAppLog.setKey("gp_type", currentChatContext.type);
        InAppLog.setKey("gp_name", peer.Name);
        InAppLog.setKey("gp_id", peer.Id);
    }

    /**
     * Unlocks input (state 2) while the timetable is open at the NTP time and locks it (state 1)
     * otherwise. It then reschedules itself for the next change, capped at one day. A change in 3
     * hours reruns in 3 hours; one in 3 days reruns after 1 day and recomputes. A negative
     * nextChange schedules nothing.
     */
    protected void updateInputState() {
        TimeTable timeTable = peer.TimeTable;
        long currentTime = ApplicationContext.getInstance().getNTPTime();
        if (timeTable.isOpen(timeTable, currentTime)) {
            setInputState(2);
        } else {
            setInputState(1);
        }

        if (timeTable != null) {
            // Removing any pending run first keeps at most one scheduled recheck.
            ApplicationContext.applicationHandler.removeCallbacks(updateInputStateRunnable);
            long nextChange = timeTable.nextChange(currentTime);
            if (nextChange >= 0) {
                if (nextChange < DateUtils.DAY_IN_MILLIS) {
                    ApplicationContext.applicationHandler.postDelayed(updateInputStateRunnable, nextChange);
                } else {
                    ApplicationContext.applicationHandler.postDelayed(updateInputStateRunnable, DateUtils.DAY_IN_MILLIS);
                }
            }
        }
    }

    @Override
    protected void initFooter() {
        super.initFooter();

        mutedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstructorTimeTableDialog.show(PublicGroupsChatActivity.this, peer);
            }
        });
    }

    /**
     * Held in a field so that the same instance can be removed in updateInputState and in
     * onDestroy.
     */
    private final Runnable updateInputStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateInputState();
        }
    };


    @Override
    protected void setInputState(int inputState) {
        super.setInputState(inputState);
        if (soundPool != null && !isPaused) {
            switch (inputState) {
                case 1:
                    if (soundLock == 0 && !soundLockLoaded) {
                        soundLockLoaded = true;
                        // load returns a non-zero id straight away. The play call below may
                        // therefore come before loading finishes, while the load listener in
                        // afterCreate plays the sound once it is ready.
                        soundLock = soundPool.load(ApplicationContext.getInstance(), com.talnebex.manmamanam.content.android.R.raw.lock, 1);
                    }
                    if (soundLock != 0) {
                        soundPool.play(soundLock, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                    break;
                case 2:
                    if (soundUnlock == 0 && !soundUnlockLoaded) {
                        soundUnlockLoaded = true;
                        soundUnlock = soundPool.load(ApplicationContext.getInstance(), com.talnebex.manmamanam.content.android.R.raw.unlock, 1);
                    }
                    if (soundUnlock != 0) {
                        soundPool.play(soundUnlock, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    synchronized protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * If voice is allowed and the text box is empty, the recorder replaces the send button; if
     * voice is not allowed, the send button is always shown. Disallowed text shows the inactive
     * icon with the button disabled, and allowed text with content shows the active icon. The
     * attach sheet is rebuilt last so it reflects the current options.
     */
    void sendingOptionsChanged() {
        if (sendingOptions.voice) {
            if (chatTxt.length() == 0) {
                chatSendBtn.setVisibility(View.INVISIBLE);
                recordVoiceView.setVisibility(View.VISIBLE);
            }
        } else {
            chatSendBtn.setVisibility(View.VISIBLE);
            recordVoiceView.setVisibility(View.INVISIBLE);
        }
        if (!sendingOptions.text) {
            chatSendBtn.setImageResource(R.drawable.ic_chat_send);
            chatSendBtn.setEnabled(false);
        } else {
            if (chatTxt.length() != 0) {
                chatSendBtn.setImageResource(R.drawable.ic_chat_send_active);
                chatSendBtn.setEnabled(true);
            }
        }
        if (!sendingOptions.image) {
            attachBtn.setVisibility(View.GONE);
        } else {
            attachBtn.setVisibility(View.VISIBLE);
        }
        createChatAttachView();
    }

    @Override
    protected SendTextWatcher createSendTextWatcherForVoiceIcon() {
        return new SendTextWatcher(chatSendBtn, chatTxt) {
            @Override
            protected void onNotEmpty() {
                if (sendingOptions.text) {
                    super.onNotEmpty();
                    if (!recordVoiceView.isRecording && chatSendBtn.getVisibility() != View.VISIBLE) {
                        chatSendBtn.setVisibility(View.VISIBLE);
                        recordVoiceView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            protected void onEmpty() {
                super.onEmpty();
                if (chatSendBtn.getVisibility() == View.VISIBLE && sendingOptions.voice) {
                    chatSendBtn.setVisibility(View.INVISIBLE);
                    recordVoiceView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    protected ChatAttachView newChatAttachView() {
        return new ChatAttachView(this, sendingOptions);
    }

    @Override
    protected void processSelectedAttach(String selectedItem) {
        if (selectedItem.equals(getString(R.string.ChatCamera)) && sendingOptions.image) {
            sendImageFromCamera();
        } else if (selectedItem.equals(getString(R.string.ChatGallery)) && sendingOptions.image) {
            sendImageFromGallery();
        } else if (selectedItem.equals(getString(R.string.ChatVideo)) && sendingOptions.video) {
            sendVideoFromGallery();
        } else if (selectedItem.equals(getString(R.string.ChatCamcorder)) && sendingOptions.video) {
            sendVideoFromCamera();
        } else if (selectedItem.equals(getString(R.string.AttachAudio)) && sendingOptions.audio) {
            sendAudioFile();
        } else if (selectedItem.equals(getString(R.string.ChatDocument)) && sendingOptions.file) {
            sendDocument();
        } else if (selectedItem.equals(getString(R.string.AttachContact)) && sendingOptions.contact) {
            sendContact();
        } else if (selectedItem.equals(getString(R.string.ChatLocation)) && sendingOptions.location) {
            sendLocation();
        }
    }

    /**
     * Stored as kind and text joined by '|', for example INFO and "hello" become "INFO|hello". The
     * key is the prefix plus the group id.
     */
    private void saveChatServiceMessage(ChatServiceMessage serviceMessage) {
        ApplicationContext.getInstance().saveInPreferences(serviceMessagePrefix + currentChatContext.id, serviceMessage.kind + "|" + serviceMessage.messageText, false);
    }

    /**
     * The part before the first '|' is parsed as the kind name, and the rest, which may contain
     * further '|', is the text. A missing key, a missing separator (substring then throws) or an
     * unknown kind all fall back to a default INFO message. The context is always set to the
     * current one.
     */
    private ChatServiceMessage getLastChatServiceMessage() {
        ChatServiceMessage lastMessage = null;
        String string = ApplicationContext.getInstance().getFromPreferences(serviceMessagePrefix + currentChatContext.id, null, false);
        if (string != null) {
            try {
                int i = string.indexOf('|');
                ChatServiceMessage.MessageKind kind = ChatServiceMessage.MessageKind.valueOf(string.substring(0, i));
                String messageText = string.substring(i + 1);

                lastMessage = new ChatServiceMessage();
                lastMessage.kind = kind;
                lastMessage.messageText = messageText;
                lastMessage.context = currentChatContext;
            } catch (Exception e) {
            }
        }
        if (lastMessage == null) {
            lastMessage = new ChatServiceMessage();
            lastMessage.context = currentChatContext;
            lastMessage.kind = ChatServiceMessage.MessageKind.INFO;
            lastMessage.messageText = "پیامی یافت نشد.";
        }
        return lastMessage;
    }

    @Override
    protected void initMessages() {
        super.initMessages();
    }

    /**
     * Called from onDestroy; it does nothing in this class.
     */
    protected void unsubscribe() {
    }

    /**
     * Sends the kick from a background task. Nothing is done with the outcome, and the confirming
     * toast has already been shown.
     */
    protected void kickUser(final User user) {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.kickUser(getCurrentChatContext(), user);
                return null;
            }
        }.execute();
    }

    /**
     * Sends the reason given in the dialog together with the kick from all groups, on a background
     * task.
     */
    protected void powerKickUser(final User user, final String kickReason) {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.powerKickUser(getCurrentChatContext(), user, kickReason);
                return null;
            }
        }.execute();
    }

    /**
     * Passes the message along with the user, so the service handles the message that prompted the
     * kick.
     */
    protected void kickUserByMessage(final User user, final ChatMessage message) {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                chatService.kickUserByMessage(getCurrentChatContext(), user, message);
                return null;
            }
        }.execute();
    }

    @Override
    protected void showProfile() {
        groupProfileDialog.show();
    }

    @Override
    protected PublicGroupChatListAdapter createChatListAdapter() {
        return new PublicGroupChatListAdapter(chatMessages, this, getAllowActions());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_public_group_chat);
    }

    @Override
    protected void registerObservers() {
        super.registerObservers();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.User_Kick, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.User_Power_Kick, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.User_Kick_From_User_List, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.UsersList_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.AllowActionsUpdated, this);
    }

    @Override
    public void onDestroy() {
        unsubscribe();
        ApplicationContext.applicationHandler.removeCallbacks(updateInputStateRunnable);
        super.onDestroy();
    }

    @Override
    protected ChatContext getCurrentChatContext() {
        return currentChatContext;
    }

    @Override
    protected AllowActions getAllowActions() {
        return peer.AllowActions;
    }
}

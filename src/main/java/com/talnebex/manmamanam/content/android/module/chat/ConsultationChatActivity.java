/*
 * Runs a one-to-one consultation chat screen on top of ChatActivity. It reads a PublicGroup peer
 * from the launching intent and builds a ChatContext from that peer's id. The peer's
 * SendingOptions, AllowActions and TimeTable decide which inputs, attachments and menu actions
 * appear. Events from the base class (message lists, new messages, seen receipts, peer status
 * bits, rate requests, consultation stop) update message statuses and the header status text. Peer
 * activity is kept alive by a one-second timer that expires five seconds after the last status.
 * Typing, recording and file-sending state and seen receipts go to chatService and userService in
 * background CAsyncTasks, and each TimeTable-driven lock or unlock plays a sound while the screen
 * is not paused.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.RecordStatusDrawable;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SendRateDialog;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SendingFileExDrawable;
import com.talnebex.manmamanam.content.android.module.chat.widgets.TypingDotsDrawable;
import com.talnebex.manmamanam.content.android.module.chat.widgets.sheet.ChatAttachView;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.widget.ConfirmAlertDialogBuilder;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.TimeTable;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConsultationChatActivity extends ChatActivity<SingleChatListAdapter> {

    /**
     * Set by onPause and cleared by onResume; setInputState plays no lock or unlock sound while it
     * is true.
     */
    private boolean isPaused = false;
    /**
     * Filled in prepareForCreate, so every method that reads peer, sendingOptions or
     * currentChatContext must run after it.
     */
    private PublicGroup peer;
    /**
     * Only showRateDialog assigns this field and it is never cleared, so once one rate dialog has
     * been built, every later rate message is ignored for the life of this activity.
     */
    private SendRateDialog.SendRateDialogListener sendRateDialogListener = null;
    /**
     * Time of the last non-zero peer status, or 0 when no activity is shown. updatePeerState
     * clears the indicator when it is 0, and onUpdateGroupUsersStatus does not overwrite the
     * status text while it is non-zero.
     */
    private long peerStateTime = 0;
    private View btnMore;
    /**
     * Set once by onConsultationStopped; initMoreMenu then drops the stop entry.
     */
    private boolean isStoppedConsultation = false;
    private SendingOptions sendingOptions;
    private ChatContext currentChatContext;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        // Removes the pending timetable re-check so the handler does not call updateInputState on
        // a destroyed activity.
        ApplicationContext.applicationHandler.removeCallbacks(updateInputStateRunnable);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Observers of refreshBundle are told after the activity finishes, whichever way it
        // closes.
        CallbackCenter.getInstance().notifyObservers(CallbackCenter.refreshBundle);
    }

    @Override
    public void onMessageListReceived(List<ChatMessage> chatMessageList) {
        super.onMessageListReceived(chatMessageList);
        // Send seen for the last incoming message if it is still unseen
        for (int i = chatMessageList.size() - 1; i >= 0; i--) {
            ChatMessage chatMessage = chatMessageList.get(i);
            if (chatMessage.sendingType.equals(ChatMessage.SendingType.OUTGOING))
                continue;

            if (chatMessage.messageStatus.equals(ChatMessage.Status.SENT)) {
                sendSeenMessage(chatMessage);
            }
            break;
        }
    }

    @Override
    public void onRateMessageReceived(final RateChatMessage rateMessage) {
        showRateDialog(rateMessage);
    }

    private void showRateDialog(final RateChatMessage rateMessage) {
        // Returns early when a rating already exists (non-zero), when the rater is not the
        // logged-in user, or when a dialog was already built for this activity.
        if (rateMessage.rate != 0 || rateMessage.rater.UserId != UserConfig.currentUserSession.getUser().UserId || sendRateDialogListener != null)
            return;

        sendRateDialogListener = new SendRateDialog.SendRateDialogListener() {
            @Override
            public void sendRate(int rate, String text) {
                // Both callbacks mutate the same RateChatMessage and publish it on
                // RateChatMessage_toSend; a cancel is published too, with rate 0 and null text.
                rateMessage.rate = rate;
                rateMessage.messageText = text;
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateChatMessage_toSend, rateMessage);
            }

            @Override
            public void cancelRate() {
                rateMessage.rate = 0;
                rateMessage.messageText = null;
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateChatMessage_toSend, rateMessage);
            }
        };
        final SendRateDialog dialog = new SendRateDialog(this, sendRateDialogListener);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

            layoutParams.copyFrom(window.getAttributes());
            // The dialog width is the full screen width minus twice the _32sdp dimension. For
            // example, a 1080 px screen with a 64 px dimension gives 952 px; the height wraps the
            // content.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int dialogWindowWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen._32sdp) * 2;
            layoutParams.width = dialogWindowWidth;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            // ADJUST_NOTHING keeps the window from being resized or moved when the keyboard opens
            // for the rating text.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    protected void setStatusText(int onlineCount, boolean action, Object[] args) {
        // When onlineCount is 11, the base status logic is bypassed. If sooskiState is false, a
        // fixed waiting text is shown; if it is true, nothing changes. Every other count goes to
        // the base implementation.
        if (onlineCount == 11) {
            if (!sooskiState)
                setChatStatusMessage("در انتظار اجازه مشاوره", action);
        } else {
            super.setStatusText(onlineCount, action, args);
        }
    }


    @Override
    public void onMessageSeen(User sender, long sentTime, int random) {
        // Scans outgoing messages from newest to oldest. Before a match, it only looks for an
        // unseen message with the same sentTime, sender id and random, and marks it SEEN. After
        // that, each older outgoing message is marked SEEN until one already SEEN is reached. For
        // example, with outgoing SENT messages at indices 3, 5 and 7 and a match at 5, both 5 and
        // 3 become SEEN, 7 is untouched, and the range 3..5 (count 3) is refreshed, including any
        // incoming item between them.
        ChatMessage firstChatMessage = null;
        ChatMessage lastChatMessage = null;
        List<ChatMessage> messages = chatMessages.getChatMessages();
        boolean found = false;
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage chatMessage = messages.get(i);
            if (chatMessage.sendingType == ChatMessage.SendingType.OUTGOING) {
                if (found) {
                    if (ChatMessage.Status.SEEN == chatMessage.messageStatus)
                        break;
                    chatMessage.messageStatus = ChatMessage.Status.SEEN;
                    firstChatMessage = chatMessage;
                } else {
                    if (ChatMessage.Status.SEEN != chatMessage.messageStatus && chatMessage.sentTime == sentTime && chatMessage.sender.UserId == sender.UserId && chatMessage.random == random) {
                        found = true;
                        lastChatMessage = chatMessage;
                        chatMessage.messageStatus = ChatMessage.Status.SEEN;
                    }
                }
            }
        }
        // With no match, nothing is marked and no refresh happens. With no older unseen outgoing
        // message, only the matched row is refreshed.
        if (found) {
            if (firstChatMessage == null) {
                listAdapter.notifyItemChanged(chatMessages.indexOf(lastChatMessage));
            } else {
                int firstIndex = chatMessages.indexOf(firstChatMessage);
                int lastIndex = chatMessages.indexOf(lastChatMessage);
                listAdapter.notifyItemRangeChanged(firstIndex, lastIndex - firstIndex + 1);
            }
        }
    }

    @Override
    public void onUpdatePeerUserStatus(User sender, int status) {
        // Status bit flags: typing, recording, photo, file, audio, video
        if ((status & 1) != 0) {
            updateState(1);
        } else {
            if ((status & 2) != 0) {
                updateState(2);
            } else if ((status & 4) != 0) {
                updateState(3);
            } else if ((status & 8) != 0) {
                updateState(4);
            } else if ((status & 0x10) != 0) {
                updateState(5);
            } else if ((status & 0x20) != 0) {
                updateState(6);
            }
        }
    }

    @Override
    public void onUpdateGroupUsersStatus(User sender, int status, final int onlineCount, ChatUser chatUser) {
        // Posted to the main handler because it changes the status fields and view. It is skipped
        // while a peer activity is shown, so "typing" and similar texts are not replaced. A count
        // of 2 or more shows online; 0 or 1 shows the offline text.
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (peerStateTime != 0) return;
                if (onlineCount > 1)
                    priority3Status = getString(R.string.online);
                else
                    priority3Status = "آفلاین";
                updateStatus();
            }
        });
    }

    @Override
    public void onConsultationStopped() {
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                // Input state 1 locks the input and plays the lock sound; the menu is rebuilt
                // after the flag is set, so the stop entry disappears.
                setInputState(1);
                isStoppedConsultation = true;
                initMoreMenu();
            }
        });
    }

    /**
     * Replaced with a new instance for every non-zero status, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    private Timer userStateTimer = new Timer();
    /**
     * Read by the timer task, so each tick shows the most recent status type rather than the one
     * it was started with.
     */
    private int lastPeerStatusType = 0;

    /**
     * Restarts a 1-second polling timer that reposts the current peer state to the UI thread until
     * 5000 ms pass without a new non-zero status; status 0 cancels the timer and clears
     * peerStateTime, and updatePeerState then clears the indicator.
     */
    private synchronized void updateState(final int status) {
        lastPeerStatusType = status;
        updatePeerState(status);

        // Cancels the previous polling task before any new one starts, so at most one timer posts
        // updates.
        userStateTimer.cancel();
        userStateTimer.purge();
        if (status != 0) {
            peerStateTime = System.currentTimeMillis();
            userStateTimer = new Timer();
            userStateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread right away and then about every second. For
                    // example, a status at t=0 gives ticks at 0, 1000, … 5000 ms. At the 5000 ms
                    // tick, peerStateTime becomes 0 and the posted update clears the indicator
                    // before the task cancels itself. A new status restarts the count from zero.
                    long time = System.currentTimeMillis();
                    boolean timeout = false;
                    if (time - peerStateTime >= 5000) {
                        peerStateTime = 0;
                        timeout = true;
                    }
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePeerState(lastPeerStatusType);
                        }
                    });
                    if (timeout) this.cancel();
                }
            }, 0, 1000);
        } else {
            // Status 0 stops polling at once; because peerStateTime was still non-zero when
            // updatePeerState ran above, the type 0 argument is what cleared the indicator.
            peerStateTime = 0;
        }
    }

    @Override
    protected void prepareForCreate() {
        super.prepareForCreate();
        // The launching intent must carry a serializable PublicGroup under User_To_Chat, or this
        // cast and the dereferences that follow fail.
        peer = (PublicGroup) getIntent().getExtras().getSerializable("User_To_Chat");
        sendingOptions = peer.SendingOptions;

        // Every chatService call in this class passes this one context object, built from the peer
        // id with type 2.
        currentChatContext = new ChatContext();
        currentChatContext.id = peer.Id;
        currentChatContext.type = 2;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        // Attached before sendingOptionsChanged so edits report typing to the peer.
        chatTxt.addTextChangedListener(watcher2);
        // Sets up the send, voice and attach controls and starts the timetable check, which needs
        // peer from prepareForCreate.
        sendingOptionsChanged();

        if (soundPool == null) {
            // The pool holds up to 3 streams on the system stream. SoundPool.load is asynchronous,
            // so the first lock or unlock sound may not be ready when setInputState calls play.
            // This listener plays each sample as soon as it loads successfully (status 0).
            soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            });
        }
        // Fixed header text stored in the lowest status slot.
        priority4Status = "مشاوره خصوصی";

        Drawable mDrawable = ActivityCompat.getDrawable(this, R.drawable.group_chat_background);
        // The background is tinted with a shadow of the peer's Overlay hex color, falling back to
        // black. SRC_ATOP keeps the drawable's own transparency.
        mDrawable.setColorFilter(Utils.shadowColor(Utils.parseHexColor(peer.Overlay, Color.BLACK, "FF")), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < 16) {
            chatListView.setBackgroundDrawable(mDrawable);
        } else {
            chatListView.setBackground(mDrawable);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // Must be assigned before initMoreMenu, which reads btnMore without a null check.
        btnMore = findViewById(R.id.btnMore);
        mediaController.loadImage(peerProfilePic, peer.Icon, ApplicationContext.getInstance().profilePicPlaceholder);
        peerNameTxt.setText(peer.Name);
        peerStatusTxt.setVisibility(View.VISIBLE);
        peerStatusTxt.setText(R.string.online);

        initMoreMenu();
    }

    public void initMoreMenu() {
        // Builds the menu entries on each call and replaces the click listener, so a rebuild after
        // a stop hides the button. The only entry (group 0, item 0) appears when stopConsultation
        // is allowed and the consultation is not yet stopped.
        final List<ActionMenu> actionMenus = new ArrayList<>();
        if (getAllowActions().stopConsultation && !isStoppedConsultation)
            actionMenus.add(new ActionMenu(0, 0, actionMenus.size(), "پایان مشاوره"));

        if (actionMenus.isEmpty())
            btnMore.setVisibility(View.GONE);
        else btnMore.setVisibility(View.VISIBLE);

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenus.isEmpty())
                    return;
                PopupMenu popupMenu = new PopupMenu(ConsultationChatActivity.this, btnMore);
                for (ActionMenu actionMenu : actionMenus)
                    popupMenu.getMenu().add(actionMenu.groupId, actionMenu.itemId, actionMenu.order, actionMenu.title);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Group 0, item 0 is the stop entry. "Yes" sends stopConsultation off the
                        // UI thread and closes the dialog. The input lock and menu change happen
                        // only when onConsultationStopped is later called.
                        if (menuItem.getGroupId() == 0 && menuItem.getItemId() == 0) {
                            final ConfirmAlertDialogBuilder confirmAlertDialogBuilder = new ConfirmAlertDialogBuilder(ConsultationChatActivity.this, " بستن مشاوره", "آیا از بستن این مشاوره مطمئن هستید؟");
                            final AlertDialog confirmAlertDialog = confirmAlertDialogBuilder.create();
                            confirmAlertDialogBuilder.yesBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new CAsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            chatService.stopConsultation(getCurrentChatContext());
                                            return null;
                                        }
                                    }.execute();
                                    confirmAlertDialog.dismiss();
                                }
                            });
                            confirmAlertDialogBuilder.noBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel rather than dismiss, so a cancel listener on the
                                    // dialog would also run.
                                    confirmAlertDialog.cancel();
                                }
                            });
                            confirmAlertDialog.show();
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Holds the arguments for Menu.add, so the entries can be built before the popup exists.
     */
    protected static class ActionMenu {
        public int groupId;
        public int itemId;
        public int order;
        public CharSequence title;

        public ActionMenu(int groupId, int itemId, int order, CharSequence title) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.order = order;
            this.title = title;
        }
    }

    @Override
    protected void subscribe() {
        super.subscribe();
    }

    @Override
    protected void newMessageReceived(ChatMessage chatMessage) {
        super.newMessageReceived(chatMessage);
        // A newly received message clears any typing or sending indicator and stops its timer.
        updateState(0); // Clear the peer's activity state
        // A seen receipt is sent for every message passed here, without checking its current
        // status.
        sendSeenMessage(chatMessage);

    }

    protected void sendSeenMessage(final ChatMessage chatMessage) {
        // The network call runs in the background; the message travels as the task parameter.
        new CAsyncTask<ChatMessage, Void, Void>() {
            @Override
            protected Void doInBackground(ChatMessage... params) {
                chatService.sendSeenMessage(getCurrentChatContext(), params[0]);
                return null;
            }
        }.execute(chatMessage);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_consultation_chat);
    }

    @Override
    protected SingleChatListAdapter createChatListAdapter() {
        // The adapter gets a fixed AllowActions built from 15, not the peer's AllowActions that
        // the menu uses.
        AllowActions allowActions = AllowActions.from(15);
        return new SingleChatListAdapter(chatMessages, this, allowActions);
    }

    @Override
    protected ChatContext getCurrentChatContext() {
        return currentChatContext;
    }

    @Override
    protected AllowActions getAllowActions() {
        return peer.AllowActions;
    }

    @Override
    protected boolean isInCurrentContext(ChatContext chatContext) {
        boolean isInCurrentGroup = super.isInCurrentContext(chatContext);
        // Also accepts a context whose id equals the logged-in user's id, so messages addressed to
        // the user's own id appear here.
        boolean isSentByMe = chatContext.id == UserConfig.currentUserSession.getUser().UserId;
        return isInCurrentGroup || isSentByMe;
    }

    @Override
    public void onMessageSent(ChatMessage chatMessage) {
        super.onMessageSent(chatMessage);
        // After each send, the user's own status toward this peer is reset in the background,
        // using the same peer.Id key that setStatus uses.
        new CAsyncTask<Long, Void, Void>() {
            @Override
            protected Void doInBackground(Long... params) {
                userService.resetStatus(params[0]);
                return null;
            }
        }.execute(peer.Id);
    }

    /**
     * Called from the UI thread by posted runnables and directly from updateState, and
     * synchronized with it. It clears everything when peerStateTime is 0 or type is 0. Type 1
     * shows typing dots, type 2 the recording drawable, and types 3 to 6 the file-sending drawable
     * with their own texts. Any other type leaves the previous text and drawables in place.
     * updateStatus is called in every case.
     */
    protected synchronized void updatePeerState(int type) {
        String typeText = "";
        if (peerStateTime == 0 || type == 0) {
            priority2Status = null;
            // Clears the drawable and stops all three animations, so none keeps running off
            // screen.
            peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            typingDotsDrawable.stop();
            recordStatusDrawable.stop();
            sendingFileExDrawable.stop();
        } else {
            switch (type) {
                case 1:
                    typeText += " در حال تایپ";
                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(typingDotsDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.start();
                    recordStatusDrawable.stop();
                    sendingFileExDrawable.stop();
                    priority2Status = typeText;
                    break;
                case 2:
                    typeText += " در حال ضبط صدا";

                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(recordStatusDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.stop();
                    recordStatusDrawable.start();
                    sendingFileExDrawable.stop();
                    priority2Status = typeText;
                    break;
                case 3:
                    typeText += " در حال ارسال عکس";

                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(sendingFileExDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.stop();
                    recordStatusDrawable.stop();
                    sendingFileExDrawable.start();
                    priority2Status = typeText;
                    break;
                case 4:
                    typeText += " در حال ارسال فایل";

                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(sendingFileExDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.stop();
                    recordStatusDrawable.stop();
                    sendingFileExDrawable.start();
                    priority2Status = typeText;
                    break;
                case 5:
                    typeText += " در حال ارسال فایل صوتی";

                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(sendingFileExDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.stop();
                    recordStatusDrawable.stop();
                    sendingFileExDrawable.start();
                    priority2Status = typeText;
                    break;
                case 6:
                    typeText += " در حال ارسال ویدئو";

                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(sendingFileExDrawable, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                    typingDotsDrawable.stop();
                    recordStatusDrawable.stop();
                    sendingFileExDrawable.start();
                    priority2Status = typeText;
                    break;
            }
        }
        updateStatus();
    }


    /**
     * Posts to the UI thread so it can be called from any thread. Errors from starting the
     * animation are logged and not rethrown. Turning it off also removes the drawable padding.
     */
    private void setTypingAnimation(final boolean typing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typing) {
                    try {
                        peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(typingDotsDrawable, null, null, null);
                        peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                        typingDotsDrawable.start();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(0);
                    typingDotsDrawable.stop();
                }
            }
        });
    }

    private final TextWatcher watcher2 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Only edits that leave text report typing. Each such edit starts its own background
            // setStatus call, and clearing the field sends nothing.
            if (s.length() > 0) updateTypingStateTask();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    @Override
    protected ChatAttachView newChatAttachView() {
        // The attach sheet gets the same options that processSelectedAttach checks.
        return new ChatAttachView(this, sendingOptions);
    }

    @Override
    protected void processSelectedAttach(String tag) {
        // Each tag runs only when its matching option is enabled. An unknown tag, or one whose
        // option is off, does nothing.
        if (tag.equals(getString(R.string.ChatCamera)) && sendingOptions.image) {
            sendImageFromCamera();
        } else if (tag.equals(getString(R.string.ChatGallery)) && sendingOptions.image) {
            sendImageFromGallery();
        } else if (tag.equals(getString(R.string.ChatVideo)) && sendingOptions.video) {
            sendVideoFromGallery();
        } else if (tag.equals(getString(R.string.ChatCamcorder)) && sendingOptions.video) {
            sendVideoFromCamera();
        } else if (tag.equals(getString(R.string.AttachAudio)) && sendingOptions.audio) {
            sendAudioFile();
        } else if (tag.equals(getString(R.string.ChatDocument)) && sendingOptions.file) {
            sendDocument();
        } else if (tag.equals(getString(R.string.AttachContact)) && sendingOptions.contact) {
            sendContact();
        } else if (tag.equals(getString(R.string.ChatLocation)) && sendingOptions.location) {
            sendLocation();
        }
    }

    void sendingOptionsChanged() {
        // Voice disabled always shows the send button. With voice enabled, the controls switch
        // only when the text field is empty; otherwise their visibility is left as it is.
        if (!sendingOptions.voice) {
            chatSendBtn.setVisibility(View.VISIBLE);
            recordVoiceView.setVisibility(View.INVISIBLE);
        } else if (chatTxt.length() == 0) {
            chatSendBtn.setVisibility(View.INVISIBLE);
            recordVoiceView.setVisibility(View.VISIBLE);
        }
        // Applies the timetable lock before the send button state below is set.
        updateInputState();
        // Text disabled forces the inactive icon and disables sending. Text enabled with an empty
        // field leaves the button as it is.
        if (!sendingOptions.text) {
            chatSendBtn.setImageResource(R.drawable.ic_chat_send);
            chatSendBtn.setEnabled(false);
        } else if (chatTxt.length() != 0) {
            chatSendBtn.setImageResource(R.drawable.ic_chat_send_active);
            chatSendBtn.setEnabled(true);
        }
        // The attach button follows the image option alone, whatever the other sending options
        // are.
        if (!sendingOptions.image) {
            attachBtn.setVisibility(View.GONE);
        } else {
            attachBtn.setVisibility(View.VISIBLE);
        }
        // Rebuilds the attach sheet so it reflects the current options.
        createChatAttachView();
    }

    protected void updateInputState() {
        TimeTable timeTable = peer.TimeTable;
        // Uses NTP time rather than the device clock. Open gives input state 2 (unlock) and closed
        // gives 1 (lock), and each call plays the matching sound.
        long time = ApplicationContext.getInstance().getNTPTime();
        boolean isOpen = TimeTable.isOpen(timeTable, time);
        if (isOpen) {
            setInputState(2);
        } else {
            setInputState(1);
        }

        if (timeTable != null) {
            // Any pending re-check is removed first, so only one is ever queued.
            ApplicationContext.applicationHandler.removeCallbacks(updateInputStateRunnable);
            // For example, a change in 3 hours is re-checked after 3 hours, while one in 30 hours
            // is re-checked after 24 hours and then rescheduled.
            long t = timeTable.nextChange(time);
            if (t >= 0) {
                // Waits are capped at one day; a negative nextChange schedules
                // nothing.
                if (t < Constants.DAY_MILLIS) {
                    ApplicationContext.applicationHandler.postDelayed(updateInputStateRunnable, t);
                } else {
                    ApplicationContext.applicationHandler.postDelayed(updateInputStateRunnable, Constants.DAY_MILLIS);
                }
            }
        }
    }

    /**
     * Re-entering updateInputState from the handler makes the check repeat itself; onDestroy
     * removes it.
     */
    private final Runnable updateInputStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateInputState();
        }
    };

    @Override
    protected void initFooter() {
        super.initFooter();
        // Fixed text shown on the muted button while input is locked.
        mutedBtnTxt.setText("مشاوره بسته است");
        mutedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAllowActions().stopConsultation) {

                }
            }
        });
    }

    @Override
    protected void updateRecordingVoiceStateTask() {
        // While isRecordingVoice is true, the recording status is resent every second by reposting
        // this method. The first check after the flag clears sends recording=false and stops the
        // loop.
        if (isRecordingVoice.get()) {
            updateUserStatusTask(null, true, null, null);
            ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRecordingVoiceStateTask();
                }
            }, 1000);
        } else updateUserStatusTask(null, false, null, null);
    }

    @Override
    protected void updateSendingFileStateTask() {
        // sendingStatus of -1 means nothing is being sent. Any other value is reported each second
        // as the file status, and the loop ends by reporting sendingFile=false.
        if (sendingStatus != -1) {
            updateUserStatusTask(null, null, true, sendingStatus);
            ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSendingFileStateTask();
                }
            }, 1000);
        } else updateUserStatusTask(null, null, false, null);
    }

    protected void updateTypingStateTask() {
        updateUserStatusTask(true, null, null, null);
    }

    /**
     * Callers pass null for the flags they are not reporting. Each call is one background
     * setStatus request keyed by the peer id.
     */
    protected void updateUserStatusTask(final Boolean typing, final Boolean recordingVoice, final Boolean sendingFile, final Integer sendingFileStatus) {
        new CAsyncTask<Long, Void, Void>() {
            @Override
            protected Void doInBackground(Long... params) {
                userService.setStatus(params[0], typing, recordingVoice, sendingFile, sendingFileStatus);
                return null;
            }
        }.execute(peer.Id);
    }

    @Override
    protected void setInputState(int inputState) {
        super.setInputState(inputState);
        // No sound plays while paused or before afterCreate has created the pool; the base input
        // state is still applied.
        if (soundPool != null && !isPaused) {
            switch (inputState) {
                case 1: {
                    // The loaded flag makes load run only once per sound; after that, play is
                    // called with the stored id. States other than 1 and 2 play nothing.
                    if (soundLock == 0 && !soundLockLoaded) {
                        soundLockLoaded = true;
                        soundLock = soundPool.load(ApplicationContext.getInstance(), R.raw.lock, 1);
                    }
                    if (soundLock != 0) {
                        soundPool.play(soundLock, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                    break;
                }
                case 2: {
                    if (soundUnlock == 0 && !soundUnlockLoaded) {
                        soundUnlockLoaded = true;
                        soundUnlock = soundPool.load(ApplicationContext.getInstance(), R.raw.unlock, 1);
                    }
                    if (soundUnlock != 0)
                        soundPool.play(soundUnlock, 1.0f, 1.0f, 1, 0, 1.0f);
                    break;
                }
            }
        }
    }

    /**
     * Sample ids returned by SoundPool.load; 0 means the sound has not been requested yet.
     */
    private int soundLock;
    private int soundUnlock;
    private boolean soundLockLoaded;
    private boolean soundUnlockLoaded;
    private SoundPool soundPool;
    /**
     * One instance of each animation is reused; updatePeerState starts the one it shows and stops
     * the rest.
     */
    private TypingDotsDrawable typingDotsDrawable = new TypingDotsDrawable();
    private SendingFileExDrawable sendingFileExDrawable = new SendingFileExDrawable();
    private RecordStatusDrawable recordStatusDrawable = new RecordStatusDrawable();

    @Override
    protected void showProfile() {
        // The image viewer opens only when the peer has an icon.
        if (peer.Icon != null)
            loadPhoto(peerProfilePic);
    }

    private void loadPhoto(ImageView imageLoadingView) {
        ImageViewDialog imageViewDialog = new ImageViewDialog(this, imageLoadingView);
        imageViewDialog.show();
    }


}

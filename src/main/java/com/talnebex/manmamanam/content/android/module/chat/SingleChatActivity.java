/*
 * Runs a one-to-one chat screen with a single peer read from the launching intent, on top of the
 * shared chat activity base. Incoming message lists and new messages send a background
 * seen-report. Seen notifications from the peer mark a run of outgoing messages as SEEN and
 * refresh only those rows. Typing signals from the peer feed a map of typing timestamps that is
 * shared by the callback, a repeating timer task that expires entries after five seconds, and the
 * new-message handler; each change re-renders the status text and the dots animation on the UI
 * thread.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.TypingDotsDrawable;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SingleChatActivity extends ChatActivity<SingleChatListAdapter> {

    /**
     * Built in prepareForCreate with the peer's id and type 1, and passed to chatService with each
     * seen-report.
     */
    protected ChatContext currentChatContext;

    private User peer;
    /**
     * Maps each typing user to the millisecond time of their latest typing signal; a concurrent
     * map because the timer's own thread reads and removes entries while callbacks add them.
     */
    private Map<User, Long> isTypingUser = new ConcurrentHashMap<User, Long>();

    /**
     * One timer for the whole activity; typing expiry tasks run on it, and onDestroy cancels it.
     */
    Timer timer = new Timer();

    TypingDotsDrawable typingDotsDrawable = new TypingDotsDrawable();

    @Override
    public void onMessageListReceived(List<ChatMessage> chatMessageList) {

        super.onMessageListReceived(chatMessageList);
        // Walks backwards so only the last incoming message in list order that is still SENT is
        // reported; the break stops after one report. Example: incoming SENT messages at indexes 2
        // and 5 give one report, for index 5.
        for (int i = chatMessageList.size() - 1; i >= 0; i--) {
            ChatMessage chatMessage = chatMessageList.get(i);
            if (chatMessage.sendingType.equals(ChatMessage.SendingType.INCOMING) && chatMessage.messageStatus.equals(ChatMessage.Status.SENT)) {
                sendSeenMessage(chatMessage);
                break;
            }
        }
    }

    @Override
    public void onRateMessageReceived(RateChatMessage rateInfo) {
    }

    @Override
    public void onMessageSeen(User userClient, long messageId, int messageUniqueId) {
        // Only outgoing messages are examined, from the end backwards. Unseen ones are skipped
        // until the match on sentTime, sender id and random is found and marked SEEN; after that
        // each earlier outgoing message is marked SEEN until one already SEEN ends the scan.
        // Example: outgoing at 3 (SEEN), 5, 7 and 9, match at 7: 7 then 5 become SEEN, 3 stops the
        // loop, 9 is untouched.
        List<ChatMessage> chatMessageList = chatMessages.getChatMessages();

        /*
           Marking outgoing messages as Seen, from the matching message back to the last one already seen
         */
        ChatMessage lastMessage = null;
        // Ends as the earliest message newly marked SEEN before the match, or stays null when only
        // the match changed.
        ChatMessage firstMessage = null;
        boolean foundTheMessage = false;

        for (int i = chatMessageList.size() - 1; i >= 0; i--) {

            ChatMessage chatMessage = chatMessageList.get(i);
            if (chatMessage.sendingType == ChatMessage.SendingType.OUTGOING) {

                // The new seen message has already reached to message that is previously seen/processed
                if (foundTheMessage) {
                    if (ChatMessage.Status.SEEN == chatMessage.messageStatus) {
                        break;
                    } else {
                        chatMessage.messageStatus = ChatMessage.Status.SEEN;
                        firstMessage = chatMessage;
                    }
                }
                // The new seen message has not already reached to previous seen/processed messages
                else {
                    if (ChatMessage.Status.SEEN != chatMessage.messageStatus) {
                        //Check for "random" and "User"
                        if (chatMessage.sentTime == messageId && chatMessage.sender.UserId == userClient.UserId
                                && chatMessage.random == messageUniqueId) {
                            lastMessage = chatMessage;
                            foundTheMessage = true;

                            /*
                                Set "Seen" status of the message
                             */
                            chatMessage.messageStatus = ChatMessage.Status.SEEN;
                        }
                    }
                }
            }
        }

        /*
            Notify adapter of a change
         */
        if (foundTheMessage) {

            // With only the match changed, one row is refreshed; otherwise the inclusive range
            // from firstMessage to lastMessage is, so indexes 5 to 7 give
            // notifyItemRangeChanged(5, 3), including any incoming rows between them.
            if (firstMessage == null) {
                listAdapter.notifyItemChanged(chatMessages.indexOf(lastMessage));
            } else {
                int startIndex = chatMessages.indexOf(firstMessage);
                int endIndex = chatMessages.indexOf(lastMessage);
                listAdapter.notifyItemRangeChanged(startIndex, endIndex - startIndex + 1);
            }
        }
    }

    @Override
    public void onUpdatePeerUserStatus(final User user, int updateFlag) {
        // Only the peer of this chat is handled; any other user id throws a RuntimeException.
        if (user.UserId != peer.UserId) {
            throw new RuntimeException("Sender of 'MessageUpdateStatus' is not in the current chat context.");
        }

        final User finalUser = peer;

        // bit 1: peer is typing
        if ((updateFlag & 1) != 0) {

            // An existing entry means an earlier call added it and scheduled a task that is still
            // polling, so only the timestamp is refreshed and no second task is started.
            final boolean isShowing = isTypingUser.containsKey(finalUser);
            isTypingUser.put(finalUser, System.currentTimeMillis());

            updateIsTypingState();

            if (!isShowing) {
                timer.purge();
                // The task runs at once and then every second. Example: last signal at 10000 ms,
                // checks at 14000 keep the entry, the check at 15000 removes it, refreshes the
                // label and cancels the task.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean isDone = true;
                        long currentTime = System.currentTimeMillis();
                        Long lastIsTypingTime = isTypingUser.get(finalUser);
                        // A missing timestamp means the entry was already removed elsewhere, for
                        // example by a new message. The task then refreshes the label and stops.
                        if (lastIsTypingTime != null && (currentTime - lastIsTypingTime) >= 5000)
                            isTypingUser.remove(finalUser);
                        else if (lastIsTypingTime != null)
                            isDone = false;

                        updateIsTypingState();

                        if (isDone)
                            cancel();
                    }
                }, 0, 1000);
            }
        }
    }

    @Override
    public void onUpdateGroupUsersStatus(User user, int updateFlag, int usersInfo, ChatUser chatUser) {
    }

    @Override
    protected void prepareForCreate() {
        super.prepareForCreate();

        // Every later use of peer, including the chat context below, depends on this
        // "User_To_Chat" extra.
        peer = (User) getIntent().getExtras().getSerializable("User_To_Chat");
        currentChatContext = new ChatContext();
        currentChatContext.id = peer.UserId;
        currentChatContext.type = 1;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);

        // Each edit that leaves text in the input box sends this user's typing status through
        // userService.
        chatTxt.addTextChangedListener(watcher2);

        peerNameTxt.setText(peer.Nickname);
        // The online string stays until updateIsTypingState replaces it.
        peerStatusTxt.setText(R.string.online);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer also discards any typing expiry task still scheduled on it.
        timer.cancel();
    }

    @Override
    protected void subscribe() {
        initMessages();
    }

    @Override
    protected void newMessageReceived(ChatMessage chatMessage) {
        super.newMessageReceived(chatMessage);

        // A new message clears the peer's typing entry at once instead of waiting for the
        // five-second expiry; the timer task then finds no timestamp and stops.
        Long lastIsTypingTime = isTypingUser.get(peer);
        if (lastIsTypingTime != null) {
            isTypingUser.remove(peer);
            updateIsTypingState();
        }

        sendSeenMessage(chatMessage);
    }

    /**
     * Sends the seen-report off the UI thread through chatService, using this chat's context.
     */
    protected void sendSeenMessage(final ChatMessage chatMessage) {
        new CAsyncTask<ChatMessage, Void, Void>() {

            @Override
            protected Void doInBackground(ChatMessage... params) {
                chatService.sendSeenMessage(getCurrentChatContext(), params[0]);
                return null;
            }
        }.execute(new ChatMessage[]{chatMessage});
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_single_chat);
    }

    @Override
    protected SingleChatListAdapter createChatListAdapter() {
        // The adapter's cell actions come from the fixed value 15, separate from the value
        // getAllowActions returns.
        int actionFlag = 15;
        AllowActions allowActions = AllowActions.from(actionFlag);
        return new SingleChatListAdapter(chatMessages, this, allowActions);
    }

    /**
     * With any typing users it joins their first names, appends a fixed suffix and starts the
     * dots; with none it shows the online string and stops them. Safe to call from the timer
     * thread, since both view updates are posted with runOnUiThread.
     */
    protected void updateIsTypingState() {

        int index = 0;
        String isTypingStr = "";
        // Joins the first names of the typing users with ", ", in the map's iteration order, which
        // the map does not fix.
        for (User user : isTypingUser.keySet()) {
            if(index == 0)
                isTypingStr = user.FirstName;
            else
                isTypingStr += ", " + user.FirstName;

            index++;
        }

        if(index > 0) {
            isTypingStr = isTypingStr + " \u062f\u0631 \u062d\u0627\u0644 \u062a\u0627\u06cc\u067e...";
            setTypingAnimation(true);
        } else {
            isTypingStr = getString(R.string.online);
            setTypingAnimation(false);
        }

        final String finalIsTypingStr = isTypingStr;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peerStatusTxt.setText(finalIsTypingStr);
            }
        });
    }

    @Override
    protected ChatContext getCurrentChatContext() {
        return currentChatContext;
    }

    @Override
    protected AllowActions getAllowActions() {
        return AllowActions.from(32767);
    }

    @Override
    protected boolean isInCurrentContext(ChatContext chatContext) {
        // A context also counts as current when its id equals the logged-in user's id, besides
        // whatever the base check accepts.
        return super.isInCurrentContext(chatContext) || (chatContext.id == UserConfig.currentUserSession.getUser().UserId );
    }

    private final TextWatcher watcher2 = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Each such edit starts a new AsyncTask that calls setStatus with the peer's id and
            // true; an edit that empties the box sends nothing.
            if (s.length() > 0) {
                new AsyncTask<Long, Void, Void>() {
                    @Override
                    protected Void doInBackground(Long... params) {
                        userService.setStatus(params[0], true, null, null, null);
                        return null;
                    }
                }.execute(peer.UserId);
            }
        }
    };

    /**
     * Both branches change the status view, so the work is posted to the UI thread; an exception
     * while starting the dots is logged, not thrown.
     */
    private void setTypingAnimation(final boolean typing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typing) {
                    try {
                        peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, typingDotsDrawable, null);
                        peerStatusTxt.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                        typingDotsDrawable.start();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(),e.getMessage());
                    }
                } else {
                    peerStatusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    peerStatusTxt.setCompoundDrawablePadding(0);
                    typingDotsDrawable.stop();
                }
            }
        });
    }
}

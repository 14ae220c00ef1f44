/*
 * Routes chat events from CallbackCenter to the listeners registered for each ChatContext, and
 * delivers each event on ApplicationContext.applicationHandler rather than on the calling thread.
 * The single instance subscribes itself to sixteen event keys when it is built. callback turns
 * each event's params into a PendingAction subclass and hands it to dispatchAction for one
 * context, or to broadcastAction for every listener. For a listener marked by pause, actions are
 * queued in that listener's own list instead of posted, and resume posts the queue as one batch in
 * arrival order. register, pause, resume, unregister and both dispatch methods synchronize on the
 * instance, which guards the shared maps and the paused set.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatServiceMessage;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements CallbackObserver so that CallbackCenter can invoke callback for each key registered
 * in the constructor.
 */
public class MessageController implements CallbackObserver {
    /**
     * Created eagerly when the class loads, so the observer registrations in the constructor
     * happen exactly once, before any getInstance caller can use the controller.
     */
    private static MessageController instance = new MessageController();
    /**
     * Listeners whose events are queued rather than posted; pause adds a listener, and resume or
     * unregister removes it.
     */
    private Set<ContextMessageListener> pausedListeners = new HashSet<>();

    /**
     * Holds one queue per registered listener, shared across every context that listener joined.
     * Any listener present in a context list has an entry here, because register creates both and
     * unregister removes both. dispatchActionForListeners relies on this when it queues an action.
     */
    private Map<ContextMessageListener, List<PendingAction>> contextPendingActions = new HashMap<>();
    /**
     * Maps each context to its listeners in registration order. A context key and its list stay
     * after all its listeners unregister, so later events for it meet an empty list instead of the
     * missing-listener warning.
     */
    private Map<ChatContext, List<ContextMessageListener>> contextActivitiesMap = Collections.synchronizedMap(new HashMap<ChatContext, List<ContextMessageListener>>());

    private MessageController() {
        // Events whose key is not registered here never reach callback, so a new listener event
        // needs both a registration here and a branch in callback.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.TextMessage_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.MediaMessage_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.InlineServiceMessage_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.RateServiceMessage_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.MessageList_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.Message_Sent, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.ChatMessage_Deleted, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.EmptyMessageList_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.SubscribeToPeer_Response, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.User_Kicked, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.ServiceMessage_Received, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.Message_NotSent, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.peerUpdateStatus, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.groupUsersStatus, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.Consultation_Stopped, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.TextMessage_Seen, this);
    }

    public static MessageController getInstance() {
        return instance;
    }

    /**
     * A listener may be registered under several contexts and then receives the events of each
     * one; a repeat registration within the same context is ignored.
     */
    public synchronized void register(ChatContext context, ContextMessageListener listener) {
        if (!contextActivitiesMap.containsKey(context))
            contextActivitiesMap.put(context, new ArrayList<ContextMessageListener>());
        // Replaces any existing queue, so registering a paused listener again discards the actions
        // it had queued; its paused flag is left unchanged.
        contextPendingActions.put(listener, new ArrayList<PendingAction>());

        List<ContextMessageListener> listeners = contextActivitiesMap.get(context);
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Clears the paused flag first, even for an unknown listener, so events that arrive later for
     * it are posted directly.
     */
    public synchronized void resume(final ContextMessageListener listener) {
        pausedListeners.remove(listener);
        List<PendingAction> temp = contextPendingActions.get(listener);

        if (null == temp) {
            Log.w("MessageController", "Listener not registered before.");
        } else {
            // Takes a snapshot and empties the shared queue while the lock is still held. Events
            // arriving after this point are posted on their own, and a later pause starts from an
            // empty queue. For example, queued actions A, B and C become one posted runnable that
            // runs A, B, C in that order.
            final List<PendingAction> pendingActions = new ArrayList<>(temp);
            temp.clear();
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PendingAction pendingAction : pendingActions) {
                        pendingAction.run(listener);
                    }

                    // Only the local snapshot is emptied here; the shared queue was already
                    // cleared under the lock.
                    pendingActions.clear();
                }
            });
        }
    }

    /**
     * Needs no prior registration; pausing a listener that is in no context list changes nothing,
     * because dispatch only reaches listeners found in those lists.
     */
    public synchronized void pause(ContextMessageListener listener) {
        pausedListeners.add(listener);
    }

    /**
     * Queued actions are dropped without running. Runnables already posted to the handler are not
     * withdrawn, so the listener may still receive events dispatched before this call.
     */
    public synchronized void unregister(ContextMessageListener listener) {
        pausedListeners.remove(listener);
        contextPendingActions.remove(listener);

        for (Map.Entry<ChatContext, List<ContextMessageListener>> entry : contextActivitiesMap.entrySet()) {
            entry.getValue().remove(listener);
        }
    }

    /**
     * Runs on whatever thread CallbackCenter uses and takes no lock itself; locking happens in
     * dispatchAction and broadcastAction. Each branch reads params by position and casts them, so
     * a caller passing other types or fewer entries gets a ClassCastException or
     * ArrayIndexOutOfBoundsException here. Keys without a branch are ignored.
     */
    @Override
    public void callback(int key, Object... params) {

        if (key == CallbackCenter.Message_Sent) {
            ChatContext context = (ChatContext) params[0];
            ChatMessage chatMessage = (ChatMessage) params[1];
            //dispatch message actual data
            dispatchAction(context, new MessageSentPendingAction(chatMessage));
        } else if (key == CallbackCenter.TextMessage_Received) {
            ChatContext context = (ChatContext) params[0];
            ChatMessage message = (ChatMessage) params[1];

            dispatchAction(context, new MessageReceivedPendingAction(message));
        } else if (key == CallbackCenter.MediaMessage_Received) {
            ChatContext context = (ChatContext) params[0];
            ChatMessage message = (ChatMessage) params[1];
            dispatchAction(context, new MessageReceivedPendingAction(message));
        } else if (key == CallbackCenter.InlineServiceMessage_Received) {
            ChatContext context = (ChatContext) params[0];
            ChatMessage message = (ChatMessage) params[1];
            dispatchAction(context, new MessageReceivedPendingAction(message));
        } else if (key == CallbackCenter.RateServiceMessage_Received) {
            ChatContext context = (ChatContext) params[0];
            RateChatMessage message = (RateChatMessage) params[1];

            dispatchAction(context, new RateMessageReceivedPendingAction(message));
        } else if (key == CallbackCenter.EmptyMessageList_Received) {
            // The only event not tied to a context: every registered listener receives it,
            // whatever contexts it joined.
            broadcastAction(new EmptyMessageListReceivedPendingAction());
        } else if (key == CallbackCenter.MessageList_Received) {
            ChatContext context = (ChatContext) params[0];
            List<ChatMessage> messages = (List<ChatMessage>) params[1];

            dispatchAction(context, new MessageListReceivedPendingAction(messages));
        } else if (key == CallbackCenter.ChatMessage_Deleted) {
            ChatContext context = (ChatContext) params[0];
            User sender = (User) params[1];
            // Casting an Object to long or int unboxes it, so params[2] must be a Long and
            // params[3] an Integer, and a null there throws NullPointerException.
            long time = (long) params[2];
            int random = (int) params[3];

            dispatchAction(context, new MessageDeletedPendingAction(sender, time, random));
        } else if (key == CallbackCenter.SubscribeToPeer_Response) {
            ChatContext context = (ChatContext) params[0];
            String response = (String) params[1];
            dispatchAction(context, new SubscribeToPeerResponsePendingAction(response));
        } else if (key == CallbackCenter.User_Kicked) {
            ChatContext context = (ChatContext) params[0];
            ChatServiceMessage serviceMessage = (ChatServiceMessage) params[1];

            dispatchAction(context, new UserKickedPendingAction(serviceMessage));
        } else if (key == CallbackCenter.ServiceMessage_Received) {
            ChatContext context = (ChatContext) params[0];
            ChatServiceMessage serviceMessage = (ChatServiceMessage) params[1];
            dispatchAction(context, new ServiceMessageReceivedPendingAction(serviceMessage));
        } else if (key == CallbackCenter.Message_NotSent) {
            ChatContext context = (ChatContext) params[0];
            ChatMessage chatMessage = (ChatMessage) params[1];

            dispatchAction(context, new MessageNotSentPendingAction(chatMessage));
        } else if (key == CallbackCenter.TextMessage_Seen) {
            ChatContext context = (ChatContext) params[0];
            User sender = (User) params[1];
            long time = (long) params[2];
            int random = (int) params[3];

            dispatchAction(context, new TextMessageSeenPendingAction(sender, time, random));
        } else if (key == CallbackCenter.peerUpdateStatus) {
            ChatContext context = (ChatContext) params[0];
            User sender = (User) params[1];
            // The status value passes through unchanged; this class does not interpret it.
            int status = (int) params[2];
            dispatchAction(context, new PeerUpdateStatusPendingAction(sender, status));
        } else if (key == CallbackCenter.groupUsersStatus) {
            ChatContext context = (ChatContext) params[0];
            User sender = (User) params[1];
            int flag = (int) params[2];
            int onlineCount = (int) params[3];
            ChatUser chatUser = (ChatUser) params[4];
            dispatchAction(context, new GroupUsersUpdateStatusPendingAction(sender, flag, onlineCount, chatUser));
        } else if (key == CallbackCenter.Consultation_Stopped) {
            ChatContext context = (ChatContext) params[0];
            dispatchAction(context, new ConsultationStoppedPendingAction());
        }
    }

    private synchronized void broadcastAction(PendingAction pendingAction) {
        // Every change to the map and its lists happens under this instance's lock, which also
        // covers iterating its values view.
        Collection<List<ContextMessageListener>> allListeners = contextActivitiesMap.values();
        // Removes duplicates across contexts, so a listener registered under two contexts gets the
        // action once. Listeners appear in order of first sight while walking the map, and HashMap
        // does not fix that order.
        List<ContextMessageListener> listenerSet = new ArrayList<>();

        for (List<ContextMessageListener> listeners : allListeners) {
            for (ContextMessageListener listener : listeners) {
                if (!listenerSet.contains(listener)) {
                    listenerSet.add(listener);
                }
            }
        }

        dispatchActionForListeners(pendingAction, listenerSet);
    }

    /**
     * For a context that was never registered, the event is only logged; it is not kept for
     * listeners that register later.
     */
    private synchronized void dispatchAction(ChatContext context, PendingAction pendingAction) {
        List<ContextMessageListener> listeners = contextActivitiesMap.get(context);

        if (null == listeners) {
            Log.w("MessageController", "No any listener registered for " + context);
        } else {
            dispatchActionForListeners(pendingAction, listeners);
        }
    }

    /**
     * Called only from the synchronized dispatch methods, so reading pausedListeners and the
     * queues here is covered by the instance lock. The same PendingAction object is shared by
     * every listener it reaches.
     */
    private void dispatchActionForListeners(final PendingAction pendingAction, List<ContextMessageListener> listeners) {
        for (final ContextMessageListener listener : listeners) {
            Boolean stateNotReady = pausedListeners.contains(listener);
            if (stateNotReady) {
                // Cannot get null for a listener taken from a context list, because of the
                // invariant that register and unregister keep between the two maps.
                contextPendingActions.get(listener).add(pendingAction);
            } else {
                // Each listener gets its own runnable. The listener method runs later on the
                // handler's thread, after the lock is released, so it may call back into this
                // controller without waiting on a lock held by its dispatcher.
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingAction.run(listener);
                    }
                });
            }
        }
    }

    /**
     * Carries one event's data and replays it on a given listener. Each subclass holds only values
     * captured when it is built, so one instance can run for several listeners or wait in a queue
     * until resume.
     */
    public static abstract class PendingAction {
        public abstract void run(ContextMessageListener listener);
    }

    public static class TextMessageSeenPendingAction extends PendingAction {
        private User sender;
        private long time;
        private int random;

        public TextMessageSeenPendingAction(User sender, long time, int random) {
            this.sender = sender;
            this.time = time;
            this.random = random;
        }

        @Override
        public void run(ContextMessageListener listener) {
            // Forwards sender, time and random in the same order that onMessageSeen declares them.
            listener.onMessageSeen(sender, time, random);
        }
    }

    public static class GroupUsersUpdateStatusPendingAction extends PendingAction {
        private User sender;
        private int flag;
        private int onlineCount;
        private ChatUser chatUser;

        public GroupUsersUpdateStatusPendingAction(User sender, int flag, int onlineCount, ChatUser chatUser) {
            this.sender = sender;
            this.flag = flag;
            this.onlineCount = onlineCount;
            this.chatUser = chatUser;
        }

        @Override
        public void run(ContextMessageListener listener) {
            // All four values come, in order, from positions one to four of the groupUsersStatus
            // params.
            listener.onUpdateGroupUsersStatus(sender, flag, onlineCount, chatUser);
        }
    }

    public static class PeerUpdateStatusPendingAction extends PendingAction {
        private User sender;
        private int status;

        public PeerUpdateStatusPendingAction(User sender, int status) {
            this.sender = sender;
            this.status = status;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onUpdatePeerUserStatus(sender, status);
        }
    }

    public static class MessageNotSentPendingAction extends PendingAction {
        private ChatMessage message;

        public MessageNotSentPendingAction(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onMessageMessageNotSent(message);
        }
    }

    /**
     * Has no state, so the single instance broadcast to many listeners behaves the same for each
     * one.
     */
    public static class EmptyMessageListReceivedPendingAction extends PendingAction {
        @Override
        public void run(ContextMessageListener listener) {
            listener.onEmptyMessageListReceived();
        }
    }

    public static class ServiceMessageReceivedPendingAction extends PendingAction {
        private ChatServiceMessage serviceMessage;

        public ServiceMessageReceivedPendingAction(ChatServiceMessage serviceMessage) {
            this.serviceMessage = serviceMessage;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onServiceMessageReceived(serviceMessage);
        }
    }

    public static class UserKickedPendingAction extends PendingAction {
        private ChatServiceMessage serviceMessage;

        public UserKickedPendingAction(ChatServiceMessage serviceMessage) {
            this.serviceMessage = serviceMessage;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onUserKicked(serviceMessage);
        }
    }

    public static class ConsultationStoppedPendingAction extends PendingAction {
        @Override
        public void run(ContextMessageListener listener) {
            // Has no state, like the empty-list action; the context is used only to pick which
            // listeners receive it.
            listener.onConsultationStopped();
        }
    }

    public static class SubscribeToPeerResponsePendingAction extends PendingAction {
        private String response;

        public SubscribeToPeerResponsePendingAction(String response) {
            this.response = response;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onSubscribeResponse(response);
        }
    }


    public static class MessageDeletedPendingAction extends PendingAction {
        User sender;
        long time;
        int random;

        public MessageDeletedPendingAction(User sender, long time, int random) {
            this.sender = sender;
            this.time = time;
            this.random = random;
        }

        @Override
        public void run(ContextMessageListener listener) {
            // The constructor takes time before random, but onMessageDeleted declares random
            // before time, and the arguments are passed in that declared order.
            listener.onMessageDeleted(sender, random, time);
        }
    }

    public static class MessageListReceivedPendingAction extends PendingAction {
        private List<ChatMessage> messages;

        public MessageListReceivedPendingAction(List<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run(ContextMessageListener listener) {
            // Passes the list object from the callback params as it is, so every listener reached
            // by the same event receives the same list instance.
            listener.onMessageListReceived(messages);
        }
    }

    public static class RateMessageReceivedPendingAction extends PendingAction {
        private RateChatMessage rateMessage;

        public RateMessageReceivedPendingAction(RateChatMessage rateMessage) {
            this.rateMessage = rateMessage;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onRateMessageReceived(rateMessage);
        }
    }

    public static class MessageReceivedPendingAction extends PendingAction {
        private ChatMessage message;

        public MessageReceivedPendingAction(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void run(ContextMessageListener listener) {
            // Shared by the text, media and inline service branches of callback.
            listener.onMessageReceived(message);
        }
    }

    public static class MessageSentPendingAction extends PendingAction {
        private ChatMessage message;

        public MessageSentPendingAction(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void run(ContextMessageListener listener) {
            listener.onMessageSent(message);
        }

    }

    /**
     * Every method here is invoked from a runnable posted to
     * ApplicationContext.applicationHandler, never from inside callback directly.
     */
    public interface ContextMessageListener {
        void onMessageReceived(ChatMessage message);

        void onMessageSent(ChatMessage message);

        void onRateMessageReceived(RateChatMessage rateMessage);

        /**
         * The order here is sender, random, time, while onMessageSeen takes sender, time, random;
         * callers implementing both must follow each signature.
         */
        void onMessageDeleted(User sender, int random, long time);

        void onEmptyMessageListReceived();

        void onMessageListReceived(List<ChatMessage> messages);

        void onSubscribeResponse(String response);

        void onUserKicked(ChatServiceMessage serviceMessage);

        void onServiceMessageReceived(ChatServiceMessage serviceMessage);

        void onMessageMessageNotSent(ChatMessage chatMessage);

        void onMessageSeen(User seenerUser, long time, int random);

        void onUpdatePeerUserStatus(User sender, int status);

        void onUpdateGroupUsersStatus(User sender, int flag, int onlineCount, ChatUser chatUser);

        void onConsultationStopped();
    }
}

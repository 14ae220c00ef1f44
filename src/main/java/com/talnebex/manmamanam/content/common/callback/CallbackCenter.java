/*
 * Publishes app-wide events to observers keyed by small integer ids. Each id takes the next value
 * of the running counter totalEvents, in the order the ids are declared. The single instance is
 * built after all ids exist and gives each id its own observer set. Code registers a
 * CallbackObserver under an id. Anyone can then post that id with arguments, either on the calling
 * thread through notifySync or on a cached thread pool through notifyObservers. Every registration
 * and posting method locks the instance, so they run one at a time.
 */
package com.talnebex.manmamanam.content.common.callback;

import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CallbackCenter {
    /**
     * Counts ids as they are assigned; once static setup finishes it equals the number of ids, so
     * valid keys run from 0 to totalEvents - 1.
     */
    private static int totalEvents = 0;

    /**
     * Each id takes the counter's current value, so userLoggedIn is 0, userLoggedOut 1,
     * unableToConnect 2 and so on. These are not compile-time constants, so they cannot be switch
     * case labels, and inserting an id shifts every later value.
     */
    public static final int
            userLoggedIn = totalEvents++,
            userLoggedOut = totalEvents++,
            unableToConnect = totalEvents++,
            connectedToServer = totalEvents++,
            applicationPreparative = totalEvents++,
            errorResponseReceived = totalEvents++,
            connectedToLiveServer = totalEvents++,
            successfulHandshake = totalEvents++,
            failureHandshake = totalEvents++,
            unableToConnectLiveServer = totalEvents++,
            liveServerDisconnected = totalEvents++,
            liveServerConnecting = totalEvents++,
            log = totalEvents++,
            packetsNotSent = totalEvents++,
            networkConnected = totalEvents++,
            httpConnectionTimeout = totalEvents++,
            networkDisconnected = totalEvents++,
            mediaDidLoad = totalEvents++,
            balanceDidChanged = totalEvents++,
            commandResponseReceived = totalEvents++,
            didReceiveSmsCode = totalEvents++,
            ChatMessage_toDelete = totalEvents++,
            ChatMessage_Deleted = totalEvents++,
            ChatMessage_toReply = totalEvents++,
            ChatMessage_toReport = totalEvents++,
            ChatMessage_toSaveInGallery = totalEvents++,
            ChatMessage_toResend = totalEvents++,
            ChatMessage_toNavigate = totalEvents++,
            ChatMessage_openMediaDialog = totalEvents++,
            ChatMessage_selected = totalEvents++,
            ChatMessage_deselected = totalEvents++,
            RateChatMessage_toSend = totalEvents++,
            screenStateChanged = totalEvents++,
            mediaDidChanged = totalEvents++,
            User_Kick = totalEvents++,
            User_Power_Kick = totalEvents++,
            User_Kick_From_User_List = totalEvents++,
            User_Kicked = totalEvents++,
            Consultation_Stopped = totalEvents++,
            ServiceMessage_Received = totalEvents++,
            mediaDidPaused = totalEvents++,
            mediaDidPlayed = totalEvents++,
            mediaDidStop = totalEvents++,
            mediaDidForward = totalEvents++,
            mediaDidBackward = totalEvents++,
            searchResultReceived = totalEvents++,
            subscribeTutorial = totalEvents++,
            cancelDownloadMedia = totalEvents++,
            replyOnComment = totalEvents++,
            replyRemoved = totalEvents++,
            commentToReply = totalEvents++,
            commentToDelete = totalEvents++,
            commentToReport = totalEvents++,
            reviewSent = totalEvents++,
            reviewUpdated = totalEvents++,
            profileDidUpdated = totalEvents++,
            BookmarkDidUpdated = totalEvents++,
            SubscribeDidUpdated = totalEvents++,
            emptyContentList = totalEvents++,
            creditOptionSelected = totalEvents++,
            customChargeEntered = totalEvents++,
            voucherEntered = totalEvents++,
            academyItemClicked = totalEvents++,
            peerUpdateStatus = totalEvents++,
            groupUsersStatus = totalEvents++,
            receivedPacket = totalEvents++,
            receivedMessage = totalEvents++,
            receivedAck = totalEvents++,
            handshake = totalEvents++,
            ping = totalEvents++,
            pong = totalEvents++,
            ack = totalEvents++,
            InlineServiceMessage_Received = totalEvents++,
            RateServiceMessage_Received = totalEvents++,
            TextMessage_Received = totalEvents++,
            MediaMessage_Received = totalEvents++,
            MessageList_Received = totalEvents++,
            EmptyMessageList_Received = totalEvents++,
            Message_Sent = totalEvents++,
            Message_NotSent = totalEvents++,
            TextMessage_Seen = totalEvents++,
            UsersList_Received = totalEvents++,
            SubscribeToPeer_Response = totalEvents++,
            AllowActionsUpdated = totalEvents++,
            emojiDidLoaded = totalEvents++,
            refreshAcademyTab = totalEvents++,
            refreshBundle = totalEvents++,
            refreshBundleList = totalEvents++,
            likeProduct = totalEvents++,
            shareProduct = totalEvents++,
            openProductSpecs = totalEvents++,
            openWebViewLink = totalEvents++,
            moreProductReviewClicked = totalEvents++,
            sendReviewClicked = totalEvents++,
            buyProduct = totalEvents++,
            FileUploadProgressChanged = totalEvents++,
            stopEncodingService = totalEvents++;
    /**
     * These ids continue the same count after stopEncodingService and are assigned before the
     * instance below is built, so they also get observer sets.
     */
    public static int
            FilePreparingFailed = totalEvents++,
            FilePreparingStarted = totalEvents++,
            FileNewChunkAvailable = totalEvents++,
            updateSideDrawer = totalEvents++;
    /**
     * Must stay after every id declaration: static fields initialize in text order and the
     * constructor sizes the map from totalEvents, so an id declared later would have no set and
     * registering it would throw NullPointerException.
     */
    private static CallbackCenter ourInstance = new CallbackCenter();
    /**
     * Maps each event id to its observers; the sets are plain HashSets, touched only by the
     * constructor and the synchronized methods.
     */
    private Map<Integer, Set<CallbackObserver>> callbackMap;
    /**
     * Cached pool that reuses idle threads and creates new ones when all are busy, so each
     * callback may run on a different thread.
     */
    private ThreadPoolExecutor callbackThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    private CallbackCenter() {
        initCallbacks();
    }

    public static CallbackCenter getInstance() {
        return ourInstance;
    }

    private void initCallbacks()
    {
        callbackMap = Collections.synchronizedMap(new HashMap<Integer, Set<CallbackObserver>>());
        // Creates an empty set for every id up front, so get never returns null for a key inside
        // the valid range.
        for(int i = 0; i < totalEvents; i++)
        {
            callbackMap.put(i, new HashSet<CallbackObserver>());
        }
    }

    public synchronized void registerObserver(int key, CallbackObserver observer)
    {
        // A key outside 0 to totalEvents - 1 finds no set and throws NullPointerException; adding
        // an observer already present for this key does nothing, since HashSet ignores duplicates.
        callbackMap.get(key).add(observer);
    }

    public synchronized void unregisterObserver(int key, CallbackObserver observer)
    {
        // Removing an observer that was never registered for this key does nothing; an unknown key
        // throws NullPointerException.
        callbackMap.get(key).remove(observer);
    }

    public synchronized void unregisterAll(CallbackObserver observer)
    {
        // Visits every event id, so cost grows with the number of ids, not with how many the
        // observer joined.
        for(Map.Entry<Integer, Set<CallbackObserver>> entry : callbackMap.entrySet())
        {
            entry.getValue().remove(observer);
        }
    }

    /**
     * Calls each observer on the caller's thread while holding this instance's lock, so a callback
     * that registers or unregisters on this center changes the set, not the copy being iterated.
     */
    public synchronized void notifySync(final int key, Object... params)
    {
        Set<CallbackObserver> observers = callbackMap.get(key);
        for(final CallbackObserver observer : new HashSet<CallbackObserver>(observers))
        {
            // Observers run in the set's unspecified order, and an exception from one callback
            // stops the loop and reaches the caller.
            observer.callback(key, params);
        }
    }

    public synchronized void notifyObservers(final int key, final Object... params)
    {
        // Returns once every task is queued; callbacks then run concurrently on pool threads in no
        // set order, all sharing the same params array.
        Set<CallbackObserver> observers = callbackMap.get(key);
        for(final CallbackObserver observer : observers)
        {
            // The lock is held only while queuing, so a callback that registers or unregisters
            // waits until this loop ends; exceptions stay on the pool thread and never reach the
            // poster.
            callbackThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    observer.callback(key, params);
                }
            });
        }
    }
}

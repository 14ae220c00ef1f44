/*
 * Stand-in for Firebase Cloud Messaging, an outside push service that is not rebuilt: it keeps the
 * topics the app subscribes to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    /**
     * Only records the topic; Firebase's returns a Task and subscribes server-side.
     */
    public void subscribeToTopic(String topic)
    {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic)
    {
        topics.remove(topic);
    }

    public boolean isSubscribed(String topic)
    {
        return topics.contains(topic);
    }
}

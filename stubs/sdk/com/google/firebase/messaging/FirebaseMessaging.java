// Stand-in for Firebase Cloud Messaging: topic subscriptions are kept in memory; no push server is
// reached. The API server stand-in publishes to a topic here as the app's backend would, and a
// message for a subscribed topic reaches the app's messaging service on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed to now. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    /**
     * The push server's side: sends the data message to [topic]. Only an app in this process
     * subscribes, so without one nothing is delivered.
     */
    public void publish(String topic, Map<String, String> data) {
        synchronized (this) {
            if (!topics.contains(topic)) return;
        }
        RemoteMessage message = new RemoteMessage("/topics/" + topic, new HashMap<>(data));
        new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliver(message));
    }
}

/*
 * Stand-in for Firebase Cloud Messaging (the cloud is not reached here): subscribeToTopic records
 * the topic in subscribedTopics, where a test can read it, and returns a successful Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessaging {

    public static final List<String> subscribedTopics = new CopyOnWriteArrayList<>();

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || topic.isEmpty())
            return new Task<>(null, new IllegalArgumentException("Invalid topic name"));
        subscribedTopics.add(topic);
        // Returns an already successful Task; Firebase's completes only after the server replies.
        return new Task<>(null, null);
    }
}

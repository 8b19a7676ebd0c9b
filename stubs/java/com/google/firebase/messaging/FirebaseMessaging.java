/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (not served here): this install's push token
 * (made once, kept) and the set of subscribed topics, both kept in SharedPreferences. No network.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import core.AppContextHolder;

/**
 * Push token and topic subscriptions of this install.
 */
public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * This install's token: made once (random) and kept.
     */
    public Task<String> getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);

        if (token == null) {
            // Made here as a random hex string with no network, unlike Firebase, whose token comes
            // from its servers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }

        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /**
     * The topics this install is subscribed to (for checks; not part of the real API).
     */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(new HashSet<>(prefs().getStringSet(KEY_TOPICS, Collections.emptySet())));
    }

    private Task<Void> changeTopic(String topic, boolean subscribe) {
        // A missing or blank topic name fails the task instead of being kept.
        if (topic == null || topic.trim().isEmpty())
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));

        SharedPreferences prefs = prefs();
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, Collections.emptySet()));

        if (subscribe)
            topics.add(topic);
        else
            topics.remove(topic);

        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

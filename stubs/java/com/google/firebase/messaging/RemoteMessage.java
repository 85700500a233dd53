/*
 * Plain stand-in for Firebase Messaging, which is not served for this pre-AndroidX app: a data
 * message made from its data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}

// Stand-in for Google Play services' GoogleCloudMessaging: a local registration id and the type of a delivered push.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    /** One id per app run; no server is asked. */
    private static final String registrationId = "stub-" + UUID.randomUUID();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return registrationId;
    }

    /**
     * A push arrives as a com.google.android.c2dm.intent.RECEIVE broadcast. Its "message_type"
     * extra names the type; without one it is a regular message. Other intents have no type.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            return null;
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}

/*
 * Stand-in written for this project: Google Cloud Messaging was shut down and its client is not
 * served by any package registry. Only what GcmIntentService, PublishOnline, ShowUpdateAlert and
 * TeamShareRegistrationForm call is here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * There is no GCM service behind this class: register always fails, so callers never get a
 * registration id and keep their "not registered" state.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Throws IOException("SERVICE_NOT_AVAILABLE"), the error GCM gave when it could not be
     * reached.
     */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /**
     * The "message_type" extra of a received message intent; a message without one is a plain
     * message.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}

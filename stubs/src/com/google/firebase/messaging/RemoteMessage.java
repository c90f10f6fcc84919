/*
 * Plain stand-in for a Firebase message (see FirebaseMessagingService.java): the extras of the
 * delivered Intent; a "body" makes its notification part. Called members only.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Null for a data-only message, as with Firebase. */
    public Notification getNotification() {
        return bundle.containsKey("body") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getBody() {
            return bundle.getString("body");
        }
    }
}

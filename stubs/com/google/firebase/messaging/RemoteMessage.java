// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a push message whose
// data payload is the string extras of the Bundle it is made from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload: every String extra. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof String)
                data.put(key, bundle.getString(key));
        }
        return data;
    }
}

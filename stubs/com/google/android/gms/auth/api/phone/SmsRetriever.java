// Stand-in for Play services' com.google.android.gms.auth.api.phone.SmsRetriever (play-services-auth-api-phone,
// which needs the Play services app on a device). A run plays the SMS host by sending the app its broadcast.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}

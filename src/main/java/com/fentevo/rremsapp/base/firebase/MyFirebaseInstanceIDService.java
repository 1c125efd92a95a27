package com.fentevo.rremsapp.base.firebase;

import com.google.firebase.iid.FirebaseInstanceId;

public class MyFirebaseInstanceIDService {

    /**
     * The FCM registration token, sent at login as DeviceID. Returns "" when there is none yet or
     * it cannot be read, so the login request still goes out.
     */
    public String getDeviceToken() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            return token == null ? "" : token;
        } catch (Exception e) {
            return "";
        }
    }
}

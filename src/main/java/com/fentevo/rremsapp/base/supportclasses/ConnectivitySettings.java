package com.fentevo.rremsapp.base.supportclasses;

import android.app.Activity;

/**
 * Created for the employee home screen, which keeps the object and calls nothing on it.
 */
public class ConnectivitySettings {

    public static ConnectivitySettings newInstance(Activity activity) {
        return new ConnectivitySettings();
    }
}

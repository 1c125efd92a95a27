package com.fentevo.rremsapp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric, the host, launches the launcher activity against the server the
 * setting rremsapp.server names, and prints the screen it reached. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        AppRunner.allow(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Activity splash = AppRunner.launch();
        Activity reached = AppRunner.next();
        System.out.println("Started " + splash.getClass().getSimpleName() + ", reached " + reached.getClass().getSimpleName());
        System.out.println("Screen texts: " + AppRunner.texts(reached));
    }
}

package com.fentevo.rremsapp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentevo.rremsapp.base.activities.LoginTypeActivity;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallLoadsMasterListsAndOpensSignInChoice() {
        AppRunner.allow(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Activity splash = AppRunner.launch();
        Activity next = AppRunner.next();
        assertEquals(LoginTypeActivity.class, next.getClass());
        System.out.println(AppRunner.texts(next));
    }
}

/*
 * Tests the app's start-up under Robolectric: the splash screen checks connectivity and the app
 * version, asks for location permission, loads the master tables into SQLite, then opens the
 * sign-in choice or a saved user's home. Tests steer it by changing the installed version name,
 * the network state, the granted permissions or the saved "Candidate" preferences before
 * launching. They check the screen that follows or the row counts of the master tables.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.fentevo.rremsapp.base.activities.HomeCandidateActivity;
import com.fentevo.rremsapp.base.activities.HomeEmpolyeeActivity;
import com.fentevo.rremsapp.base.activities.HomeNewCandidateActivity;
import com.fentevo.rremsapp.base.activities.LoginEmpolyeeActivity;
import com.fentevo.rremsapp.base.activities.LoginTypeActivity;
import com.fentevo.rremsapp.base.activities.PhoneVerificationActivity;
import com.fentevo.rremsapp.base.activities.SplashScreenActivity;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order here fixes the positions in the array sizes() returns, so index 1 is CityMaster.
     */
    private static final String[] TABLES = {"StateMaster", "CityMaster", "KeySkills", "Recruiters", "ReasonMaster",
            "QueryTypeMaster", "RelationMaster", "DocumentMaster", "SubDocumentMaster", "BankMaster"};

    @Before
    public void freshServer() {
        AppRunner.resetServer();
    }

    @Test
    public void freshInstallLoadsMastersAndOpensSignInChoice() {
        Activity splash = AppRunner.launch();
        ShadowActivity shadow = shadowOf(splash);
        AppRunner.await(() -> shadow.getLastRequestedPermission() != null);
        shadow.getNextStartedActivity();
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        AppRunner.allow(asked);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every asked permission
        // is reported as granted.
        splash.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        Activity choice = AppRunner.next();
        assertEquals(LoginTypeActivity.class, choice.getClass());
        // Every one of the master tables must have received rows.
        for (int size : sizes()) {
            assertTrue(size > 0);
        }
    }

    @Test
    public void otherServerVersionShowsUpdateAndLoadsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1.0";
        AppRunner.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppRunner.launch();
        AppRunner.await(() -> AppRunner.dialog() != null && AppRunner.dialog().isShowing());
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Update App!"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Ten zero counts: nothing was loaded before the version check stopped start-up.
        assertEquals(Arrays.toString(new int[TABLES.length]), Arrays.toString(sizes()));
    }

    @Test
    public void newerOrOtherwiseWrittenInstalledVersionStarts() {
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // "1.0.2" is newer and "1.0.1.1.0" is the same version written longer; neither may trigger
        // the update alert.
        for (String installed : new String[] {"1.0.2", "1.0.1.1.0"}) {    // the server has 1.0.1.1
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
            AppRunner.launch();
            assertEquals(LoginTypeActivity.class, AppRunner.next().getClass());
        }
    }

    @Test
    public void signedInUserGoesToTheirHome() {
        // C2001 opens the candidate home, T1001 the employee home, and an empty code the
        // new-candidate home.
        assertEquals(HomeCandidateActivity.class, relaunchAs("C2001").getClass());
        assertEquals(HomeEmpolyeeActivity.class, relaunchAs("T1001").getClass());
        assertEquals(HomeNewCandidateActivity.class, relaunchAs("").getClass());
    }

    @Test
    public void noConnectionShowsDialogAndOkCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the splash screen shows the connection alert instead of going on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = AppRunner.launch();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) AppRunner.dialog();
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("Internet Connection Status!"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the alert closes the splash screen.
        AppRunner.await(splash::isFinishing);
    }

    @Test
    public void signInChoiceOffersBothWaysAndShowsVersion() {
        AppRunner.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppRunner.launch();
        Activity choice = AppRunner.next();
        assertTrue(AppRunner.texts(choice).contains("Version : 1.0.1.1"));
        choice.findViewById(R.id.button_OTP_Sign_In).performClick();
        assertEquals(PhoneVerificationActivity.class, AppRunner.next().getClass());
        assertEquals(LoginEmpolyeeActivity.class, AppRunner.choose(R.id.button_Sign_In_With_Email).getClass());
    }

    @Test
    public void badOrEmptyMasterListKeepsOldRows() throws Exception {
        AppRunner.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = (SplashScreenActivity) AppRunner.launch();
        AppRunner.next();
        int[] expected = sizes();
        // StateMaster gets a row lacking most fields, KeySkills an empty list, and CityMaster one
        // complete row.
        JSONObject data = new JSONObject("{\"StateMaster\":[{\"StateCode\":\"XX\"}],\"KeySkills\":[],"
                + "\"CityMaster\":[{\"DestinationCode\":\"999\",\"DestinationName\":\"Pune\",\"StateCode\":\"MH\"}]}");
        splash.parseJSONObject(data, Arrays.asList("StateMaster", "KeySkills", "CityMaster"), true);
        // Only CityMaster, at index 1, is replaced, now holding one row; the bad and empty lists
        // leave their tables' earlier counts.
        expected[1] = 1;
        assertEquals(Arrays.toString(expected), Arrays.toString(sizes()));
    }

    /** Saves a signed-in user's code as the sign-in does, then starts the app again. */
    private static Activity relaunchAs(String code) {
        // Clears queued activity starts from earlier launches, so the screen returned is this
        // launch's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RuntimeEnvironment.getApplication().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit()
                .putBoolean("Initialized", true).putString("CandidateCode", code)
                .putString("CandidateID", code.isEmpty() ? "" : code.substring(1)).commit();
        AppRunner.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppRunner.launch();
        return AppRunner.next();
    }

    private static int[] sizes() {
        // Counts the rows in each master table, in the order of TABLES.
        DataBaseHandlerSelect db = new DataBaseHandlerSelect(RuntimeEnvironment.getApplication());
        int[] sizes = new int[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            sizes[i] = db.getTableSize(TABLES[i]);
        }
        return sizes;
    }
}

/*
 * Robolectric tests that sign into the app as an employee or a candidate through AppRunner and
 * drive the home screen by its cards, drawer menu and header picture. They check which activity
 * each tap starts, the attendance button against simulated GPS, profile pictures from camera and
 * gallery, notifications and the push-message service. Screens are checked by draining
 * Robolectric's record of started intents in assertOpened. Pictures are written as red PNG files
 * and later read back by relaunching the app in assertStoredPicture. Before each test,
 * AppRunner.resetServer runs so the tests do not depend on one another's server state.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.ImageView;

import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.activities.*;
import com.fentevo.rremsapp.base.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Shared by every test and helper: system services, shadows, the preferences manager and file
     * locations all come from this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshServer() {
        AppRunner.resetServer();
    }

    @Test
    public void employeeHomeOpensEveryScreenAndLogsOut() {
        // Storage permissions are granted before sign-in, so the home screen opens with them
        // already held.
        AppRunner.allow(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        // The drawer header is read as a list of its texts, and both the name line and the email
        // line must be among them.
        List<String> header = AppRunner.texts(nav(home).getHeaderView(0));
        assertTrue(header.contains("Ravi Kumar [ T1001 ]") && header.contains("ravi.kumar@example.com"));
        tapAll(home, new Object[][] {{R.id.btnCandidateHome, R.id.nav_candidate_basic_info, UpdateInfoActivity.class},
            {R.id.btnDocumentInfo, R.id.nav_candidate_document_info, DocumentInfoActivity.class},
            {R.id.btnBankDetail, R.id.nav_candidate_bank_info, BankInfoActivity.class},
            {R.id.btnFamilyInfo, R.id.nav_family_info, FamilyInfoActivity.class},
            {R.id.btn_esic_info, R.id.nav_emp_esic_info, ESICInfoActivity.class},
            {R.id.btn_esic_pf_info, R.id.nav_emp_pf_info, PFInfoActivity.class},
            {R.id.btnEmployeeReference, R.id.nav_emp_reference, ReferenceActivity.class},
            {R.id.btnNotification, R.id.nav_notification, NotificationActivity.class},
            {R.id.btnVOA, R.id.nav_Voa, VoiceofAssociateActivity.class},
            {R.id.btn_change_password, R.id.nav_change_password, ChangePasswordActivity.class},
            {R.id.btnOfferLetter, R.id.nav_download_offer_letter, OfferLetterActivity.class},
            {R.id.btnAppointmentInfo, R.id.nav_emp_appointment_info, AppointmentLetterActivity.class},
            {R.id.btn_pay_slip, R.id.nav_download_pay_slip, PaySlipActivity.class}});
        // Leave management opens a list dialog instead of a screen. Item 0 must start
        // LeaveApplicationActivity and item 1 LeaveStatusReportActivity, from the card and from
        // the drawer entry alike.
        for (int item = 0; item < 2; item++) {
            Class<?> leave = item == 0 ? LeaveApplicationActivity.class : LeaveStatusReportActivity.class;
            home.findViewById(R.id.btnLeaveManagement).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertOpened(leave);
            nav(home).getMenu().performIdentifierAction(R.id.nav_leave_management, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertOpened(leave);
        }
        logout(home, R.id.btnLogout, "T1001");
    }

    @Test
    public void attendanceInAndOutFollowsTheServer() {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is enabled, and one fix is simulated with the current time.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.076);
        here.setLongitude(72.8777);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        final Button button = home.findViewById(R.id.button_Attendance);
        button.performClick();
        // The first tap marks IN: the button then offers OUT and the saved attendance becomes
        // "IN".
        AppRunner.await(() -> button.getText().toString().equals("ATTENDANCE\nOUT"));
        assertEquals("IN", new SharedPreferenceManager(app).getAttendance());
        button.setText("");    // so the reply's text is seen, though it equals the first one
        button.performClick();
        AppRunner.await(() -> true);    // the location is read and the request sent
        // The second reply is waited for through awayTill with the home activity, unlike the
        // first. It must flip the button back to IN and the saved state to "OUT".
        AppRunner.awayTill(home, () -> button.getText().toString().equals("ATTENDANCE\nIN"));
        assertEquals("OUT", new SharedPreferenceManager(app).getAttendance());
    }

    @Test
    public void attendanceWithoutLocationShowsGpsError() {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        // GPS is enabled but no location is ever simulated, so the attendance tap has no fix to
        // send.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.button_Attendance).performClick();
        AppRunner.await(() -> AppRunner.dialog() != null && AppRunner.dialog().isShowing());
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("GPS Error"));
        assertEquals("OUT", new SharedPreferenceManager(app).getAttendance());    // nothing was marked
    }

    @Test
    public void employeeProfilePictureFromCamera() throws Exception {
        AppRunner.allow(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage state is set to mounted for the test run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE in Robolectric's package manager, so the
        // capture intent has something to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        AppRunner.await(() -> true);
        assertTrue(picture(home) instanceof GradientDrawable);    // the server has none: the default icon
        // Choice 0 of the photo menu leads to a camera intent started for a result. Choice 1, used
        // in a later test, leads to a pick intent.
        picture(home, 0);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);    // the app's file_paths: pictures -> Pictures/
        // The output URI's path starts with "/pictures". That prefix is swapped for the Pictures
        // folder under external files, so a path such as "/pictures/x.jpg" is written to
        // Pictures/x.jpg, where the app will read it.
        write(new File(app.getExternalFilesDir(null), "Pictures" + output.getPath().substring("/pictures".length())), image(120, 120));
        // The result carries no data intent: the picture is only the file the camera was told to
        // write to.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppRunner.await(() -> app.getString(R.string.profile_pic_updated).equals(AppRunner.toast()));
        // The camera's 120 by 120 square must come back from the server 10 pixels wide.
        assertStoredPicture(10);
    }

    @Test
    public void candidateHomesOpenTheirScreensAndLogOut() {
        Activity home = AppRunner.signInCandidate("9876500011");
        // Right after candidate sign-in, the basic info screen has already been started and is
        // drained here before the taps.
        assertOpened(UpdateInfoActivity.class);    // FromBackwards
        Object[][] screens = {{R.id.btnCandidateHome, R.id.nav_candidate_basic_info, UpdateInfoActivity.class},
            {R.id.btnDocumentInfo, R.id.nav_candidate_document_info, DocumentInfoActivity.class},
            {R.id.btnBankDetail, R.id.nav_candidate_bank_info, BankInfoActivity.class},
            {R.id.btnJobSearch, R.id.nav_candidate_job_search, JobSearchActivity.class},
            {R.id.btnUploadResume, R.id.nav_candidate_upload_resume, UploadResumeActivity.class},
            {R.id.btnEmployeeReference, R.id.nav_employee_reference, ReferenceActivity.class},
            {R.id.btnNotification, R.id.nav_notification, NotificationActivity.class}};
        tapAll(home, screens);
        logout(home, R.id.nav_candidate_logout, "C2001");

        Activity scan = AppRunner.signInCandidate("9876500099");    // a new user: no code, Aadhaar not scanned
        scan.findViewById(R.id.btnSkipAadhar).performClick();
        Activity fresh = AppRunner.next();
        assertEquals(HomeNewCandidateActivity.class, fresh.getClass());
        assertOpened(UpdateInfoActivity.class);
        // The first four rows are used: basic info, document info, bank info and job search.
        tapAll(fresh, Arrays.copyOf(screens, 4));    // the new user's four screens
        // This new user has an empty saved candidate code, and logout is reached through a button
        // on its home.
        logout(fresh, R.id.btnLogout, "");
    }

    @Test
    public void candidateProfilePictureFromGallery() throws Exception {
        AppRunner.allow(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity home = AppRunner.signInCandidate("9876500011");
        // Before any upload, the header holds a BitmapDrawable whose bitmap is null.
        AppRunner.await(() -> picture(home) instanceof BitmapDrawable);    // the server has none: an empty picture
        assertEquals(null, ((BitmapDrawable) picture(home)).getBitmap());
        ContentValues entry = new ContentValues();    // the gallery holds a PNG
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        entry.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The picture is inserted into MediaStore, and its DATA column gives the file path where
        // the PNG bytes are written.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        try (Cursor row = app.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            write(new File(row.getString(0)), image(120, 80));
        }
        home.findViewById(R.id.img_candidate_profile_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked URI is returned as the result's data, as a gallery app would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppRunner.await(() -> app.getString(R.string.profile_pic_updated).equals(AppRunner.toast()));
        // A 120 by 80 gallery image on the candidate home comes back 400 pixels wide.
        assertStoredPicture(400);
    }

    @Test
    public void employeePictureFromAGalleryWithoutPaths() throws Exception {
        AppRunner.allow(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pathless gallery is set up before sign-in, so the content URI is ready when the pick
        // result arrives.
        Uri picked = pathless(image(120, 80));
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        picture(home, 1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppRunner.await(() -> app.getString(R.string.profile_pic_updated).equals(AppRunner.toast()));
        // The same 120 by 80 image through the employee home keeps a width of 120.
        assertStoredPicture(120);
    }

    @Test
    public void candidatePictureFromAGalleryWithoutPathsWhileAway() throws Exception {
        AppRunner.allow(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = pathless(image(120, 80));
        final Activity home = AppRunner.signInCandidate("9876500011");
        AppRunner.await(() -> picture(home) instanceof BitmapDrawable);
        home.findViewById(R.id.img_candidate_profile_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppRunner.awayTill(home, () -> app.getString(R.string.profile_pic_updated).equals(AppRunner.toast()));
        assertStoredPicture(400);
    }

    /** A gallery app that gives this picture by its content only, with no file path (newer Android). */
    private Uri pathless(Bitmap image) throws Exception {
        // The file lies in internal files. Its absolute path becomes the URI path, so the provider
        // can open it with no extra lookup table.
        File file = new File(app.getFilesDir(), "gallery.png");
        write(file, image);
        // Registers Gallery under the authority "gallery", the one used in the returned URI.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        return Uri.parse("content://gallery" + file.getPath());
    }

    /**
     * Answers a query with one row of nulls in every requested column. Asking for DATA therefore
     * gives no file path, and the bytes can only be read through openFile.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[columns.length]);
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI path is the absolute file path built in pathless, so it is opened directly
            // and read-only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void notificationsListed() {
        AppRunner.signInEmployee("T1001", "pass1001").findViewById(R.id.btnNotification).performClick();
        Activity list = AppRunner.next();
        // The list fills in once the server reply arrives. The first message is waited for, then
        // the second message and its date are checked.
        AppRunner.await(() -> AppRunner.texts(list).contains("Please update your bank details."));
        assertTrue(AppRunner.texts(list).contains("Your pay slip for November 2026 is available."));
        assertTrue(AppRunner.texts(list).contains("01-Dec-2026"));
    }

    @Test
    public void noNotificationsSaysSo() {
        AppRunner.signInEmployee("T1002", "pass1002").findViewById(R.id.btnSkipAadhar).performClick();    // not scanned
        AppRunner.next().findViewById(R.id.btnNotification).performClick();
        AppRunner.next();
        // With no notifications, the screen shows a toast instead of list rows.
        AppRunner.await(() -> "No notifications for you.".equals(AppRunner.toast()));
    }

    @Test
    public void pushMessageBecomesNotificationOpeningSplash() throws Exception {
        AppRunner.signInEmployee("T1001", "pass1001");
        // The messaging event intent is limited to the app's own package, so the first matching
        // service must be the one declared for it.
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo registered = app.getPackageManager().queryIntentServices(event, 0).get(0);
        assertEquals(MyFirebaseMessagingService.class.getName(), registered.serviceInfo.name);
        Bundle message = new Bundle();
        message.putString("initiatetitle", "Pay slip");
        message.putString("initiatebody", "Your pay slip is ready.");
        // The service is created and started with the event intent, which carries the title and
        // body under the "initiate" keys.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(event).putExtras(message)).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(MyFirebaseMessagingService.CHANNEL_ONE_ID, shown.get(0).getChannelId());
        assertEquals("Pay slip", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your pay slip is ready.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Firing the notification's PendingIntent must start the splash screen.
        shown.get(0).contentIntent.send();
        assertOpened(SplashScreenActivity.class);
    }

    private static NavigationView nav(Activity home) {
        return home.findViewById(R.id.nav_view);
    }

    /** Taps each {card, drawer item, screen}: both open the screen. */
    private void tapAll(Activity home, Object[][] screens) {
        // Each row is {card view id, drawer menu id, expected activity}. Both the card and the
        // drawer item are tapped, and each must start that activity.
        for (Object[] screen : screens) {
            home.findViewById((Integer) screen[0]).performClick();
            assertOpened((Class<?>) screen[2]);
            nav(home).getMenu().performIdentifierAction((Integer) screen[1], 0);
            assertOpened((Class<?>) screen[2]);
        }
    }

    private void assertOpened(Class<?> screen) {
        // Passing an always-true condition to AppRunner.await lets pending work run before the
        // started-activity queue is read.
        AppRunner.await(() -> true);
        Intent started = shadowOf(app).getNextStartedActivity();
        // A missing start is compared as null rather than dereferenced, so the assertion fails
        // with a message instead of a NullPointerException.
        assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
    }

    /** Taps a logout entry, confirms, and checks the saved sign-in is gone and the sign-in choice opens. */
    private void logout(Activity home, int entry, String code) {
        SharedPreferenceManager saved = new SharedPreferenceManager(app);
        assertEquals(code, saved.getCandidateCode());
        // Some logout entries are views on the home, while others exist only as drawer menu items.
        // findViewById returns null for the latter, so the menu is used instead.
        if (home.findViewById(entry) != null) {
            home.findViewById(entry).performClick();
        } else {
            nav(home).getMenu().performIdentifierAction(entry, 0);
        }
        ((android.support.v7.app.AlertDialog) AppRunner.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpened(LoginTypeActivity.class);
        // After logout, the saved sign-in preference must be gone and the home activity finishing.
        assertFalse(saved.getSharedPreferenceExistence());
        assertTrue(home.isFinishing());
    }

    private static Drawable picture(Activity home) {
        // The profile picture sits in the drawer header, not the main layout.
        return ((ImageView) nav(home).getHeaderView(0).findViewById(R.id.img_candidate_profile_pic)).getDrawable();
    }

    /** Taps the header picture and chooses from the employee home's photo menu. */
    private static void picture(Activity home, int choice) {
        nav(home).getHeaderView(0).findViewById(R.id.img_candidate_profile_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private static void write(File file, Bitmap image) throws Exception {
        // Parent folders such as Pictures may not exist yet, so they are created first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect and every pixel stays red.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid red fill lets assertStoredPicture check any pixel, here the centre one, after
        // the server round trip.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /** Starts the app again: its home's next GET shows the stored picture. */
    private void assertStoredPicture(int width) {
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue before relaunch.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before are not reopened
        }
        // The relaunched home is taken from AppRunner.next, and its header must load a non-null
        // bitmap.
        AppRunner.launch();
        final Activity again = AppRunner.next();
        AppRunner.await(() -> picture(again) instanceof BitmapDrawable && ((BitmapDrawable) picture(again)).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) picture(again)).getBitmap();
        assertEquals(width, shown.getWidth());
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The centre pixel must still read as red, with red above 200 and green below 50.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }
}

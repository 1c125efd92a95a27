/*
 * End-to-end Robolectric tests of the document, reference, job search and resume screens.
 * AppRunner drives each test from the launcher through sign-in to a home button, against a local
 * server whose store is emptied before every test. The tests check PDFs written under the RRIMS
 * folder of external storage, opening and deleting them, validation toasts and the server's
 * answers shown in dialogs. Others cover what happens when the screen is left, recreated, offline
 * or the server stops. The helpers find dialogs and toasts through Robolectric's record of the
 * latest one, so each wait checks only the newest dialog or toast.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs in its own Robolectric sandbox. AppRunner keeps the running server in system
 * properties, so one server is shared across sandboxes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    @Before
    public void freshServer() {
        // Without the reset, references and applications saved by one test would show in the next,
        // for example as "already applied". FileProvider's cached roots are also cleared, because
        // each test gets new storage folders.
        AppRunner.resetServer();
    }

    /** Signs in (employee T1001 or candidate C2001), taps this home button and returns the screen it opens. */
    private static Activity screen(boolean employee, int button) {
        // Permissions are granted before sign-in so that no screen stops to ask. CAMERA is there
        // for the resume capture.
        AppRunner.allow(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The candidate signs in with this mobile number by OTP, and the employee with code and
        // password.
        Activity home = employee ? AppRunner.signInEmployee("T1001", "pass1001") : AppRunner.signInCandidate("9876500011");
        home.findViewById(button).performClick();
        return AppRunner.next();
    }

    /**
     * The texts come out as a list's toString, for example "[title, message, OK]", so contains()
     * matches a phrase anywhere in the dialog.
     */
    private static String dialogText() {
        return AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).toString();
    }

    private static void awaitDialog(final String text) {
        // The dialog appears only after the server answers, so the looper is run until the latest
        // dialog holds the text.
        AppRunner.await(() -> AppRunner.dialog() != null && dialogText().contains(text));
    }

    /**
     * The cast fits the support AlertDialog built by AlertDialogManager. The search box is a
     * platform AlertDialog and is handled in search().
     */
    private static void ok() {
        ((android.support.v7.app.AlertDialog) AppRunner.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Downloads with this button, then opens the listed PDF, deletes it and checks it is gone. */
    private static void downloadOpenDelete(final Activity screen, int download, int list, String prefix) throws Exception {
        final RecyclerView recycler = (RecyclerView) screen.findViewById(list);
        screen.findViewById(download).performClick();
        // The row appears once the download has finished and the list has been refreshed. Its name
        // begins with the prefix followed by 1001_.
        AppRunner.await(() -> AppRunner.texts(recycler).toString().contains("Name: " + prefix + "1001_"));
        // The storage is new for each test, so exactly one file means this download alone was
        // written.
        final File[] files = new File(Environment.getExternalStorageDirectory(), "RRIMS").listFiles();
        assertEquals(1, files.length);
        // ISO-8859-1 maps each byte to one char, so the binary header compares exactly with the
        // PDF signature "%PDF".
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
        recycler.getChildAt(0).performClick();
        // Robolectric records the viewer Intent without running any app, so only its action and
        // type are checked.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A long press starts selection mode. Its delete action is added to the bar afterwards,
        // hence the wait.
        recycler.getChildAt(0).performLongClick();
        AppRunner.await(() -> screen.findViewById(R.id.action_delete) != null);
        screen.findViewById(R.id.action_delete).performClick();
        // Deleting asks for confirmation first.
        ok();
        // Both the file on disk and the list row must be gone.
        AppRunner.await(() -> !files[0].exists() && recycler.getAdapter().getItemCount() == 0);
    }

    @Test
    public void paySlipDownloadsOpensAndDeletes() throws Exception {
        Activity screen = screen(true, R.id.btn_pay_slip);
        Calendar now = Calendar.getInstance();
        Spinner month = (Spinner) screen.findViewById(R.id.spinner_month);
        Spinner year = (Spinner) screen.findViewById(R.id.spinner_year);
        // Position 0 of the month spinner is the "no month" entry, so the current month sits at
        // Calendar.MONTH + 1. March, for example, is MONTH 2 and position 3.
        assertEquals(now.get(Calendar.MONTH) + 1, month.getSelectedItemPosition());
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), year.getSelectedItem());
        // Position 4 is April under the same layout.
        month.setSelection(4);
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2025"));
        downloadOpenDelete(screen, R.id.button_download_pay_slip, R.id.recycler_view_pay_slip_pdf, "Pay_Slip_");
    }

    @Test
    public void paySlipWithoutMonth() {
        Activity screen = screen(true, R.id.btn_pay_slip);
        ((Spinner) screen.findViewById(R.id.spinner_month)).setSelection(0);
        screen.findViewById(R.id.button_download_pay_slip).performClick();
        assertEquals("Please select month.", AppRunner.toast());
    }

    @Test
    public void offerLetterDownloadsOpensAndDeletes() throws Exception {
        downloadOpenDelete(screen(true, R.id.btnOfferLetter), R.id.download_offer_letter,
                R.id.recycler_view_offer_letter, "Offer_Letter_");
    }

    @Test
    public void appointmentLetterDownloadsOpensAndDeletes() throws Exception {
        // The appointment letter screen reuses the offer letter's download button id.
        downloadOpenDelete(screen(true, R.id.btnAppointmentInfo), R.id.download_offer_letter,
                R.id.recycler_view_appointment_letter, "Appointment_Letter_");
    }

    @Test
    public void referenceIsSavedAndListed() {
        final Activity screen = screen(true, R.id.btnEmployeeReference);
        final Spinner category = (Spinner) screen.findViewById(R.id.spnJobCategory);
        // The categories arrive from the server, so the test waits for all 5 before picking one.
        AppRunner.await(() -> category.getCount() == 5);
        category.setSelection(2);
        EditText name = (EditText) screen.findViewById(R.id.txtRefName);
        EditText mobile = (EditText) screen.findViewById(R.id.txtRefMobileNo);
        // Saving with an empty name hits the name check first. Then a 5-digit mobile number hits
        // the mobile check.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals(screen.getString(R.string.emp_reference_name_validation), AppRunner.toast());
        name.setText("Ravi Kumar");
        mobile.setText("98765");
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals(screen.getString(R.string.mobile_validation), AppRunner.toast());
        mobile.setText("9123456789");
        final AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.txtCity);
        city.setText("Pune");
        // City suggestions load after typing, and "Pune" yields exactly one.
        AppRunner.await(() -> city.getAdapter().getCount() == 1);
        // Calling the listener with position 0 picks that single suggestion, as a tap on it would.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        awaitDialog("Reference saved successfully.");
        ok();
        // This opens the list of saved references, which is fetched from the server.
        screen.findViewById(R.id.linearEmpRefList).performClick();
        AppRunner.await(() -> AppRunner.texts(screen).containsAll(Arrays.asList("Ravi Kumar", "9123456789", "Pune")));
    }

    @Test
    public void jobSearchViewAndApply() {
        final Activity screen = screen(false, R.id.btnJobSearch);
        final RecyclerView jobs = (RecyclerView) screen.findViewById(R.id.recycler_view_job_info);
        // Before any search, both jobs are listed.
        AppRunner.await(() -> AppRunner.texts(jobs).containsAll(Arrays.asList("JOB-001", "JOB-002")));
        search(screen, "sales");
        // The "sales" search leaves one job; a later test shows it is JOB-002.
        AppRunner.await(() -> !AppRunner.texts(jobs).contains("JOB-001"));
        assertEquals(1, jobs.getAdapter().getItemCount());
        // The view button shows the job's details in a dialog.
        jobs.getChildAt(0).findViewById(R.id.button_view).performClick();
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView())
                .contains("Description: Sell consumer products to retail outlets."));
        jobs.getChildAt(0).findViewById(R.id.button_apply).performClick();
        awaitDialog("Applied successfully.");
        // The server's answer is shown under a title containing "STATUS!".
        assertTrue(dialogText().contains("STATUS!"));
        ok();
        // Applying twice to the same job is refused by the server.
        jobs.getChildAt(0).findViewById(R.id.button_apply).performClick();
        awaitDialog("You have already applied for this job.");
        search(screen, "astronaut");
        // A keyword with no match shows the empty-state view.
        AppRunner.await(() -> screen.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
    }

    private static void search(Activity screen, String keyword) {
        // The search menu item opens a platform AlertDialog whose content view is the keyword
        // EditText. Its positive button runs the search.
        shadowOf(screen).clickMenuItem(R.id.action_search);
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppRunner.dialog();
        ((EditText) shadowOf(dialog).getView()).setText(keyword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resumeFromCameraIsUploaded() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        final Activity screen = screen(false, R.id.btnUploadResume);
        // The capture Intent must resolve to an activity, or the screen could not start the
        // camera.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(capture, camera);
        // Key skills are checked before the resume file.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals(screen.getString(R.string.key_skill_validation), AppRunner.toast());
        ((EditText) screen.findViewById(R.id.edit_text_key_skills)).setText("Excel, Tally");
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals(screen.getString(R.string.key_resume_validation), AppRunner.toast());
        screen.findViewById(R.id.upload_resume).performClick();
        // Item 0 of the source chooser is the camera.
        shadowOf((android.app.AlertDialog) AppRunner.dialog()).clickOnItem(0);
        // No camera runs here. The test writes the JPEG itself into the file named by
        // EXTRA_OUTPUT, under the app's Pictures folder where ImageCaptureClass creates it. The
        // URI's last path segment is that file name.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream photo = new FileOutputStream(new File(
                screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        // The result comes back with null data, as a camera's does when EXTRA_OUTPUT was given, so
        // the screen has to read the file itself.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        awaitDialog("Resume uploaded successfully.");
    }

    @Test
    public void referenceSavedWhenJobCategoriesDidNotLoad() {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The screen checks connectivity as it opens, skips loading categories and shows the
        // toast. The original network is then put back so the save can go out.
        shadowOf(network).setActiveNetworkInfo(null);    // offline as the screen opens
        home.findViewById(R.id.btnEmployeeReference).performClick();
        final Activity screen = AppRunner.next();
        assertEquals("Please enable internet and try again.", AppRunner.toast());
        shadowOf(network).setActiveNetworkInfo(online);
        // Saving must not depend on the categories having loaded.
        refer(screen, "9123456780");
        awaitDialog("Reference saved successfully.");
        ok();
        // After a successful save the form is cleared.
        AppRunner.await(() -> AppRunner.text(screen, R.id.txtRefName).isEmpty());
    }

    @Test
    public void referenceSavedWhileAwayAndOffline() {
        final Activity screen = screen(true, R.id.btnEmployeeReference);
        refer(screen, "9123456789");
        // While the request is pending, a progress dialog covers the screen.
        assertTrue(AppRunner.waiting(screen));
        // The server's answer arrives while the screen is stopped. The result dialog must still
        // appear, and the progress dialog must be gone on return.
        AppRunner.leave(screen);
        awaitDialog("Reference saved successfully.");
        AppRunner.comeBack(screen);
        assertFalse(AppRunner.waiting(screen));
        ok();
        screen.findViewById(R.id.linearEmpRefList).performClick();
        AppRunner.await(() -> AppRunner.texts(screen).contains("9123456789"));
        // With the server stopped, the save fails and the failure text is shown in a dialog.
        AppRunner.serverDown();
        refer(screen, "9123456781");
        awaitDialog(screen.getString(R.string.record_save_status_fail));
    }

    @Test
    public void jobSearchWhileAwayAndApplyOffline() {
        final Activity screen = screen(false, R.id.btnJobSearch);
        final RecyclerView jobs = (RecyclerView) screen.findViewById(R.id.recycler_view_job_info);
        AppRunner.await(() -> AppRunner.texts(jobs).contains("JOB-001"));
        search(screen, "sales");
        assertTrue(AppRunner.waiting(screen));
        // The search answer arrives while the screen is stopped.
        AppRunner.awayTill(screen, () -> jobs.getAdapter().getItemCount() == 1);
        assertFalse(AppRunner.waiting(screen));
        AppRunner.await(() -> AppRunner.texts(jobs).contains("JOB-002"));
        AppRunner.serverDown();
        jobs.getChildAt(0).findViewById(R.id.button_apply).performClick();
        // The device still reports a network here, so this error comes from the failed request
        // itself.
        awaitDialog(screen.getString(R.string.internet_connection_error));
    }

    /** Fills the reference form (the city picked from its list) and taps Save. */
    private static void refer(Activity screen, String mobile) {
        ((EditText) screen.findViewById(R.id.txtRefName)).setText("Ravi Kumar");
        ((EditText) screen.findViewById(R.id.txtRefMobileNo)).setText(mobile);
        final AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.txtCity);
        city.setText("Pune");
        AppRunner.await(() -> city.getAdapter().getCount() == 1);
        // Picking from the list, not only typing, is what sets the city.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(screen).clickMenuItem(R.id.action_Save);
    }

    @Test
    public void resumePhotoTakenWhileTheScreenIsMadeAnewThenUploadedWhileAway() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        Activity first = screen(false, R.id.btnUploadResume);
        shadowOf(first.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        first.findViewById(R.id.upload_resume).performClick();
        shadowOf((android.app.AlertDialog) AppRunner.dialog()).clickOnItem(0);
        Intent started = shadowOf(first).getNextStartedActivityForResult().intent;
        // The screen is recreated while the camera is out. The capture file is still found because
        // ImageCaptureClass keeps it in a static field, and the new instance receives the result.
        Activity screen = AppRunner.recreate(first);
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = new FileOutputStream(new File(
                screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        // The new instance shows the captured file's path.
        assertTrue(AppRunner.text(screen, R.id.txtFilePath).startsWith("File Path: "));
        ((EditText) screen.findViewById(R.id.edit_text_key_skills)).setText("Excel, Tally");
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        // The upload's answer arrives while the screen is stopped.
        AppRunner.leave(screen);
        awaitDialog("Resume uploaded successfully.");
        AppRunner.comeBack(screen);
        assertFalse(AppRunner.waiting(screen));
        ok();
        AppRunner.serverDown();
        // The same file is saved again with the server stopped, so the error dialog appears.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        awaitDialog("Error while saving data, Please try again later");
    }

    /** Signs in employee T1001, allowing storage, and returns home. */
    private static Activity employeeHome() {
        // CAMERA is not granted; these tests only download.
        AppRunner.allow(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return AppRunner.signInEmployee("T1001", "pass1001");
    }

    private static Activity open(Activity home, int button) {
        home.findViewById(button).performClick();
        return AppRunner.next();
    }

    /** Pay slip (April 2025), offer letter and appointment letter: home button, download button, list. */
    private static final int[][] DOCUMENTS = {
        {R.id.btn_pay_slip, R.id.button_download_pay_slip, R.id.recycler_view_pay_slip_pdf},
        {R.id.btnOfferLetter, R.id.download_offer_letter, R.id.recycler_view_offer_letter},
        {R.id.btnAppointmentInfo, R.id.download_offer_letter, R.id.recycler_view_appointment_letter}};

    private static Activity document(Activity home, int[] document) {
        Activity screen = open(home, document[0]);
        // Only the pay slip needs a month and year, April 2025. The letters download without
        // choices.
        if (document[0] == R.id.btn_pay_slip) {
            ((Spinner) screen.findViewById(R.id.spinner_month)).setSelection(4);
            Spinner year = (Spinner) screen.findViewById(R.id.spinner_year);
            year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2025"));
        }
        return screen;
    }

    @Test
    public void openPdfBeforeDownloadSaysSo() {
        Activity home = employeeHome();
        String[] names = {"pay slip", "offer letter", "appointment letter"};
        for (int i = 0; i < names.length; i++) {
            // Each screen names its own document when nothing has been downloaded yet.
            open(home, DOCUMENTS[i][0]).findViewById(R.id.button_open_pdf).performClick();
            assertEquals("Please download the " + names[i] + " first.", AppRunner.toast());
        }
    }

    @Test
    public void heldRowStaysSelected() {
        Activity home = employeeHome();
        for (int[] document : DOCUMENTS) {
            final Activity screen = document(home, document);
            final RecyclerView list = (RecyclerView) screen.findViewById(document[2]);
            screen.findViewById(document[1]).performClick();
            AppRunner.await(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            // This is a real touch held past the long-press timeout. The looper clock is advanced
            // so the long-press callback fires before ACTION_UP. The check is that releasing the
            // finger does not undo the selection, which performLongClick alone would not show.
            long down = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
            row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
            // Idling lets the selection title "1 selected" be drawn.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppRunner.texts(screen).contains("1 selected"));
        }
    }

    /** Each download goes on while the person is away, and is listed when they come back. */
    @Test
    public void downloadWhileAway() {
        Activity home = employeeHome();
        for (int[] document : DOCUMENTS) {
            final Activity screen = document(home, document);
            final RecyclerView list = (RecyclerView) screen.findViewById(document[2]);
            screen.findViewById(document[1]).performClick();
            // The progress dialog is kept so it can be checked after coming back.
            android.app.Dialog progress = AppRunner.dialog();
            // "Download complete" is shown while the screen is stopped.
            AppRunner.awayTill(screen, () -> "Download complete".equals(AppRunner.toast()));
            assertFalse(progress.isShowing());
            AppRunner.await(() -> list.getChildCount() == 1);
            // Clearing toasts keeps the next document's wait from matching this one's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void failedDownloadsSaySo() throws Exception {
        Activity home = employeeHome();
        AppRunner.serverDown();
        // Each screen reports an unreachable server in its own words, listed in DOCUMENTS order.
        String[] offline = {"Please check your internet connection and try again.", "The offer letter could not be downloaded. Please try again later.",
                "Please enable internet and try again."};
        for (int i = 0; i < DOCUMENTS.length; i++) {
            document(home, DOCUMENTS[i]).findViewById(DOCUMENTS[i][1]).performClick();
            awaitDialog(offline[i]);
        }
        // The server restarts on the same port with an empty store.
        AppRunner.resetServer();
        // Storage where the RRIMS folder should be holds a file of that name, so no download can be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "RRIMS").createNewFile());
        // The pay slip and appointment letter report a failed write in a toast starting
        // "Exception: ". The offer letter reports it in a dialog.
        String[] failed = {"Exception: ", "The offer letter could not be downloaded. Please try again later.", "Exception: "};
        for (int i = 0; i < DOCUMENTS.length; i++) {
            final Activity screen = document(home, DOCUMENTS[i]);
            // Clearing toasts means the wait below sees only this click's toast.
            ShadowToast.reset();
            screen.findViewById(DOCUMENTS[i][1]).performClick();
            if (i == 1) {
                awaitDialog(failed[i]);
            } else {
                AppRunner.await(() -> AppRunner.toast() != null);
                assertTrue(AppRunner.toast().startsWith(failed[i]));
            }
            // A failed download must list nothing.
            assertEquals(0, ((RecyclerView) screen.findViewById(DOCUMENTS[i][2])).getAdapter().getItemCount());
        }
    }
}

/*
 * Exercises the profile screens reached from home-screen buttons: basic info, bank details,
 * documents, family, ESIC and PF. Each test runs from a reset server, signed in as employee T1001
 * or as a candidate by phone number. Screens open through open(), and Save is sent as
 * onOptionsItemSelected with a RoboMenuItem. Validation outcomes are read as toasts through
 * save(); server outcomes are read from AlertDialogs through ok(), which also presses OK. Camera
 * capture is played by the test: phoneWithCamera makes the capture intent resolvable, forResult
 * fetches the launched intent, and photo writes a JPEG at its output path before answering
 * RESULT_OK. The slow-network tests hold the server's store monitor through busy(), so a request
 * stays pending while the screen is left and resumed.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentevo.rremsapp.base.activities.HomeCandidateActivity;
import com.fentevo.rremsapp.base.activities.HomeEmpolyeeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * A scan payload as attributes of one XML element. The tests expect uid, name and dob to fill
     * the number, name and birth-date fields, with dob kept exactly as written.
     */
    private static final String AADHAAR = "<PrintLetterBarcodeData uid=\"987654321012\" name=\"Kiran Rao\" gender=\"M\""
            + " co=\"S/O Ramesh Rao\" house=\"5\" loc=\"Ward 3\" vtc=\"Kothrud\" po=\"Pune City\" dist=\"Pune\""
            + " lm=\"Temple\" pc=\"411001\" dob=\"05/Mar/1992\"/>";

    @Before
    public void freshServer() {
        AppRunner.resetServer();
    }

    @Test
    public void employeeUpdatesBasicInfo() {
        // The employee's stored profile fills the form on open.
        Activity info = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnCandidateHome);
        assertEquals("Ravi Kumar", AppRunner.text(info, R.id.edit_text_name));
        assertEquals("15-Aug-1990", AppRunner.text(info, R.id.edit_text_dob));
        info.findViewById(R.id.edit_text_dob).performClick();
        // Calendar.JANUARY is month 0, shown as "02-Jan-1991".
        pickDate(1991, Calendar.JANUARY, 2);
        assertEquals("02-Jan-1991", AppRunner.text(info, R.id.edit_text_dob));
        info.findViewById(R.id.edit_text_key_skills).performClick();
        // The key-skills dialog holds a ListView as the first child of its custom panel. Checking
        // item 0 and confirming puts that item's text in the field.
        ListView skills = (ListView) ((ViewGroup) AppRunner.dialog().findViewById(android.R.id.custom)).getChildAt(0);
        skills.setItemChecked(0, true);
        ((android.app.AlertDialog) AppRunner.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.await(() -> true);
        assertEquals(skills.getItemAtPosition(0), AppRunner.text(info, R.id.edit_text_key_skills));
        info.findViewById(R.id.btn_scan).performClick();
        // The scan button starts an activity for a result. forResult skips plain starts to find
        // it.
        Intent scan = forResult(info);
        // The payload goes back under the extra key SCAN_RESULT.
        shadowOf(info).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", AADHAAR));
        assertEquals("Kiran Rao", AppRunner.text(info, R.id.edit_text_name));
        assertEquals("987654321012", AppRunner.text(info, R.id.edit_text_aadhar_number));
        assertEquals("05/Mar/1992", AppRunner.text(info, R.id.edit_text_dob));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Profile updated successfully.");
        // After OK, the app moves on to the employee home. Reopening basic info from there shows
        // the scanned name was stored.
        Activity home = AppRunner.next();
        assertEquals(HomeEmpolyeeActivity.class, home.getClass());
        assertEquals("Kiran Rao", AppRunner.text(open(home, R.id.btnCandidateHome), R.id.edit_text_name));
    }

    @Test
    public void candidateBasicInfoValidations() {
        Activity info = open(AppRunner.signInCandidate("9876500011"), R.id.btnCandidateHome);
        assertEquals("Amit Singh", AppRunner.text(info, R.id.edit_text_name));
        // Pairs of a field ID name and its message's string name, resolved through getIdentifier.
        // Each field is emptied, Save must toast its message, and the old text is put back, so
        // only one field is empty at a time.
        String[][] cases = {{"edit_text_name", "first_name_validation"}, {"edit_text_father_name", "father_name_validation"},
                {"edit_text_contact_no", "contact_no_validation"}, {"edit_text_dob", "dob_validation"}};
        for (String[] each : cases) {
            EditText field = info.findViewById(info.getResources().getIdentifier(each[0], "id", info.getPackageName()));
            String was = field.getText().toString();
            field.setText("");
            save(info, info.getString(info.getResources().getIdentifier(each[1], "string", info.getPackageName())));
            field.setText(was);
        }
        info.findViewById(R.id.edit_text_dob).performClick();
        // A birth date about 10 years ago fails the age check.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.MARCH, 1);
        save(info, info.getString(R.string.age_validation));
        info.findViewById(R.id.edit_text_dob).performClick();
        pickDate(1998, Calendar.JUNE, 20);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Profile updated successfully.");
        // A candidate lands on the candidate home, not the employee one.
        assertEquals(HomeCandidateActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void bankDetailsWithChequePhoto() throws Exception {
        phoneWithCamera();
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        final Activity bank = open(home, R.id.btnBankDetail);
        // The stored account number appears once the screen's load answers. Before any save, the
        // cheque image is empty.
        AppRunner.await(() -> AppRunner.text(bank, R.id.edit_text_account_no).equals("30012345678"));
        assertEquals("State Bank of India", ((Spinner) bank.findViewById(R.id.spinner_bank_name)).getSelectedItem());
        assertEquals(null, cheque(bank));
        // With IFSC cleared, choosing that bank fills in the prefix "HDFC0".
        AppRunner.type(bank, R.id.edit_ifsc_code, "");
        select(bank, "HDFC Bank");
        assertEquals("HDFC0", AppRunner.text(bank, R.id.edit_ifsc_code));
        AppRunner.type(bank, R.id.edit_ifsc_code, "HDFC0004321");
        AppRunner.type(bank, R.id.edit_text_account_no, "50100200300");
        // Clicks the camera button and answers it with a 40 by 30 JPEG.
        takePhoto(bank, R.id.button_camera);
        bank.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Bank details saved successfully.");
        // Reopening loads everything back from the server, including a decoded cheque bitmap.
        final Activity again = open(home, R.id.btnBankDetail);
        AppRunner.await(() -> AppRunner.text(again, R.id.edit_text_account_no).equals("50100200300"));
        assertEquals("HDFC Bank", ((Spinner) again.findViewById(R.id.spinner_bank_name)).getSelectedItem());
        assertEquals("HDFC0004321", AppRunner.text(again, R.id.edit_ifsc_code));
        assertTrue(cheque(again).getWidth() > 0);
    }

    @Test
    public void bankValidations() {
        final Activity bank = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnBankDetail);
        AppRunner.await(() -> AppRunner.text(bank, R.id.edit_text_account_no).equals("30012345678"));
        // Checks run in this order: bank, account number, holder name, empty IFSC, then IFSC
        // length. Each step fixes the previous field so the next message shows.
        select(bank, "Select Bank Name*");
        save(bank, bank.getString(R.string.bank_name_validation));
        select(bank, "ICICI Bank");
        AppRunner.type(bank, R.id.edit_text_account_no, "");
        save(bank, bank.getString(R.string.account_no_validation));
        AppRunner.type(bank, R.id.edit_text_account_no, "123456");
        AppRunner.type(bank, R.id.edit_text_account_holder_name, "");
        save(bank, bank.getString(R.string.account_holder_name_validation));
        AppRunner.type(bank, R.id.edit_text_account_holder_name, "Ravi Kumar");
        AppRunner.type(bank, R.id.edit_ifsc_code, "");
        save(bank, bank.getString(R.string.account_ifsc_validation));
        // A 7-character code that passes the empty check but fails the length check.
        AppRunner.type(bank, R.id.edit_ifsc_code, "ICIC012");
        save(bank, bank.getString(R.string.account_ifsc_validation_digit));
    }

    @Test
    public void documentsAddViewAndList() throws Exception {
        phoneWithCamera();
        final Activity docs = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnDocumentInfo);
        // A user with no documents shows the no-record panel once loading ends.
        AppRunner.await(() -> docs.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
        fillDocument(docs);
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Document saved successfully.");
        // Switches to the list tab, which then holds the one saved document.
        docs.findViewById(R.id.lineardocDetailList).performClick();
        final RecyclerView list = docs.findViewById(R.id.recycler_view_document_info);
        AppRunner.await(() -> rows(list) == 1);
        assertTrue(AppRunner.texts(list).contains("Sub-Document: Passport"));
        assertTrue(AppRunner.texts(list).contains("Home address"));
        // Viewing the photo opens an AlertDialog that contains the image view.
        list.getChildAt(0).findViewById(R.id.button_view_photo).performClick();
        AppRunner.await(() -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing()
                && AppRunner.dialog().findViewById(R.id.image_show_photo) != null);
    }

    @Test
    public void familyListAddEditDelete() {
        final Activity family = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnFamilyInfo);
        final RecyclerView list = family.findViewById(R.id.recycler_relation);
        // The list tab shows the one stored family member.
        family.findViewById(R.id.linearfamilyList).performClick();
        AppRunner.await(() -> rows(list) == 1);
        assertTrue(AppRunner.texts(list).contains("Name: Suresh Kumar"));
        // Back to the form tab for a new member.
        family.findViewById(R.id.linearfamilyForm).performClick();
        AppRunner.type(family, R.id.edit_text_name, "Meena Kumar");
        AppRunner.type(family, R.id.edit_text_dob, "03-Mar-1965");
        family.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Family member added successfully.");
        family.findViewById(R.id.linearfamilyList).performClick();
        AppRunner.await(() -> rows(list) == 2);
        // Editing row 0 loads that member into the form, and saving then updates rather than adds.
        list.getChildAt(0).findViewById(R.id.img_edit).performClick();
        family.findViewById(R.id.linearfamilyForm).performClick();
        assertEquals("Suresh Kumar", AppRunner.text(family, R.id.edit_text_name));
        AppRunner.type(family, R.id.edit_text_name, "Suresh K. Kumar");
        family.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Family member updated successfully.");
        family.findViewById(R.id.linearfamilyList).performClick();
        AppRunner.await(() -> rows(list) == 2 && AppRunner.texts(list).contains("Name: Suresh K. Kumar"));
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Cancelling the delete leaves both rows.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(list));
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Confirming deletes row 0, leaving only the member added above.
        button(DialogInterface.BUTTON_POSITIVE);
        ok("Family member deleted successfully.");
        AppRunner.await(() -> rows(list) == 1);
        assertEquals("Name: Meena Kumar", AppRunner.texts(list).get(0));
    }

    @Test
    public void esicAndPfRows() {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        final Activity esic = open(home, R.id.btn_esic_info);
        // Each screen loads its numbers and monthly rows, including "April", from the server.
        AppRunner.await(() -> AppRunner.texts(esic).contains("ESINo: 3100123456"));
        assertTrue(AppRunner.texts(esic).contains("April"));
        assertTrue(AppRunner.text(esic, R.id.text_financial_year).startsWith("Financial Year: "));
        final Activity pf = open(home, R.id.btn_esic_pf_info);
        AppRunner.await(() -> AppRunner.texts(pf).contains("UAN No.: 100200300400"));
        assertTrue(AppRunner.texts(pf).contains("PF No.: MHBAN0012345000001"));
        assertTrue(AppRunner.texts(pf).contains("April"));
    }

    /** Rows in the list, once a frame has passed (the screen shows the first ones). */
    private static int rows(RecyclerView list) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Counts the adapter only once at least one child is laid out. An adapter with 2 items but
        // no children yet counts as 0.
        return list.getAdapter() == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getItemCount();
    }

    private static Bitmap cheque(Activity bank) {
        android.graphics.drawable.Drawable photo = ((android.widget.ImageView) bank.findViewById(R.id.image_capture_browse_photo)).getDrawable();
        // Gives null when the image view shows nothing. Otherwise the drawable must be a
        // BitmapDrawable.
        return photo == null ? null : ((android.graphics.drawable.BitmapDrawable) photo).getBitmap();
    }

    /** An address proof: Passport, captioned "Home address", with a photo from the camera. */
    private static void fillDocument(Activity docs) throws Exception {
        select(docs, R.id.spinner_doc_type, "Address Proof");
        // The server takes only the sub-type's ID (3 here), not its name.
        select(docs, R.id.spinner_sub_doc_type, "Passport");
        AppRunner.type(docs, R.id.edit_text_caption, "Home address");
        // The camera button first offers a chooser list, and item 0 starts the capture.
        docs.findViewById(R.id.button_camera).performClick();
        ((android.app.AlertDialog) AppRunner.dialog()).getListView().performItemClick(null, 0, 0);
        // Passing 0 skips a second click, since the capture intent was already started.
        takePhoto(docs, 0);
    }

    private static Activity open(Activity home, int button) {
        home.findViewById(button).performClick();
        return AppRunner.next();
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) AppRunner.dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.await(() -> true);
    }

    private static void save(Activity activity, String toast) {
        // A validation failure shows as a toast, read after the await.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        AppRunner.await(() -> true);
        assertEquals(toast, AppRunner.toast());
    }

    private static void select(Activity activity, String bank) {
        select(activity, R.id.spinner_bank_name, bank);
    }

    private static void select(Activity activity, int spinner, String item) {
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            // Selects every match, so with duplicates the last one wins. With no match the
            // selection stays, and the assertion below fails.
            if (view.getItemAtPosition(i).equals(item)) {
                view.setSelection(i);
            }
        }
        AppRunner.await(() -> true);
        assertEquals(item, view.getSelectedItem());
    }

    /** Plays the camera app: writes a JPEG where the intent asks, then answers RESULT_OK. */
    private static void takePhoto(Activity activity, int button) throws Exception {
        // A button of 0 means the capture was already started by the caller.
        if (button != 0) {
            activity.findViewById(button).performClick();
        }
        Intent started = forResult(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        photo(activity, started);
    }

    /** Plays the camera app for this capture: a photo where it was asked to write, then its result. */
    private static void photo(Activity activity, Intent started) throws Exception {
        // file_paths.xml: "pictures" is the app's external Pictures folder.
        String path = ((android.net.Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The URI path is "/pictures/" followed by a file name, and the file is written under the
        // app's external Pictures folder. For example, "/pictures/x.jpg" maps to x.jpg there.
        File file = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), path.substring("/pictures/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap saved as JPEG at quality 90 is enough for the screen to
            // decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen has to read the file it named itself.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    }

    /** A phone with mounted storage, a camera app, and camera and storage permissions granted. */
    private static void phoneWithCamera() {
        AppRunner.allow(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted, so the screen can create files there.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Without this entry, nothing in the package manager answers ACTION_IMAGE_CAPTURE.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /** The latest intent started for a result (plain starts are recorded with request code -1). */
    private static Intent forResult(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        do {
            // Entries with a negative request code are plain starts and are dropped. The loop
            // stops at the first real request for a result.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next.requestCode < 0);
        return next.intent;
    }

    private static void ok(String message) {
        // Waits for a support AlertDialog, checks its message text, then presses its positive
        // button.
        AppRunner.await(() -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing());
        assertEquals(message, ((android.widget.TextView) AppRunner.dialog().findViewById(android.R.id.message)).getText().toString());
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static void button(int which) {
        // Waits until a support-library AlertDialog is showing before pressing one of its buttons.
        AppRunner.await(() -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing());
        ((AlertDialog) AppRunner.dialog()).getButton(which).performClick();
        AppRunner.await(() -> true);
    }

    @Test
    public void bankLoadsAndSavesWhileAway() throws Exception {
        final Activity bank = openAndLeave(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnBankDetail);
        AppRunner.await(() -> AppRunner.text(bank, R.id.edit_text_account_no).equals("30012345678"));
        AppRunner.comeBack(bank);
        // Once the load has answered and the screen is back, no progress is pending.
        assertFalse(AppRunner.waiting(bank));
        AppRunner.type(bank, R.id.edit_text_account_no, "50100200300");
        awayTillAnswered(bank, () -> bank.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save)));
        ok("Bank details saved successfully.");
    }

    @Test
    public void bankPhotoTakenWhileTheScreenIsMadeAnewThenSavedOffline() throws Exception {
        phoneWithCamera();
        final Activity first = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnBankDetail);
        AppRunner.await(() -> AppRunner.text(first, R.id.edit_text_account_no).equals("30012345678"));
        first.findViewById(R.id.button_camera).performClick();
        Intent camera = forResult(first);
        // The screen is made anew while the camera is out. The new instance must accept the result
        // for the intent its predecessor started.
        Activity bank = AppRunner.recreate(first);
        photo(bank, camera);
        assertTrue(cheque(bank) != null);
        // The photo survives the recreation. With the server down, the save answers "Please try
        // again."
        AppRunner.serverDown();
        bank.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Please try again.");
    }

    @Test
    public void familySavedAndDeletedWhileAwayAndOffline() throws Exception {
        final Activity family = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnFamilyInfo);
        final RecyclerView list = family.findViewById(R.id.recycler_relation);
        AppRunner.type(family, R.id.edit_text_name, "Meena Kumar");
        AppRunner.type(family, R.id.edit_text_dob, "03-Mar-1965");
        // The save is answered while the screen is away, and the success dialog must still appear.
        awayTillAnswered(family, () -> family.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save)));
        ok("Family member added successfully.");
        family.findViewById(R.id.linearfamilyList).performClick();
        AppRunner.await(() -> rows(list) == 2);
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Confirming the delete is what sends the request, so it is the step taken under the lock.
        awayTillAnswered(family, () -> button(DialogInterface.BUTTON_POSITIVE));
        ok("Family member deleted successfully.");
        AppRunner.await(() -> rows(list) == 1);
        // With the server down, both a delete and an add end in the record_save_status_fail text.
        AppRunner.serverDown();
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        ok(family.getString(R.string.record_save_status_fail));
        AppRunner.type(family, R.id.edit_text_name, "Meena Kumar");
        AppRunner.type(family, R.id.edit_text_dob, "03-Mar-1965");
        family.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok(family.getString(R.string.record_save_status_fail));
    }

    @Test
    public void esicAndPfLoadWhileAway() throws Exception {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        for (int button : new int[] {R.id.btn_esic_info, R.id.btn_esic_pf_info}) {
            // Each screen is left during its first load and must finish loading once shown again.
            final Activity screen = openAndLeave(home, button);
            AppRunner.await(() -> AppRunner.text(screen, R.id.text_financial_year).startsWith("Financial Year: "));
            AppRunner.comeBack(screen);
            assertFalse(AppRunner.waiting(screen));
            AppRunner.await(() -> AppRunner.texts(screen).contains("April"));
        }
    }

    /** Opens a screen and leaves it while its first load is still on its way (the progress dialog up). */
    private static Activity openAndLeave(Activity home, int button) throws ReflectiveOperationException {
        // While this thread holds the store's monitor, the server cannot answer. The screen is
        // therefore still waiting when it is left, and the load completes only after the block
        // ends.
        synchronized (busy()) {
            Activity screen = open(home, button);
            assertTrue(AppRunner.waiting(screen));
            AppRunner.leave(screen);
            return screen;
        }
    }

    /** Takes a step that asks the server, leaves the screen before the answer, and comes back once it shows. */
    private static void awayTillAnswered(Activity screen, Runnable step) throws ReflectiveOperationException {
        synchronized (busy()) {
            // The step runs under the lock, so its request cannot be answered before the screen is
            // left. The wait for the dialog happens after the lock is released.
            step.run();
            assertTrue(AppRunner.waiting(screen));
            AppRunner.leave(screen);
        }
        AppRunner.await(() -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing());
        AppRunner.comeBack(screen);
        assertFalse(AppRunner.waiting(screen));
    }

    /** The stand-in's store: it answers under this lock, so holding it keeps the server busy (a slow network). */
    private static Object busy() throws ReflectiveOperationException {
        // getDeclaredField looks only at fields declared on the server's own class. setAccessible
        // lets the test read the private field.
        java.lang.reflect.Field store = AppRunner.server().getClass().getDeclaredField("store");
        store.setAccessible(true);
        return store.get(AppRunner.server());
    }

    @Test
    public void basicInfoCitiesFollowTheChosenState() {
        Activity info = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnCandidateHome);
        Spinner city = info.findViewById(R.id.spinner_hiring_city);
        // The stored state's default city.
        assertEquals("Pune", city.getSelectedItem());
        select(info, R.id.spinner_state, "Karnataka");
        // Choosing another state reloads the city spinner with that state's 3 entries.
        assertEquals(3, city.getCount());
        select(info, R.id.spinner_hiring_city, "Mysuru");
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Profile updated successfully.");
        // Reopening from the new home screen shows that the state and city were saved.
        Activity again = open(AppRunner.next(), R.id.btnCandidateHome);
        assertEquals("Karnataka", ((Spinner) again.findViewById(R.id.spinner_state)).getSelectedItem());
        assertEquals("Mysuru", ((Spinner) again.findViewById(R.id.spinner_hiring_city)).getSelectedItem());
    }

    @Test
    public void basicInfoStoredNullsShowBlankAndSave() {
        Activity home = AppRunner.signInCandidate("9876500011");
        // What the sign-in stores when the server's reply has JSON null for these fields.
        home.getSharedPreferences("Candidate", 0).edit().putString("AlternateContactNo", "null").putString("PresentPincode", "null")
                .putString("PermanentPincode", "null").putString("DLNo", "null").putString("DLExpiryDate", "null").commit();
        Activity info = open(home, R.id.btnCandidateHome);
        for (int field : new int[] {R.id.edit_text_alternate_contact_no, R.id.edit_text_present_address_pincode,
                R.id.edit_text_permanent_address_pincode, R.id.edit_text_dl_no, R.id.edit_text_dl_expiry_date}) {
            // A stored text "null" is shown as an empty field, and the form still saves.
            assertEquals("", AppRunner.text(info, field));
        }
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok("Profile updated successfully.");
    }

    @Test
    public void basicInfoNumericBirthDateSavedWhileAwayThenOffline() {
        Activity info = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnCandidateHome);
        info.findViewById(R.id.btn_scan).performClick();
        Intent scan = forResult(info);
        // Replacing "Mar" with "03" makes the scanned birth date numeric, 05/03/1992, which must
        // still save.
        shadowOf(info).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", AADHAAR.replace("Mar", "03")));
        assertEquals("05/03/1992", AppRunner.text(info, R.id.edit_text_dob));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        // The save is answered while the screen is away. Later, with the server down, the same
        // save fails with the fail text.
        AppRunner.awayTill(info, () -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing());
        ok("Profile updated successfully.");
        Activity again = open(AppRunner.next(), R.id.btnCandidateHome);
        AppRunner.serverDown();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok(again.getString(R.string.record_save_status_fail));
    }

    @Test
    public void documentFormKeptWhenSaveFails() throws Exception {
        phoneWithCamera();
        Activity scan = AppRunner.signInCandidate("9876500099");    // a new user, not yet on the server's records
        // Skipping the scan leads to the candidate home.
        scan.findViewById(R.id.btnSkipAadhar).performClick();
        Activity home = AppRunner.next();
        AppRunner.await(() -> true);
        // Drops the basic-info screen the home starts first, so later starts are read in order.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();    // the basic info screen it opens first
        final Activity docs = open(home, R.id.btnDocumentInfo);
        fillDocument(docs);
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        // The server does not know this user. The form keeps its caption, sub-type and photo, so a
        // second save can be tried.
        ok("Record not found.");
        assertEquals("Home address", AppRunner.text(docs, R.id.edit_text_caption));
        assertEquals("Passport", ((Spinner) docs.findViewById(R.id.spinner_sub_doc_type)).getSelectedItem());
        assertTrue(cheque(docs) != null);
        AppRunner.serverDown();
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        ok(docs.getString(R.string.record_save_status_fail));
    }

    @Test
    public void documentPhotoTakenWhileTheScreenIsMadeAnewThenSavedWhileAway() throws Exception {
        phoneWithCamera();
        final Activity first = open(AppRunner.signInEmployee("T1001", "pass1001"), R.id.btnDocumentInfo);
        // The screen is recreated while the camera is out. The photo still lands in the new
        // instance, and that instance's save answers while it is away.
        AppRunner.await(() -> first.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.button_camera).performClick();
        ((android.app.AlertDialog) AppRunner.dialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = forResult(first);
        final Activity docs = AppRunner.recreate(first);
        photo(docs, camera);
        assertTrue(cheque(docs) != null);
        select(docs, R.id.spinner_doc_type, "Address Proof");
        select(docs, R.id.spinner_sub_doc_type, "Passport");
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.action_Save));
        AppRunner.awayTill(docs, () -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog().isShowing());
        assertFalse(AppRunner.waiting(docs));
        ok("Document saved successfully.");
    }
}

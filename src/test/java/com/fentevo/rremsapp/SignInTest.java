/*
 * Drives the app's sign-in screens end to end under Robolectric through the AppRunner helpers,
 * covering employee code-and-password sign-in, candidate sign-in by OTP, password changes and the
 * Aadhaar scan step. Each test taps real views or menu items and then reads the screen, toast,
 * alert or shared preferences that follows. The private helpers at the end wrap the steps many
 * tests repeat: signing in, logging out, waiting for a new alert, and building a fake incoming
 * SMS. The helpers' waits rely on comparing against a toast count or dialog captured before the
 * action.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.activities.CustomScannerActivity;
import com.fentevo.rremsapp.base.activities.HomeCandidateActivity;
import com.fentevo.rremsapp.base.activities.HomeEmpolyeeActivity;
import com.fentevo.rremsapp.base.activities.OtpVerificationActivity;
import com.fentevo.rremsapp.base.activities.ScanAadharActivity;
import com.fentevo.rremsapp.base.webservices.ServiceRequestResponse;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The toast for a refused employee sign-in, whether the password was never right or has since
     * been changed away.
     */
    private static final String WRONG = "Invalid employee code or password.";

    /**
     * Runs before each test; several tests change T1001's password to new1001 or soap1001, while
     * others expect pass1001 to work.
     */
    @Before
    public void freshServer() {
        AppRunner.resetServer();
    }

    @Test
    public void employeeSignsInWithProfile() {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        assertEquals(HomeEmpolyeeActivity.class, home.getClass());
        // Sign-in stores the employee's profile in shared preferences, so the name is read back
        // from there rather than from the screen.
        assertEquals("Ravi Kumar", new SharedPreferenceManager(home).getCandidateName());
    }

    @Test
    public void employeeLoginNeedsBothFieldsAndTheRightPassword() {
        Activity login = AppRunner.choose(R.id.button_Sign_In_With_Email);
        // Each call returns the toast that follows, so the empty code is reported before the
        // password is looked at.
        assertEquals("Please Enter Employee Code.", signIn(login, "", "pass1001"));
        assertEquals("Please Enter Password.", signIn(login, "T1001", ""));
        assertEquals(WRONG, signIn(login, "T1001", "pass1002"));
    }

    @Test
    public void rememberMeFillsInTheNextVisitUntilUnticked() {
        Activity login = AppRunner.choose(R.id.button_Sign_In_With_Email);
        AppRunner.type(login, R.id.edit_text_employee_code, "T1001");
        // The box holds the wrong password "pass100" at the moment Remember me is ticked, then is
        // corrected; the saved password is the one typed when Sign in is tapped.
        AppRunner.type(login, R.id.edit_text_password, "pass100");
        login.findViewById(R.id.checkbox_Remeber_Me).performClick();
        AppRunner.type(login, R.id.edit_text_password, "pass1001");    // corrected after ticking
        login.findViewById(R.id.button_sign_in).performClick();
        // The logout helper reopens the employee login, which shows whatever was remembered.
        Activity again = logout(AppRunner.next());
        assertEquals("T1001", AppRunner.text(again, R.id.edit_text_employee_code));
        assertEquals("pass1001", AppRunner.text(again, R.id.edit_text_password));
        // Unticking before signing in again must clear both saved fields, so the third visit shows
        // two empty boxes, checked as one joined empty string.
        again.findViewById(R.id.checkbox_Remeber_Me).performClick();
        again.findViewById(R.id.button_sign_in).performClick();
        Activity third = logout(AppRunner.next());
        assertEquals("", AppRunner.text(third, R.id.edit_text_employee_code) + AppRunner.text(third, R.id.edit_text_password));
    }

    @Test
    public void signInAndPasswordChangeFinishWhileAway() {
        Activity login = AppRunner.choose(R.id.button_Sign_In_With_Email);
        AppRunner.type(login, R.id.edit_text_employee_code, "T1001");
        AppRunner.type(login, R.id.edit_text_password, "pass1001");
        login.findViewById(R.id.button_sign_in).performClick();
        // The progress dialog is captured before leaving, so it can be checked after the sign-in
        // finishes with the login screen in the background.
        Dialog progress = AppRunner.dialog();
        AppRunner.leave(login);
        Activity home = AppRunner.next();
        // A progress dialog left showing over a finished screen would fail here.
        assertFalse(progress.isShowing());
        home.findViewById(R.id.btn_change_password).performClick();
        Activity change = AppRunner.next();
        AppRunner.type(change, R.id.edit_old_password, "pass1001");
        AppRunner.type(change, R.id.edit_new_password, "new1001");
        AppRunner.type(change, R.id.edit_confirm_password, "new1001");
        // Save is an options-menu item, not a button, so it is clicked through the activity's
        // shadow.
        shadowOf(change).clickMenuItem(R.id.action_Save);
        progress = AppRunner.dialog();
        AppRunner.leave(change);
        // The result alert must appear while the change screen is still away, and it is told apart
        // from the progress dialog by identity.
        assertEquals("Password changed successfully.", message(progress));
        AppRunner.comeBack(change);
        assertFalse(progress.isShowing());
    }

    @Test
    public void forgotPasswordShowsServerStatusOrError() {
        Activity login = AppRunner.choose(R.id.button_Sign_In_With_Email);
        AppRunner.type(login, R.id.edit_text_employee_code, "T1001");
        login.findViewById(R.id.button_forget_password).performClick();
        assertTrue(message(null).startsWith("A new password has been sent"));
        Object status = AppRunner.dialog();
        AppRunner.type(login, R.id.edit_text_employee_code, "T9999");
        login.findViewById(R.id.button_forget_password).performClick();
        assertEquals("Employee code not found.", message(status));
    }

    @Test
    public void candidateSignsInWithOtp() {
        Activity home = AppRunner.signInCandidate("9876500011");
        assertEquals(HomeCandidateActivity.class, home.getClass());
        assertEquals("C2001", new SharedPreferenceManager(home).getCandidateCode());
    }

    @Test
    public void wrongOtpIsRefusedAndUnknownMobileIsANewUser() {
        Activity otp = AppRunner.otpScreen("9876500011");
        // A seven-digit code cannot match the OTP the server sent, so the screen stays and a
        // mismatch toast appears.
        AppRunner.type(otp, R.id.edit_text_otp_no, "1234567");
        otp.findViewById(R.id.button_Verify).performClick();
        assertEquals(otp.getString(R.string.otp_validation_mismatch), AppRunner.toast());
        // A mobile number with no candidate record still signs in, but lands on the Aadhaar scan
        // with no candidate code saved.
        Activity scan = AppRunner.signInCandidate("9000000001");
        assertEquals(ScanAadharActivity.class, scan.getClass());
        assertEquals("", new SharedPreferenceManager(scan).getCandidateCode());
    }

    @Test
    public void otpVerifiedOfflineSaysSo() {
        Activity otp = AppRunner.otpScreen("9876500011");
        AppRunner.type(otp, R.id.edit_text_otp_no, AppRunner.lastOtp("9876500011"));
        // The correct OTP is already typed, so the only failure left when Verify is tapped is the
        // server being unreachable.
        AppRunner.serverDown();
        otp.findViewById(R.id.button_Verify).performClick();
        assertEquals(otp.getString(R.string.internet_connection_error), message(AppRunner.dialog()));
    }

    @Test
    public void signInRecordMissingAFieldIsNotKeptSignedIn() {
        // The OTP screen as the phone screen opens it, with a service record that lacks most fields.
        Intent otpScreen = new Intent(RuntimeEnvironment.getApplication(), OtpVerificationActivity.class).putExtra("otpNo", "123456")
                .putExtra("mobileNo", "9876500011").putExtra("jsonResult", "[{\"CandidateCode\":\"C2001\",\"CandidateID\":\"2001\"}]");
        // Starts the OTP screen directly with this intent, skipping the phone screen and the
        // server.
        Activity otp = AppRunner.start(otpScreen);
        AppRunner.type(otp, R.id.edit_text_otp_no, "123456");
        otp.findViewById(R.id.button_Verify).performClick();
        // The next screen opens, but the incomplete record must not leave the user marked as
        // signed in.
        assertFalse(new SharedPreferenceManager(AppRunner.next()).getSharedPreferenceExistence());
    }

    @Test
    public void resendAfterCountdownSendsANewOtp() {
        Activity otp = AppRunner.otpScreen("9876500011");
        String first = AppRunner.lastOtp("9876500011");
        // Idling the main looper 46 seconds runs out the resend countdown so the Resend button
        // becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        View resend = otp.findViewById(R.id.btnResend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Resend is asynchronous; waiting until the stored OTP differs from the first one ensures
        // the new code exists before it is typed.
        AppRunner.await(() -> !first.equals(AppRunner.lastOtp("9876500011")));
        // After a resend, the first OTP must no longer be accepted.
        AppRunner.type(otp, R.id.edit_text_otp_no, first);
        otp.findViewById(R.id.button_Verify).performClick();
        assertEquals(otp.getString(R.string.otp_validation_mismatch), AppRunner.toast());
        AppRunner.type(otp, R.id.edit_text_otp_no, AppRunner.lastOtp("9876500011"));
        otp.findViewById(R.id.button_Verify).performClick();
        assertEquals(HomeCandidateActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void otpFromSmsSignsIn() {
        Activity otp = AppRunner.otpScreen("9876500011");
        String code = AppRunner.lastOtp("9876500011");
        // Simulates an incoming SMS: the pdus extra holds one encoded message from an alphanumeric
        // sender and format tells the platform how to decode it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("AM-APPSMS", "Your OTP is " + code)}).putExtra("format", "3gpp"));
        assertEquals(HomeCandidateActivity.class, AppRunner.next().getClass());
        // The screen fills the OTP box from the SMS text and verifies on its own, with no tap on
        // Verify.
        assertEquals(code, AppRunner.text(otp, R.id.edit_text_otp_no));
    }

    @Test
    public void aadhaarScanIsSavedAndMarkedOnTheServer() {
        // Employee T1002 has no Aadhaar on record, so sign-in stops at the scan screen instead of
        // home.
        Activity scan = AppRunner.signInEmployee("T1002", "pass1002");
        assertEquals(ScanAadharActivity.class, scan.getClass());
        scan.findViewById(R.id.btnScanAadhar).performClick();
        Intent camera = shadowOf(scan).getNextStartedActivity();
        assertEquals(CustomScannerActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(scan).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());    // backed out: nothing read
        scan.findViewById(R.id.btnScanAadhar).performClick();
        camera = shadowOf(scan).getNextStartedActivity();
        // The scanner returns the card's XML in SCAN_RESULT; the uid attribute is what ends up
        // saved as the Aadhaar number.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "<?xml version=\"1.0\"?><PrintLetterBarcodeData uid=\"123412341234\" name=\"Priya Nair\" gender=\"F\""
                + " yob=\"1990\" co=\"S/O Ramesh Nair\" vtc=\"Kochi\" pc=\"682001\"/>"));
        Activity home = AppRunner.next();
        assertEquals(HomeEmpolyeeActivity.class, home.getClass());
        assertEquals("123412341234", new SharedPreferenceManager(home).getAadharNumber());
        Activity login = logout(home);
        // Signing in again goes straight home instead of to the scan, showing the scan was
        // recorded for T1002 on the server.
        signIn(login, "T1002", "pass1002");
        assertEquals(HomeEmpolyeeActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void skipAadhaarGoesHome() {
        // This candidate has no Aadhaar on record, so OTP sign-in lands on the scan screen, where
        // Skip must lead home.
        Activity scan = AppRunner.signInCandidate("9876500012");
        assertEquals(ScanAadharActivity.class, scan.getClass());
        scan.findViewById(R.id.btnSkipAadhar).performClick();
        assertEquals(HomeCandidateActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void changePasswordChecksConfirmationAndReplacesPassword() throws Exception {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        home.findViewById(R.id.btn_change_password).performClick();
        Activity change = AppRunner.next();
        AppRunner.type(change, R.id.edit_old_password, "pass1001");
        AppRunner.type(change, R.id.edit_new_password, "new1001");
        // The confirmation differs from the new password, so Save must stop with a toast before
        // any request is made.
        AppRunner.type(change, R.id.edit_confirm_password, "new1002");
        shadowOf(change).clickMenuItem(R.id.action_Save);
        assertEquals(change.getString(R.string.confirm_password_match_validation), AppRunner.toast());
        AppRunner.type(change, R.id.edit_confirm_password, "new1001");
        shadowOf(change).clickMenuItem(R.id.action_Save);
        assertEquals("Password changed successfully.", message(null));
        // The change is checked through the service itself: the old password is refused and the
        // new one accepted.
        assertFalse(soapLogin("pass1001"));
        assertTrue(soapLogin("new1001"));
        Activity login = logout(home);
        // The app's own sign-in must also refuse the old password after logout.
        assertEquals(WRONG, signIn(login, "T1001", "pass1001"));
        signIn(login, "T1001", "new1001");
        assertEquals(HomeEmpolyeeActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void soapChangePasswordServesRestLogin() throws Exception {
        Activity home = AppRunner.signInEmployee("T1001", "pass1001");
        // The password is changed by calling the service class directly, bypassing the screens;
        // the app's sign-in must then accept the new password.
        String answer = ServiceRequestResponse.changePassword("T1001", "1001", "pass1001", "soap1001");
        assertTrue(new JSONArray(answer).getJSONObject(0).getBoolean("State"));
        signIn(logout(home), "T1001", "soap1001");
        assertEquals(HomeEmpolyeeActivity.class, AppRunner.next().getClass());
    }

    private static boolean soapLogin(String password) throws Exception {
        // The login answer is a JSON array whose first object's State boolean tells whether the
        // password was accepted.
        return new JSONArray(ServiceRequestResponse.login("T1001", password)).getJSONObject(0).getBoolean("State");
    }

    /** Taps Sign in with these; gives the toast that follows, or null when a screen opens. */
    private static String signIn(Activity login, String code, String password) {
        // Counting toasts before typing means only a toast caused by this tap makes the method
        // return a message.
        final int shown = ShadowToast.shownToastCount();
        AppRunner.type(login, R.id.edit_text_employee_code, code);
        AppRunner.type(login, R.id.edit_text_password, password);
        login.findViewById(R.id.button_sign_in).performClick();
        // Waits for either outcome; peeking leaves the started activity queued, so a caller can
        // still take it with AppRunner.next().
        AppRunner.await(() -> ShadowToast.shownToastCount() > shown
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return ShadowToast.shownToastCount() > shown ? AppRunner.toast() : null;
    }

    /** Logs out from the employee home; gives the employee login opened again. */
    private static Activity logout(Activity home) {
        home.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) AppRunner.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout returns to the sign-in choice screen, from which the employee login has to be
        // chosen again.
        AppRunner.next().findViewById(R.id.button_Sign_In_With_Email).performClick();
        return AppRunner.next();
    }

    /** Waits for an alert other than the given one and gives its message. */
    private static String message(final Object previous) {
        // Only a support-library AlertDialog counts, which skips the progress dialog, and identity
        // with previous skips an alert already seen.
        AppRunner.await(() -> AppRunner.dialog() instanceof AlertDialog && AppRunner.dialog() != previous);
        return ((TextView) AppRunner.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender (letters, digits, space and '-' only). */
    private static byte[] pdu(String sender, String text) {
        // Both the sender and the text are packed seven bits per character.
        byte[] from = septets(sender);
        byte[] body = septets(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 4, (byte) (from.length * 2), (byte) 0xD0}, 0, 4);
        out.write(from, 0, from.length);
        // The last byte before the body is the text's character count, not the packed byte count:
        // "Your OTP is 123456" has 18 characters in 16 bytes.
        out.write(new byte[]{0, 0, 0x52, 0x21, 0x71, 0x01, 0, 0, 0, (byte) text.length()}, 0, 10);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** GSM 7-bit packing; those characters have their ASCII codes in the GSM default alphabet. */
    private static byte[] septets(String text) {
        // Rounds seven bits per character up to whole bytes: nine characters need 63 bits, so (63
        // + 7) / 8 = 8 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Character i starts at bit i * 7; its low bits go into that byte shifted by the bit
            // offset, and the compound assignment drops bits past the byte.
            out[bit / 8] |= text.charAt(i) << (bit % 8);
            // At offsets 0 and 1 all seven bits fit in one byte; from offset 2 on, the rest spills
            // into the next byte, e.g. i = 1 starts at bit 7, so the next byte gets char >> 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        return out;
    }
}

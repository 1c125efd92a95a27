/*
 * Drives the leave and query screens for employee T1001 under Robolectric, starting from a reset
 * server and a fresh sign-in before each test. Every test starts from the home activity. It opens
 * a screen from a home card, fills spinners and date pickers, and presses the Save menu item. It
 * then reads back toasts, dialog texts and list rows. The helpers follow one order: act on a view,
 * let the main looper idle through frame(), then read. awaitRows keeps idling until a RecyclerView
 * shows an exact child count. Dates are offsets from today, formatted dd-MMM-yyyy in English to
 * match what the screens display.
 */
package com.fentevo.rremsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentevo.rremsapp.base.supportclasses.CommonFunction;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tall screen, so every row of the lists is laid out without scrolling. */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Home activity from the latest sign-in; open() and the query tests start every screen from
     * it.
     */
    private Activity home;

    @Before
    public void signIn() {
        // The reset gives each test the same stored data, which is why the first save is always
        // "Leave application 1".
        AppRunner.resetServer();
        home = AppRunner.signInEmployee("T1001", "pass1001");
    }

    @Test
    public void applyForLeave() {
        Activity leave = addDays();
        // Texts come row by row: a date, then its leave type. The middle day is First Half because
        // addDays changed row 1.
        List<String> rows = AppRunner.texts(leave.findViewById(R.id.recycler_view_leave));
        assertEquals(Arrays.asList(day(2), "Full Day", day(3), "First Half", day(4), "Full Day"), rows);
        save(leave);
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Leave application 1 submitted successfully."));
        // A successful save clears the form: an empty from date, the reason back at its prompt,
        // and the day list hidden.
        assertEquals("", ((EditText) leave.findViewById(R.id.edit_text_fromDate)).getText().toString());
        assertEquals(0, ((Spinner) leave.findViewById(R.id.spinner_leave_reason)).getSelectedItemPosition());
        assertEquals(View.GONE, leave.findViewById(R.id.llRecycler).getVisibility());
    }

    @Test
    public void leaveStatusReportListsStoredApplications() {
        save(addDays());
        Activity report = open(1);
        // Search reports only the first failing check as a toast, so each pick below clears one
        // check and exposes the next one.
        assertEquals(text(R.string.leave_from_date), search(report));
        // From today+10 with the to date still empty.
        pick(report, R.id.edit_text_fromDate, 10);
        assertEquals(text(R.string.leave_to_date), search(report));
        pick(report, R.id.edit_text_toDate, 0);
        // The to date is today, which is before the from date, but the missing status is checked
        // first.
        assertEquals(text(R.string.leave_status), search(report));
        Spinner status = (Spinner) report.findViewById(R.id.spinner_leave_status);
        status.setSelection(1);
        // With a status chosen, a from date 10 days after the to date fails the order check.
        assertEquals(text(R.string.leave_from_to_date_difference), search(report));
        // The range today to today+10 now covers the saved days 2 to 4.
        pick(report, R.id.edit_text_fromDate, 0);
        pick(report, R.id.edit_text_toDate, 10);
        search(report);
        awaitRows((RecyclerView) report.findViewById(R.id.recycler_view_leave), 1);
        // The one application spans day(2) to day(4), counted as 3 days, and is still Pending
        // under status position 1.
        assertTrue(AppRunner.texts(report).containsAll(Arrays.asList("Total Record(s): 1", "Leave Type: Planned Leave",
                "Leave Date: " + day(2) + " to " + day(4), "Leave Days: 3", "Leave Status: Pending")));
        // Status position 2 matches nothing, so the answer is a dialog rather than rows.
        status.setSelection(2);
        search(report);
        AppRunner.await(() -> AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("No leave applications found."));
    }

    @Test
    public void viewDetailListsTheDays() {
        save(addDays());
        Activity report = report(30, 3);
        search(report);
        // View Detail on the single row opens a DialogFragment, found below by its tag.
        awaitRows((RecyclerView) report.findViewById(R.id.recycler_view_leave), 1).getChildAt(0).findViewById(R.id.btnViewDetail).performClick();
        frame();
        DialogFragment detail = (DialogFragment) ((FragmentActivity) report).getSupportFragmentManager().findFragmentByTag("Query Fragment");
        // One row for each of the 3 days, each with 4 texts, makes 12 texts. subList(4, 8) is the
        // second row, day(3) as First Half, applied today.
        List<String> days = AppRunner.texts(awaitRows((RecyclerView) detail.getView().findViewById(R.id.recycler_view_leave), 3));
        assertEquals(Arrays.asList("Leave Date: " + day(3), "Leave Type: First Half", "Leave Status: Pending",
                "Applied Date: " + day(0)), days.subList(4, 8));
        assertEquals(12, days.size());
    }

    @Test
    public void voiceOfAssociate() {
        home.findViewById(R.id.btnVOA).performClick();
        Activity voa = AppRunner.next();
        TextView total = (TextView) voa.findViewById(R.id.txtQuerylist);
        // This user starts with no queries of their own under the default filter.
        AppRunner.await(() -> total.getText().toString().equals("QUERY LIST - Total Records : 0"));
        Spinner filter = (Spinner) voa.findViewById(R.id.spnVOA);
        // Filter position 1 lists a query already stored on the server.
        filter.setSelection(1);
        RecyclerView list = (RecyclerView) voa.findViewById(R.id.rvVOA);
        assertTrue(AppRunner.texts(awaitRows(list, 1)).contains("DESCRIPTION: Salary for October not credited."));
        // Save without a query type is refused first. With type 2 but empty remarks, the remarks
        // message follows.
        assertEquals(text(R.string.query_type_validation), menuSave(voa));
        ((Spinner) voa.findViewById(R.id.spinner_type)).setSelection(2);
        assertEquals(text(R.string.query_type_remarks_validation), menuSave(voa));
        ((EditText) voa.findViewById(R.id.edit_text_remarks)).setText("Need the leave policy.");
        menuSave(voa);
        AppRunner.await(() -> AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Your query has been submitted successfully."));
        // After the query is submitted, the type spinner resets to its prompt.
        assertEquals(0, ((Spinner) voa.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        filter.setSelection(0);
        // frame() inside the condition lets the list lay out again on every poll.
        AppRunner.await(() -> {
            frame();
            return AppRunner.texts(list).containsAll(Arrays.asList("STATUS: Open", "DESCRIPTION: Need the leave policy."));
        });
    }

    @Test
    public void leaveDateRules() {
        Activity leave = open(0);
        assertEquals(text(R.string.leave_application_type), menuSave(leave));
        ((Spinner) leave.findViewById(R.id.spinner_application_type)).setSelection(1);
        assertEquals(text(R.string.leave_reason), menuSave(leave));
        ((Spinner) leave.findViewById(R.id.spinner_leave_reason)).setSelection(1);
        assertEquals(text(R.string.leave_from_date), menuSave(leave));
        pick(leave, R.id.edit_text_fromDate, 3);
        assertEquals(day(3), ((EditText) leave.findViewById(R.id.edit_text_fromDate)).getText().toString());
        assertEquals(text(R.string.leave_to_date), menuSave(leave));
        pick(leave, R.id.edit_text_toDate, 1);
        // From day(3) with to day(1): the to date is before the from date.
        assertEquals(text(R.string.leave_from_to_date_difference), menuSave(leave));
        // A from date of yesterday fails the past-date check instead.
        pick(leave, R.id.edit_text_fromDate, -1);
        assertEquals(text(R.string.leave_from_date_difference), menuSave(leave));
        // From today to tomorrow passes every date check, so the remaining complaint is that no
        // days were added.
        pick(leave, R.id.edit_text_fromDate, 0);
        assertEquals(text(R.string.leave_add_dates), menuSave(leave));
        // The checks rest on CommonFunction's dd-MMM-yyyy rules: another form does not parse
        assertEquals(-1, CommonFunction.getDateDifference("05-Mar-2025", "04-Mar-2025"));
        // The first date is not dd-MMM-yyyy, so the difference comes back 0.
        assertEquals(0, CommonFunction.getDateDifference("2025-03-05", "04-Mar-2025"));
        // Yesterday counts as before today; today does not, and neither does a string that fails
        // to parse.
        assertTrue(CommonFunction.getFromDateDifference(day(-1)));
        assertFalse(CommonFunction.getFromDateDifference(day(0)));
        assertFalse(CommonFunction.getFromDateDifference("2000-01-01"));
    }

    /** In a zone that keeps daylight saving, the day the clocks go forward is 23 hours long. */
    @Test
    public void toDateBeforeFromDateOverTheSpringChange() {
        // The old default is kept and restored in finally, so later tests run in their usual zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity leave = open(0);
            ((Spinner) leave.findViewById(R.id.spinner_application_type)).setSelection(1);
            ((Spinner) leave.findViewById(R.id.spinner_leave_reason)).setSelection(1);
            // From 15 March with to 14 March: the to date is the 23-hour day, one day before the
            // from date, and the order check must still fire.
            pick(leave, R.id.edit_text_fromDate, 2027, Calendar.MARCH, 15);
            pick(leave, R.id.edit_text_toDate, 2027, Calendar.MARCH, 14);
            assertEquals(text(R.string.leave_from_to_date_difference), menuSave(leave));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Leave Status Report from today to this many days on, with this status. */
    private Activity report(int toDay, int status) {
        // Status is a spinner position; tests use 1 for Pending.
        Activity report = open(1);
        pick(report, R.id.edit_text_fromDate, 0);
        pick(report, R.id.edit_text_toDate, toDay);
        ((Spinner) report.findViewById(R.id.spinner_leave_status)).setSelection(status);
        return report;
    }

    /** Leave Application with Planned Leave, Medical, three days from the day after tomorrow, the second a First Half. */
    private Activity addDays() {
        Activity leave = open(0);
        Spinner reason = (Spinner) leave.findViewById(R.id.spinner_leave_reason);
        // Checking the reason list pins down that index 2 below means Medical.
        assertEquals(Arrays.asList("Select Leave Reason", "Family Function", "Medical", "Personal Work"), items(reason));
        ((Spinner) leave.findViewById(R.id.spinner_application_type)).setSelection(2);
        reason.setSelection(2);
        pick(leave, R.id.edit_text_fromDate, 2);
        pick(leave, R.id.edit_text_toDate, 4);
        // Add Leave Dates builds one row for each day from day(2) to day(4).
        leave.findViewById(R.id.btnAddLeaveDates).performClick();
        RecyclerView rows = awaitRows((RecyclerView) leave.findViewById(R.id.recycler_view_leave), 3);
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spinner_leave_type)).setSelection(1);
        // Lets the spinner report its new selection before the caller reads or saves.
        frame();
        return leave;
    }

    private void save(Activity leave) {
        menuSave(leave);
        // Waiting for a support-library AlertDialog skips any other dialog shown while the request
        // runs.
        AppRunner.await(() -> AppRunner.dialog() instanceof android.support.v7.app.AlertDialog && AppRunner.dialog().isShowing());
    }

    /** Home's Leave Management card, then the chooser's option (0 Leave Application, 1 Status Report). */
    private Activity open(int option) {
        home.findViewById(R.id.btnLeaveManagement).performClick();
        // The Leave Management card shows a platform AlertDialog list, and clickOnItem picks the
        // option as if tapped.
        shadowOf((android.app.AlertDialog) AppRunner.dialog()).clickOnItem(option);
        return AppRunner.next();
    }

    private static String search(Activity report) {
        // The report screen's Search is the same action_Save menu item.
        return menuSave(report);
    }

    private static String menuSave(Activity activity) {
        // Returns the latest toast after one frame, which is where validation failures show.
        shadowOf(activity).clickMenuItem(R.id.action_Save);
        frame();
        return AppRunner.toast();
    }

    private static void pick(Activity activity, int field, int daysFromToday) {
        // Calendar.add carries over month and year: offset 4 on 29 December gives 2 January.
        Calendar day = calendar(daysFromToday);
        pick(activity, field, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void pick(Activity activity, int field, int year, int month, int dayOfMonth) {
        // Tapping the field opens a DatePickerDialog, and confirming it writes the date into the
        // field. The month is zero-based, as in Calendar.MARCH.
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) AppRunner.dialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }

    private static RecyclerView awaitRows(RecyclerView list, int count) {
        AppRunner.await(() -> {
            frame();
            // The count must match exactly. The tall-screen qualifier keeps every row laid out, so
            // the child count equals the row count.
            return list.getAdapter() != null && list.getChildCount() == count;
        });
        return list;
    }

    /** Lets a drawing frame pass, so lists lay out and spinners report their selection. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<String> items(Spinner spinner) {
        // Includes position 0, the prompt text.
        String[] out = new String[spinner.getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = spinner.getItemAtPosition(i).toString();
        }
        return Arrays.asList(out);
    }

    private static Calendar calendar(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return day;
    }

    private static String day(int daysFromToday) {
        // Locale.ENGLISH keeps month abbreviations such as "Mar" whatever the default locale.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(calendar(daysFromToday).getTime());
    }

    private static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void savedPeriodIsTheAddedDays() {
        Activity leave = addDays();
        // The from date is moved to day(3) after the days were added, yet the saved period below
        // still runs day(2) to day(4), taken from the added rows.
        pick(leave, R.id.edit_text_fromDate, 3);
        save(leave);
        Activity report = report(10, 1);
        search(report);
        awaitRows((RecyclerView) report.findViewById(R.id.recycler_view_leave), 1);
        assertTrue(AppRunner.texts(report).containsAll(Arrays.asList("Leave Date: " + day(2) + " to " + day(4), "Leave Days: 3")));
    }

    /** A save and a search each finish while the person is away from the screen. */
    @Test
    public void requestsFinishWhileAway() {
        Activity leave = addDays();
        // No frame() after the click, so the dialog read next is the one shown while the request
        // is pending.
        shadowOf(leave).clickMenuItem(R.id.action_Save);
        android.app.Dialog progress = AppRunner.dialog();
        // The screen is left until the result dialog exists. The progress dialog must be gone, and
        // the success text must be shown regardless.
        AppRunner.awayTill(leave, () -> AppRunner.dialog() instanceof android.support.v7.app.AlertDialog);
        assertFalse(progress.isShowing());
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Leave application 1 submitted successfully."));
        Activity report = report(10, 1);
        shadowOf(report).clickMenuItem(R.id.action_Save);
        progress = AppRunner.dialog();
        // The report's total line updates even though the answer arrived while the screen was
        // away.
        AppRunner.awayTill(report, () -> AppRunner.text(report, R.id.text_view_leave_report_total).equals("Total Record(s): 1"));
        assertFalse(progress.isShowing());
        awaitRows((RecyclerView) report.findViewById(R.id.recycler_view_leave), 1);
    }

    @Test
    public void offlineSearchAndSaveSaySo() {
        save(addDays());
        Activity report = report(10, 1);
        search(report);
        awaitRows((RecyclerView) report.findViewById(R.id.recycler_view_leave), 1);
        // From here on the server cannot be reached. The search shows the connection error and
        // hides the list that was shown before.
        AppRunner.serverDown();
        search(report);
        AppRunner.await(() -> AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains(text(R.string.internet_connection_error)));
        assertEquals(View.GONE, report.findViewById(R.id.llRecycler).getVisibility());
        // A new application built from the same home screen now gets the save-error text instead
        // of a number.
        save(addDays());
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Error while saving data, Please try again later"));
    }

    @Test
    public void voiceOfAssociateSaveWhileAwayAndOffline() {
        home.findViewById(R.id.btnVOA).performClick();
        Activity voa = AppRunner.next();
        // Waits for the first load, so the save below does not race it.
        AppRunner.await(() -> AppRunner.text(voa, R.id.txtQuerylist).equals("QUERY LIST - Total Records : 0"));
        ((Spinner) voa.findViewById(R.id.spinner_type)).setSelection(2);
        AppRunner.type(voa, R.id.edit_text_remarks, "Need the leave policy.");
        shadowOf(voa).clickMenuItem(R.id.action_Save);
        android.app.Dialog progress = AppRunner.dialog();
        AppRunner.awayTill(voa, () -> AppRunner.dialog() instanceof android.support.v7.app.AlertDialog);
        assertFalse(progress.isShowing());
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Your query has been submitted successfully."));
        // The same query flow with the server down ends in the save-error dialog.
        AppRunner.serverDown();
        ((Spinner) voa.findViewById(R.id.spinner_type)).setSelection(2);
        AppRunner.type(voa, R.id.edit_text_remarks, "Need the holiday list.");
        save(voa);
        assertTrue(AppRunner.texts(AppRunner.dialog().getWindow().getDecorView()).contains("Error while saving data, Please try again later"));
    }
}

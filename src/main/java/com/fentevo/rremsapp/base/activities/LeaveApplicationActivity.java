/*
 * Collects a leave application: the user picks an application type, a leave reason and a from/to
 * date range, then expands the range into one row per day, where each day's leave type can be
 * changed. Adding dates validates the form and builds a fresh LeaveApplicationAdapter over a list
 * from getDaysBetweenDates; that list is the only place the per-day choices live, and row spinners
 * write back into it through saveSpinnerState. Save validates again, requires a non-empty adapter
 * and a connection, then posts the form and the per-day list through Volley. A successful reply
 * clears the fields and empties the list.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.LeaveType;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.CommonFunction;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.DatePickerDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity {
    /**
     * Static reference set in onCreate to the most recently created instance.
     */
    public static LeaveApplicationActivity instance;
    AlertDialogManager alertDialog;
    Button btnAddLeaveDates;
    ConnectionDetector cd;
    DatePickerDialogManager datePicker;
    DataBaseHandlerSelect dbSelect;
    EditText edit_text_fromDate;
    EditText edit_text_toDate;
    /**
     * Gates only showDialog, so a progress dialog is not shown when the activity is not in front.
     * Only onCreate and onStart set it to true, so after onPause and onResume without onStop it
     * stays false.
     */
    boolean isActivityOnFront;
    LeaveApplicationAdapter leaveAdapter;
    LinearLayout llRecycler;
    Dialog pDialog;
    RecyclerView recycler_view_leave;
    SharedPreferenceManager spManager;
    Spinner spinner_application_type;
    Spinner spinner_leave_reason;
    List<String> listApplicationType = new ArrayList();
    List<String> listLeaveReason = new ArrayList();
    /**
     * Volley tag for the save request, so onDestroy can cancel it if it is still pending.
     */
    String tag_string_req = "LeaveApplicationActivity";

    class ToDateClickListener implements View.OnClickListener {
        ToDateClickListener() {
        }

        /**
         * Hands the to-date field to the shared date picker; the from-date listener below does the
         * same for its own field.
         */
        public void onClick(View v) {
            LeaveApplicationActivity.this.datePicker.showDatePickerDialog(LeaveApplicationActivity.this.edit_text_toDate);
        }
    }

    class FromDateClickListener implements View.OnClickListener {
        FromDateClickListener() {
        }

        public void onClick(View v) {
            LeaveApplicationActivity.this.datePicker.showDatePickerDialog(LeaveApplicationActivity.this.edit_text_fromDate);
        }
    }

    class AddLeaveDatesClickListener implements View.OnClickListener {
        AddLeaveDatesClickListener() {
        }

        /**
         * Each valid press replaces the adapter with a new list built from the current dates, so
         * per-day types chosen before are discarded.
         */
        public void onClick(View v) {
            if (LeaveApplicationActivity.this.validateForm()) {
                LeaveApplicationActivity.this.llRecycler.setVisibility(View.VISIBLE);
                LeaveApplicationActivity.this.recycler_view_leave.setLayoutManager(new LinearLayoutManager(LeaveApplicationActivity.this));
                LeaveApplicationActivity.this.notifyDataChanged(LeaveApplicationActivity.getDaysBetweenDates(LeaveApplicationActivity.this.edit_text_fromDate.getText().toString().trim(), LeaveApplicationActivity.this.edit_text_toDate.getText().toString().trim()));
            }
        }
    }

    class SaveLeaveResponseListener implements Response.Listener<String> {
        SaveLeaveResponseListener() {
        }

        /**
         * Keeps the default error message unless the reply parses as a non-empty JSON array. The
         * message then comes from its first object: State 1 uses "Res" and marks success, State 0
         * uses "Msg", and any other State uses "Error". If a key is missing, the JSONException
         * leaves the default message, and isSuccessful stays false unless it was already set. For
         * example, [{"State":1,"Res":"Saved"}] shows "Saved" and clears the form.
         */
        public void onResponse(String response) {
            boolean isSuccessful = false;
            // The progress dialog is closed before the result dialog so the two do not overlap.
            LeaveApplicationActivity.this.dismissDialog();
            String ResponseMsg = "Error while saving data, Please try again later";
            if (response != null) {
                try {
                    JSONArray jsonArray1 = new JSONArray(response);
                    if (jsonArray1.length() != 0) {
                        JSONObject obj = jsonArray1.getJSONObject(0);
                        if (obj.getInt("State") == 1) {
                            isSuccessful = true;
                            ResponseMsg = obj.getString("Res");
                        } else if (obj.getInt("State") == 0) {
                            ResponseMsg = obj.getString("Msg");
                        } else {
                            ResponseMsg = obj.getString("Error");
                        }
                    }
                } catch (JSONException e) {
                }
            }
            LeaveApplicationActivity.this.alertDialog.showDialog(LeaveApplicationActivity.this.getResources().getString(R.string.record_save_status_title), ResponseMsg, false, null, null);
            // Fields are cleared only on State 1; failures leave the entered data in place so the
            // user can retry.
            if (isSuccessful) {
                LeaveApplicationActivity.this.clearField();
            }
        }
    }

    class SaveLeaveErrorListener implements Response.ErrorListener {
        SaveLeaveErrorListener() {
        }

        /**
         * Any Volley failure, such as a timeout or a server error status, ends with the same
         * generic message, and the form is kept.
         */
        public void onErrorResponse(VolleyError error) {
            LeaveApplicationActivity.this.dismissDialog();
            LeaveApplicationActivity.this.alertDialog.showDialog(LeaveApplicationActivity.this.getResources().getString(R.string.record_save_status_title), "Error while saving data, Please try again later", false, null, null);
        }
    }

    class SaveLeaveRequest extends StringRequest {
        SaveLeaveRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        /**
         * Volley calls this when it builds the POST body, so values are read from the spinners and
         * the adapter at send time, not when the request was created. Each day becomes an object
         * with LeaveDate and LeaveType, and the whole array is sent as one JSON string in
         * LEAVE_DETAIL. LEAVE_DAYS is the number of entries, so a three-day range with one half
         * day still sends 3. The list must be non-empty, which the Save handler checks before
         * sending.
         */
        protected Map<String, String> getParams() throws AuthFailureError {
            List<LeaveType> listLeaveType = LeaveApplicationActivity.this.leaveAdapter.getProcessedLeaveList();
            int LeaveDays = listLeaveType.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listLeaveType.size(); i++) {
                try {
                    JSONObject leaveDay = new JSONObject();
                    leaveDay.put("LeaveDate", listLeaveType.get(i).LEAVE_DATE);
                    leaveDay.put("LeaveType", listLeaveType.get(i).LEAVE_TYPE);
                    jsonArray.put(leaveDay);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Map<String, String> params = new HashMap();
            params.put("EMPID", LeaveApplicationActivity.this.spManager.getCandidateID());
            params.put("LEAVE_APPLICATION_TYPE", LeaveApplicationActivity.this.spinner_application_type.getSelectedItem().toString().trim());
            params.put("LEAVE_DAYS", String.valueOf(LeaveDays));
            // The period is the one of the added dates, which the fields may no longer show
            params.put("LEAVE_FROM", listLeaveType.get(0).LEAVE_DATE);
            params.put("LEAVE_TO", listLeaveType.get(LeaveDays - 1).LEAVE_DATE);
            params.put("LEAVE_REASON", LeaveApplicationActivity.this.spinner_leave_reason.getSelectedItem().toString().trim());
            params.put("LEAVE_DETAIL", jsonArray.toString());
            return params;
        }
    }

    /**
     * Shows one card per leave day with its date and a leave-type spinner, and holds the list that
     * is later submitted.
     */
    class LeaveApplicationAdapter extends RecyclerView.Adapter<LeaveApplicationAdapter.ViewHolder> {
        Context context;
        private List<LeaveType> leaveTypeList;

        class LeaveTypeSelectedListener implements AdapterView.OnItemSelectedListener {
            LeaveTypeSelectedListener() {
            }

            /**
             * The holder's position is the entry's POSITION value, not the adapter position, and
             * saveSpinnerState looks the entry up by that value.
             */
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                AppCompatSpinner spinner_leave_type = (AppCompatSpinner) adapterView;
                ViewHolder holder = (ViewHolder) spinner_leave_type.getTag();
                LeaveApplicationAdapter.this.saveSpinnerState(holder.position, holder.spinner_leave_type.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }

        class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
            CardView cardView;
            /**
             * Set from LeaveType.POSITION on each bind, so a recycled holder always points at the
             * entry it currently shows.
             */
            int position;
            TextView text_view_leave_date;
            Spinner spinner_leave_type;

            public ViewHolder(CardView v) {
                super(v);
                this.cardView = v;
                this.text_view_leave_date = (TextView) this.cardView.findViewById(R.id.text_view_leave_date);
                this.spinner_leave_type = (Spinner) this.cardView.findViewById(R.id.spinner_leave_type);
            }
        }

        public LeaveApplicationAdapter(Context context, List<LeaveType> List) {
            this.context = context;
            this.leaveTypeList = List;
        }

        public LeaveApplicationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LeaveApplicationAdapter.ViewHolder((CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardleaveapplication, parent, false));
        }

        /**
         * The spinner is first set from the stored LEAVE_TYPE, so a recycled row shows the saved
         * choice and not the previous row's. The listener is attached after setSelection; if it
         * still fires, it writes back the value that was just restored.
         */
        public void onBindViewHolder(LeaveApplicationAdapter.ViewHolder holder, int position) {
            LeaveType data = this.leaveTypeList.get(position);
            holder.position = data.POSITION;
            holder.text_view_leave_date.setText(data.LEAVE_DATE);
            holder.spinner_leave_type.setSelection(CommonFunction.getIndex(holder.spinner_leave_type, data.LEAVE_TYPE));
            holder.spinner_leave_type.setOnItemSelectedListener(new LeaveTypeSelectedListener());
            // The listener reads the holder back from the spinner's tag
            holder.spinner_leave_type.setTag(holder);
        }

        public int getItemCount() {
            return this.leaveTypeList.size();
        }

        /**
         * Updates every entry whose POSITION equals pos. Because getDaysBetweenDates numbers
         * entries 0, 1, 2 in order, exactly one entry matches.
         */
        public void saveSpinnerState(int pos, String state) {
            for (int i = 0; i < this.leaveTypeList.size(); i++) {
                if (pos == this.leaveTypeList.get(i).POSITION) {
                    this.leaveTypeList.get(i).LEAVE_TYPE = state;
                }
            }
        }

        /**
         * Returns the live list, not a copy, so the request sees every spinner change made so far.
         */
        public List<LeaveType> getProcessedLeaveList() {
            return this.leaveTypeList;
        }

        /**
         * Empties the list in place and returns the same instance; clearField passes it to
         * notifyDataChanged, so getListSize later reports 0 and Save asks for dates again.
         */
        public List<LeaveType> clearList() {
            this.leaveTypeList.clear();
            return this.leaveTypeList;
        }

        public int getListSize() {
            return this.leaveTypeList.size();
        }
    }

    class CaseInsensitiveComparator implements Comparator<String> {
        CaseInsensitiveComparator() {
        }

        /**
         * Lower-casing both sides puts reasons that differ only in case next to each other, for
         * example "annual" and "Annual".
         */
        public int compare(String lhs, String rhs) {
            return lhs.toLowerCase().compareTo(rhs.toLowerCase());
        }
    }

    // Builds one "Full Day" entry per date from startdate to enddate, both inclusive
    public static List<LeaveType> getDaysBetweenDates(String startdate, String enddate) {
        // The start entry is added before any parsing, so the list is never empty. If startdate
        // fails to parse, the list holds only that entry. If enddate fails, the loop condition
        // throws on its first check, and the result is the same.
        List<LeaveType> dates = new ArrayList();
        LeaveType data = new LeaveType();
        int counter = 0;
        data.POSITION = 0;
        data.LEAVE_DATE = startdate;
        data.LEAVE_TYPE = "Full Day";
        dates.add(data);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(startdate));
            // Both dates parse to midnight, and adding whole days keeps midnight, so the loop
            // stops exactly on the end date. A range whose from date is two days before its to
            // date yields three entries with POSITION 0, 1 and 2. An equal or earlier end date
            // adds nothing beyond the start entry.
            while (calendar.getTime().before(sdf.parse(enddate))) {
                LeaveType result = new LeaveType();
                counter++;
                calendar.add(Calendar.DATE, 1);
                result.POSITION = counter;
                result.LEAVE_DATE = sdf.format(calendar.getTime());
                result.LEAVE_TYPE = "Full Day";
                dates.add(result);
                System.out.println(calendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /**
     * Everything after setContentView is inside one try block, so an exception shows its message
     * as a toast and skips the remaining setup steps.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);
        try {
            // Views must be looked up before the listeners and spinner adapters below are attached
            // to them.
            getControls();
            instance = this;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Leave Application");
            }
            this.isActivityOnFront = true;
            this.dbSelect = new DataBaseHandlerSelect(this);
            this.datePicker = new DatePickerDialogManager(this);
            this.cd = new ConnectionDetector(this);
            this.spManager = new SharedPreferenceManager(this);
            this.alertDialog = new AlertDialogManager(this);
            this.listLeaveReason = this.dbSelect.getLeaveReason("Leave");
            // The reasons are sorted before the placeholder is inserted, so the placeholder stays
            // at index 0. validateForm treats position 0 in both spinners as "nothing chosen".
            Collections.sort(this.listLeaveReason, new CaseInsensitiveComparator());
            this.listLeaveReason.add(0, "Select Leave Reason");
            this.listApplicationType.add("Select Application Type");
            this.listApplicationType.add("Against Absenteeism");
            this.listApplicationType.add("Planned Leave");
            bindSpinner(this.listApplicationType, this.spinner_application_type);
            bindSpinner(this.listLeaveReason, this.spinner_leave_reason);
            this.edit_text_toDate.setOnClickListener(new ToDateClickListener());
            this.edit_text_fromDate.setOnClickListener(new FromDateClickListener());
            this.btnAddLeaveDates.setOnClickListener(new AddLeaveDatesClickListener());
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Failures while building or setting the adapter are swallowed, leaving the spinner without
     * items.
     */
    protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
        try {
            ArrayAdapter<String> commonAdp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SpinnerList);
            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(commonAdp);
        } catch (Exception e) {
        }
    }

    private void getControls() {
        this.spinner_application_type = (Spinner) findViewById(R.id.spinner_application_type);
        this.spinner_leave_reason = (Spinner) findViewById(R.id.spinner_leave_reason);
        this.edit_text_fromDate = (EditText) findViewById(R.id.edit_text_fromDate);
        this.edit_text_toDate = (EditText) findViewById(R.id.edit_text_toDate);
        this.btnAddLeaveDates = (Button) findViewById(R.id.btnAddLeaveDates);
        this.recycler_view_leave = (RecyclerView) findViewById(R.id.recycler_view_leave);
        this.llRecycler = (LinearLayout) findViewById(R.id.llRecycler);
    }

    /**
     * Builds a new adapter around the given list instead of changing the old one. Any per-day
     * edits held only by the previous adapter's list are dropped unless the same list instance is
     * passed back in.
     */
    public void notifyDataChanged(List<LeaveType> List) {
        this.leaveAdapter = new LeaveApplicationAdapter(this, List);
        this.recycler_view_leave.setAdapter(this.leaveAdapter);
        this.leaveAdapter.notifyDataSetChanged();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save checks, in order, the form, that at least one day has been added, and the connection.
     * Only the first failing check gives feedback, and every Save path reports the item as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_Save:
                if (validateForm()) {
                    // A null adapter means dates were never added since the activity was created;
                    // size 0 means the list was cleared after a successful save.
                    if (this.leaveAdapter == null || this.leaveAdapter.getListSize() == 0) {
                        Application.showToast(getResources().getString(R.string.leave_add_dates));
                        return true;
                    } else if (this.cd.isConnectingToInternet()) {
                        saveLeaveDetail();
                        return true;
                    } else {
                        this.alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                        return true;
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The progress dialog is shown before queuing; the response and error listeners both dismiss
     * it.
     */
    public void saveLeaveDetail() {
        showDialog();
        Application.getInstance().addToRequestQueue(new SaveLeaveRequest(Request.Method.POST, ApplicationURLs.LEAVE_ENTRY, new SaveLeaveResponseListener(), new SaveLeaveErrorListener()), this.tag_string_req);
    }

    /**
     * Spinners go back to their placeholders at index 0, and the date list is emptied through the
     * current adapter. This assumes leaveAdapter exists, which holds because it is only called
     * after a save that needed a non-empty adapter.
     */
    public void clearField() {
        this.spinner_application_type.setSelection(0);
        this.spinner_leave_reason.setSelection(0);
        this.edit_text_fromDate.getText().clear();
        this.edit_text_toDate.getText().clear();
        this.llRecycler.setVisibility(View.GONE);
        notifyDataChanged(this.leaveAdapter.clearList());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast:
     * application type, leave reason, from date, to date, a negative
     * CommonFunction.getDateDifference between them, then the from-date check. The last check
     * passes only when CommonFunction.getFromDateDifference returns false.
     */
    public boolean validateForm() {
        if (this.spinner_application_type.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.leave_application_type));
            return false;
        } else if (this.spinner_leave_reason.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.leave_reason));
            return false;
        } else if (this.edit_text_fromDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_from_date));
            return false;
        } else if (this.edit_text_toDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_to_date));
            return false;
        } else if (CommonFunction.getDateDifference(this.edit_text_fromDate.getText().toString().trim(), this.edit_text_toDate.getText().toString().trim()) < 0) {
            Application.showToast(getResources().getString(R.string.leave_from_to_date_difference));
            return false;
        } else if (!CommonFunction.getFromDateDifference(this.edit_text_fromDate.getText().toString().trim())) {
            return true;
        } else {
            Application.showToast(getResources().getString(R.string.leave_from_date_difference));
            return false;
        }
    }

    protected void onStart() {
        super.onStart();
        this.isActivityOnFront = true;
    }

    protected void onPause() {
        super.onPause();
        this.isActivityOnFront = false;
    }

    protected void onStop() {
        super.onStop();
        this.isActivityOnFront = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        this.isActivityOnFront = false;
        // Cancels the save request by its tag so its listeners do not run against a destroyed
        // activity.
        Application.getInstance().cancelPendingRequests(this.tag_string_req);
    }

    /**
     * A new dialog is obtained for each save and stored in pDialog, which dismissDialog then
     * closes.
     */
    public void showDialog() {
        if (this.isActivityOnFront) {
            this.pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            this.pDialog.show();
        }
    }

    /**
     * The null and isShowing checks cover the case where showDialog skipped creation because the
     * activity was not in front.
     */
    public void dismissDialog() {
        if (this.pDialog != null && this.pDialog.isShowing()) {
            this.pDialog.dismiss();
        }
    }

    /**
     * Closes the activity directly, the same as the home action in the options menu.
     */
    public void onBackPressed() {
        finish();
    }
}

/*
 * Shows leave applications for the employee whose ID is kept in shared preferences, filtered by a
 * date range and a status. The user fills two date fields through DatePickerDialogManager and
 * picks a status from a fixed spinner. The save menu action then runs validateForm, checks
 * connectivity and calls getLeaveReport. That method sends a Volley GET whose headers carry the
 * filters, parses the JSON array reply into LeaveType objects in listLeaveReport and hands the
 * list to the inner LeaveStatusAdapter. Each card's detail button reaches back through the static
 * instance field to openLeaveDetailDialog, and the lifecycle methods maintain isActivityOnFront,
 * which decides whether a progress dialog appears.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.dialogfragment.LeaveApplicationDetailReportFragment;
import com.fentevo.rremsapp.base.models.LeaveType;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.CommonFunction;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.DatePickerDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStatusReportActivity extends AppCompatActivity {

    EditText edit_text_fromDate,edit_text_toDate;
    Spinner spinner_leave_status;
    /**
     * Spinner entries. Index 0 is a prompt that validateForm rejects, and the chosen entry's text
     * is sent as the Status header.
     */
    List<String> listLeaveStatus=new ArrayList<String>();
    DatePickerDialogManager datePicker;
    ConnectionDetector cd;
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialog;
    /**
     * Every report request carries this tag, so onDestroy can cancel it through the application's
     * request queue.
     */
    String tag_string_req = "LeaveStatusReportActivity";

    RecyclerView recycler_view_leave;
    TextView text_view_leave_report_total;
    /**
     * Filled by each parsed reply and shared by reference with the adapter built in
     * notifyDataChanged.
     */
    List<LeaveType> listLeaveReport=new ArrayList<>();
    /**
     * Holds the list and its total line. It is hidden when a search returns no rows or the request
     * fails.
     */
    LinearLayout llRecycler;

    Dialog pDialog;
    /**
     * The adapter's detail button reaches this screen through this static handle. It is set in
     * onCreate and again in onStart, so it points at the most recently started instance.
     */
    public static LeaveStatusReportActivity instance;
    /**
     * True from onCreate or onStart until onPause or onStop. Only showDialog reads it.
     */
    boolean isActivityOnFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status_report);
        // Any exception during setup is shown as a toast, and the steps after the failing one are
        // skipped.
        try{
            // Views must be looked up first, because the spinner binding and the click listeners
            // below use these fields.
            getControls();
            instance = LeaveStatusReportActivity.this;
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Leave Status");
            }
            isActivityOnFront=true;
            datePicker =new DatePickerDialogManager(LeaveStatusReportActivity.this);
            cd =new ConnectionDetector(LeaveStatusReportActivity.this);
            spManager =new SharedPreferenceManager(LeaveStatusReportActivity.this);
            alertDialog=new AlertDialogManager(LeaveStatusReportActivity.this);

            // The order fixes the positions. Position 0 is the prompt, so validateForm's position
            // check treats it as no choice.
            listLeaveStatus.add("Select Leave Status");
            listLeaveStatus.add("All");
            listLeaveStatus.add("Approved");
            listLeaveStatus.add("Pending");
            listLeaveStatus.add("Rejected");
            bindSpinner(listLeaveStatus,spinner_leave_status);

            // Each date field passes itself to DatePickerDialogManager when tapped. Its text is
            // what validateForm checks and getHeaders sends.
            edit_text_fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(edit_text_fromDate);
                }
            });
            edit_text_toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(edit_text_toDate);
                }
            });
        }catch (Exception ex){
            Application.showToast("Exception: "+ex.getMessage());
        }
    }

    /**
     * Binds a list of strings to a spinner with the platform's simple item layouts. On failure the
     * error is only logged and the spinner's adapter is left as it was.
     */
    protected void bindSpinner(List<String> SpinnerList,Spinner spn)
    {
        try
        {
            ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerList);
            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(commonAdp);
        }
        catch (Exception ex)
        {
            Log.e("Error",ex.getMessage());
        }
    }

    private void getControls() {
        edit_text_fromDate=(EditText)findViewById(R.id.edit_text_fromDate);
        edit_text_toDate=(EditText)findViewById(R.id.edit_text_toDate);
        spinner_leave_status=(Spinner)findViewById(R.id.spinner_leave_status);
        recycler_view_leave=(RecyclerView)findViewById(R.id.recycler_view_leave);
        text_view_leave_report_total=(TextView)findViewById(R.id.text_view_leave_report_total);
        llRecycler=(LinearLayout)findViewById(R.id.llRecycler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen, and the save item works as the search button.
        switch (id){
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_Save:{
                // The request goes out only when every check passes and a connection is detected.
                // Either way the click is consumed by returning true.
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        getLeaveReport();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which is shown as a toast: from date, to
     * date, status choice, then date order. For example, with both dates filled and the spinner
     * still on Select Leave Status (position 0), only the status message appears and false is
     * returned.
     */
    public boolean validateForm(){
        boolean result=false;
        if (edit_text_fromDate.getText().toString().trim().isEmpty()){
            Application.showToast(getResources().getString(R.string.leave_from_date));
        }
        else

            if (edit_text_toDate.getText().toString().trim().isEmpty()){
                Application.showToast(getResources().getString(R.string.leave_to_date));
            }
            else

            if (spinner_leave_status.getSelectedItemPosition()==0){
                Application.showToast(getResources().getString(R.string.leave_status));
            }else

            if (CommonFunction.getDateDifference(edit_text_fromDate.getText().toString().trim(),edit_text_toDate.getText().toString().trim())<0){
                Application.showToast(getResources().getString(R.string.leave_from_to_date_difference));
            }else{
                result=true;
            }
        return result;
    }

    /**
     * Shows the progress dialog, then queues a tagged GET. The two listeners below run later, and
     * each one dismisses the dialog.
     */
    public void getLeaveReport(){
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET, ApplicationURLs.GET_LEAVE_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first makes each reply replace the earlier results instead of adding to
                // them.
                listLeaveReport.clear();
                dismissDialog();
                // Default alert text for when no rows come back. It is replaced by the server's
                // Error value when the first element carries one.
                String message = getResources().getString(R.string.no_record);
                if (response!=null){
                    try {
                        JSONArray jsonArray=new JSONArray(response);
                        // The first element is read before the length check, so an empty array
                        // throws JSONException here. The catch leaves the list empty, and the
                        // no-record message is shown.
                        if (jsonArray.getJSONObject(0).has("Error")){
                            message=jsonArray.getJSONObject(0).getString("Error");
                        }else
                        if (jsonArray.length()!=0){
                            for (int i=0;i<jsonArray.length();i++){

                                // Each element is read with getInt and getString, which throw on a
                                // missing key. Rows parsed before the failing one stay in the
                                // list.
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                LeaveType info=new LeaveType();
                                info.LEAVE_APPLICATION_ID = jsonObject.getInt("LeaveApplicationID");
                                info.APPLIED_DATE = jsonObject.getString("AppliedDate");
                                info.LEAVE_TYPE = jsonObject.getString("LeaveType");
                                info.LEAVE_DATE = jsonObject.getString("LeavePeriod");
                                info.LEAVE_DAYS= jsonObject.getString("LeaveDays");
                                // isApproved is stored as text and shown as it is on the card.
                                info.LEAVE_STATUS= jsonObject.getString("isApproved");

                                listLeaveReport.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Example: three parsed rows show Total Record(s): 3 and make the list
                    // visible. Zero rows hide the list and show the message chosen above.
                    if (listLeaveReport.size()>0){
                        text_view_leave_report_total.setText("Total Record(s): " + listLeaveReport.size());
                        llRecycler.setVisibility(View.VISIBLE);
                        // A new layout manager is set on each non-empty reply, before the adapter
                        // is replaced.
                        LinearLayoutManager manager=new LinearLayoutManager(LeaveStatusReportActivity.this);
                        recycler_view_leave.setLayoutManager(manager);

                        notifyDataChanged(listLeaveReport);
                    }else{
                        llRecycler.setVisibility(View.GONE);
                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), message, false, null, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list from the previous search is hidden and the user is
                // told, as when there is no connection.
                dismissDialog();
                llRecycler.setVisibility(View.GONE);
                alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
            }
        }) {
            // The report filters are passed to the server as request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("FromDate",edit_text_fromDate.getText().toString().trim());
                headers.put("ToDate",edit_text_toDate.getText().toString().trim());
                headers.put("Status",spinner_leave_status.getSelectedItem().toString().trim());
                // Token and EmpID are sent with the filters on every report request.
                headers.put("EmpID", spManager.getCandidateID());

                return headers;
            }
        };
        // Queued under tag_string_req, the tag that onDestroy cancels.
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds a new adapter over the given list on each call and sets it on the RecyclerView, so
     * the view redraws from that list.
     */
    public void notifyDataChanged(List<LeaveType> listLeaveDate){
        LeaveStatusAdapter leaveAdapter = new LeaveStatusAdapter(LeaveStatusReportActivity.this, listLeaveDate);
        recycler_view_leave.setAdapter(leaveAdapter);
        leaveAdapter.notifyDataSetChanged();
    }

    /**
     * Renders one card per LeaveType. It reads the list reference it was given, so its count
     * follows that list's current size.
     */
    class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.ViewHolder> {
        Context context;
        List<LeaveType> listLeave;

        public LeaveStatusAdapter(Context context,List<LeaveType> docList) {
            this.context=context;
            listLeave=docList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView= (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardleavestatus,parent,false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LeaveType info=listLeave.get(position);

            // Each value gets a fixed label prefix. The values are the strings parsed from the
            // reply.
            holder.text_view_applied_date.setText("Applied Date: "+info.APPLIED_DATE);
            holder.text_view_leave_type.setText("Leave Type: "+info.LEAVE_TYPE);
            holder.text_view_leave_date.setText("Leave Date: "+info.LEAVE_DATE);
            holder.text_view_leave_days.setText("Leave Days: "+info.LEAVE_DAYS);
            holder.text_view_leave_status.setText("Leave Status: "+ info.LEAVE_STATUS);

            // The listener reads the LeaveType from the button's tag at click time, and the tag is
            // reset on every bind. A recycled card therefore opens the item it currently shows.
            holder.btnViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatButton btn= (AppCompatButton) v;
                    LeaveType info= (LeaveType) btn.getTag();
                    // The detail dialog is opened through the static instance. If instance is
                    // null, the click does nothing.
                    if (instance!=null){
                        instance.openLeaveDetailDialog(String.valueOf(info.LEAVE_APPLICATION_ID));
                    }
                }
            });
            holder.btnViewDetail.setTag(info);
        }

        @Override
        public int getItemCount() {
            return listLeave.size();
        }

        /**
         * Looks up the card's views once per inflated card, so binding does not search the layout
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView text_view_applied_date,text_view_leave_type,text_view_leave_date,text_view_leave_days,text_view_leave_status;
            Button btnViewDetail;
            CardView cardView;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView=itemView;

                text_view_applied_date=(TextView)cardView.findViewById(R.id.text_view_applied_date);
                text_view_leave_type=(TextView)cardView.findViewById(R.id.text_view_leave_type);
                text_view_leave_date=(TextView)cardView.findViewById(R.id.text_view_leave_date);
                text_view_leave_days=(TextView)cardView.findViewById(R.id.text_view_leave_days);
                text_view_leave_status=(TextView)cardView.findViewById(R.id.text_view_leave_status);
                btnViewDetail=(Button)cardView.findViewById(R.id.btnViewDetail);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the flag and the static handle each time the screen becomes visible again.
        isActivityOnFront=true;
        instance = LeaveStatusReportActivity.this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onStart, showDialog creates no progress dialog.
        isActivityOnFront=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront=false;
        // Cancelling by tag drops an in-flight report request once the screen is gone. A request
        // still runs while the screen is only hidden, so its reply closes the progress dialog.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * The progress dialog is created only while the screen is in front. dismissDialog closes it
     * even while the screen is hidden, and allows pDialog to be null.
     */
    public void showDialog(){
        if (isActivityOnFront){
            pDialog = ProgressDialogManager.getInstance().progressDialog(LeaveStatusReportActivity.this);
            pDialog.show();
        }
    }

    /**
     * Passes the id as a string argument under LeaveApplicationID. It shows the detail fragment
     * with the tag Query Fragment on this activity's support fragment manager.
     */
    public void openLeaveDetailDialog(String leaveApplicationID){
        FragmentManager fm = getSupportFragmentManager();
        LeaveApplicationDetailReportFragment queryDialogFragment = new LeaveApplicationDetailReportFragment();
        Bundle args=new Bundle();
        args.putString("LeaveApplicationID",leaveApplicationID);

        queryDialogFragment.setArguments(args);
        queryDialogFragment.show(fm, "Query Fragment");
    }

    public void dismissDialog(){
        if (pDialog!=null){
            pDialog.dismiss();
        }
    }

    /**
     * Back simply closes this screen. Any pending request is cancelled by onDestroy above.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Loads job postings from the server and lists them as cards, with a search dialog that reloads
 * the list and per-card actions to view details or apply. getJobs sends a GET whose token and
 * search condition travel as request headers, then parses the JSON array into JobInfo objects in
 * jobInfoList and switches between the recycler panel and the "no record" panel. The inner adapter
 * binds each JobInfo to a card; its view button opens a detail dialog and its apply button POSTs
 * the job and candidate IDs, then shows the server's result. Both requests share the activity's
 * progress dialog, which is only shown while isActivityOnFront is true, and requests are tagged so
 * onDestroy can cancel the listing request.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.fentevo.rremsapp.base.models.JobInfo;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchActivity extends AppCompatActivity {

    List<JobInfo> jobInfoList;
    LinearLayout llRecycler, llNoRecordFound;
    RecyclerView recycler_view_job_info;
    /**
     * Volley tag for the listing request; onDestroy cancels pending requests by this same value.
     */
    String tag_string_req = "JobSearchActivity";
    AlertDialogManager alertDialogManager;
    /**
     * Holds the most recent progress dialog from showDialog, so dismissDialog can close it from
     * any response callback, including those fired from the adapter.
     */
    Dialog pDialog;
    /**
     * Set true only in onStart and false in onPause, onStop and onDestroy, so after a pause that
     * returns through onResume without a stop it stays false and showDialog shows nothing.
     */
    boolean isActivityOnFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        try {
            getControls();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Jobs");
            }
            // The list must exist before getJobs, because the response handler clears and fills it
            // in place and the adapter is given this same reference.
            jobInfoList = new ArrayList<>();
            // The first load sends an empty SearchCond header; later loads come from the search
            // dialog with the typed text.
            getJobs("");
        } catch (Exception exc) {
            Application.showToast("Exception: " + exc.getMessage());
        }
    }

    private void getControls() {
        recycler_view_job_info = (RecyclerView) findViewById(R.id.recycler_view_job_info);
        llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);
        llRecycler = (LinearLayout) findViewById(R.id.llRecycler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cancelling by tag stops Volley from delivering the listing response after the activity
        // is gone, so the handler never touches destroyed views; apply requests use the adapter's
        // own tag and are not covered.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.job_detail_info_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives here and simply closes the screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                showJobSearchDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home and search items as handled; other ids fall through to the
        // superclass.
        return true;
    }

    private void showJobSearchDialog() {
        AlertDialog.Builder alert = new android.app.AlertDialog.Builder(JobSearchActivity.this);
        alert.setTitle("Job Search");
        final EditText input = new EditText(JobSearchActivity.this);
        input.setHeight(90);
        alert.setView(input);
        // Left empty because the real positive handler is attached to the button after show(); a
        // builder listener would always dismiss the dialog.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Cancel just closes the dialog without issuing a request, so the current list stays as it
        // is.
        alert.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // Replace the default positive handler so the dialog stays open on empty input
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton only returns the button once the dialog is shown, which is why this listener
        // is set after show().
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input keeps the dialog open and sends nothing; otherwise the
                // trimmed text, for example "  driver " becoming "driver", is used as the search
                // condition.
                if (!input.getEditableText().toString().trim().equals("")){
                    getJobs(input.getText().toString().trim());
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reloads the list for searchCond; the condition is sent as a header rather than in the URL,
     * so the URL is the same for every search.
     */
    public void getJobs(final String searchCond) {
        // The dialog is shown before the request is queued so it covers the whole round trip.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_JOB_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so every path below, including a parse failure, leaves
                        // no spinner on screen.
                        dismissDialog();
                        try {
                            JSONArray jsonArr = new JSONArray(response);
                            // An empty array skips the clear below, so the old items remain in
                            // jobInfoList while the recycler is hidden.
                            if (jsonArr.length() > 0) {
                                jobInfoList.clear();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                                    // An element carrying an "Error" key is skipped and switches
                                    // to the no-record panel, but the check after the loop wins:
                                    // [{"Error":...}] ends on no-record, while an error object
                                    // followed by one valid job ends on the recycler.
                                    if (!jsonObject.has("Error")) {
                                        JobInfo jobInfo = new JobInfo();
                                        // org.json's getString returns the text "null" for a JSON
                                        // null, which is mapped to an empty string; a missing key
                                        // throws JSONException and lands in the catch below, with
                                        // the list left cleared or partly filled.
                                        jobInfo.JobID = (jsonObject.getString("JobID")).equalsIgnoreCase("null") ? "" : jsonObject.getString("JobID");
                                        jobInfo.RefCode = (jsonObject.getString("RefCode")).equalsIgnoreCase("null") ? "" : jsonObject.getString("RefCode");
                                        jobInfo.JobTitle = (jsonObject.getString("JobTitle")).equalsIgnoreCase("null") ? "" : jsonObject.getString("JobTitle");
                                        jobInfo.JobDescription = (jsonObject.getString("JobDescription")).equalsIgnoreCase("null") ? "" : jsonObject.getString("JobDescription");
                                        jobInfo.ExperienceYear = (jsonObject.getString("ExperienceYear")).equalsIgnoreCase("null") ? "" : jsonObject.getString("ExperienceYear");
                                        jobInfo.ExperienceMonth = (jsonObject.getString("ExperienceMonth")).equalsIgnoreCase("null") ? "" : jsonObject.getString("ExperienceMonth");
                                        jobInfo.JobType = (jsonObject.getString("JobType")).equalsIgnoreCase("null") ? "" : jsonObject.getString("JobType");
                                        jobInfo.SalaryType = (jsonObject.getString("SalaryType")).equalsIgnoreCase("null") ? "" : jsonObject.getString("SalaryType");
                                        jobInfo.EmploymentType = (jsonObject.getString("EmploymentType")).equalsIgnoreCase("null") ? "" : jsonObject.getString("EmploymentType");
                                        jobInfo.FromSalary = (jsonObject.getString("FromSalary")).equalsIgnoreCase("null") ? "" : jsonObject.getString("FromSalary");
                                        jobInfo.ToSalary = (jsonObject.getString("ToSalary")).equalsIgnoreCase("null") ? "" : jsonObject.getString("ToSalary");
                                        jobInfo.NoOfVacancies = (jsonObject.getString("NoOfVacancies")).equalsIgnoreCase("null") ? "" : jsonObject.getString("NoOfVacancies");
                                        jobInfo.Venue = (jsonObject.getString("Venue")).equalsIgnoreCase("null") ? "" : jsonObject.getString("Venue");
                                        jobInfo.InterviewFrom = (jsonObject.getString("InterviewFrom")).equalsIgnoreCase("null") ? "" : jsonObject.getString("InterviewFrom");
                                        jobInfo.InterviewTo = (jsonObject.getString("InterviewTo")).equalsIgnoreCase("null") ? "" : jsonObject.getString("InterviewTo");
                                        jobInfo.DesignationName = (jsonObject.getString("DesignationName")).equalsIgnoreCase("null") ? "" : jsonObject.getString("DesignationName");
                                        jobInfoList.add(jobInfo);
                                    } else {
                                        llRecycler.setVisibility(View.GONE);
                                        llNoRecordFound.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Visibility is decided from the parsed count, not the raw array
                                // length, since error objects add nothing to the list.
                                if (jobInfoList.size() > 0) {
                                    llNoRecordFound.setVisibility(View.GONE);
                                    llRecycler.setVisibility(View.VISIBLE);
                                    // A fresh layout manager and adapter are set on each
                                    // successful load, so the recycler always shows the current
                                    // contents of jobInfoList.
                                    recycler_view_job_info.setLayoutManager(new LinearLayoutManager(JobSearchActivity.this));// set LayoutManager to RecyclerView
                                    Job_Info_Recycler_Adapter job_info_recycler_adapter = new Job_Info_Recycler_Adapter(JobSearchActivity.this, jobInfoList);
                                    recycler_view_job_info.setAdapter(job_info_recycler_adapter);
                                } else {
                                    llRecycler.setVisibility(View.GONE);
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llRecycler.setVisibility(View.GONE);
                                llNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            llRecycler.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent; the token is read from
                // ApplicationConfiguration at that moment, not when getJobs is called.
                Map<String, String> params = new HashMap();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("SearchCond", searchCond);
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    public void showDialog() {
        // When the activity is not in front, no dialog is created and pDialog keeps its earlier
        // value, which dismissDialog may dismiss again.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // The null check covers a response that arrives before any dialog was ever created, for
        // example when the first load started while the activity was not yet in front.
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back just finishes the activity.
        finish();
    }

    /**
     * A non-static inner class, so the showDialog and dismissDialog calls in applyJob resolve to
     * the activity's methods and use its pDialog and isActivityOnFront.
     */
    class Job_Info_Recycler_Adapter extends RecyclerView.Adapter<Job_Info_Recycler_Adapter.ViewHolder> {
        Context context;
        List<JobInfo> jobList;
        ProgressDialog pDialog;
        /**
         * Apply requests are queued under this tag, separate from the activity's listing tag.
         */
        String tag_string_req = "JobInfoRecyclerAdapter";
        /**
         * Keeps the open detail dialog so its close area can dismiss it.
         */
        Dialog showJobDetailDialog;
        boolean isActivityOnFront;

        /**
         * Stores the caller's list reference, so it shows whatever the activity's handler put into
         * jobInfoList.
         */
        public Job_Info_Recycler_Adapter(Context context, List<JobInfo> jobList) {
            this.context = context;
            this.jobList = jobList;
        }

        @Override
        public Job_Info_Recycler_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The card layout's root must be a CardView, or this cast throws when the first row is
            // created.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.jobsearchcardlist, parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(Job_Info_Recycler_Adapter.ViewHolder holder, int position) {
            JobInfo jobInfo = jobList.get(position);
            //bind the data with the viewholder views
            holder.text_job_reference_code.setText(jobInfo.RefCode);
            holder.text_job_title.setText(jobInfo.JobTitle);
            holder.text_job_designation_name.setText(jobInfo.DesignationName);
            // Both interview ends are joined with " - "; empty fields still show the separator
            // alone.
            holder.text_job_interview_date.setText(jobInfo.InterviewFrom + " - " + jobInfo.InterviewTo);
            // The job is stored as the button tag so the click handlers read it from the clicked
            // view, which stays correct when the holder is recycled for another row.
            holder.button_view.setTag(jobInfo);
            holder.button_apply.setTag(jobInfo);

            holder.button_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In an AppCompatActivity, Button tags in layouts are inflated as
                    // AppCompatButton, which is what makes this cast succeed.
                    AppCompatButton appCompatButton = (AppCompatButton) v;
                    JobInfo jobInfo = (JobInfo) appCompatButton.getTag();
                    // The returned dialog is saved in the field that the close handler inside
                    // showJobDetailDialog checks.
                    showJobDetailDialog = showJobDetailDialog(jobInfo);
                }
            });

            holder.button_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatButton appCompatButton = (AppCompatButton) v;
                    JobInfo jobinfo = (JobInfo) appCompatButton.getTag();
                    applyJob(jobinfo, context);
                }
            });
        }

        //calculate the size of the recycler
        @Override
        public int getItemCount() {
            return jobList.size();
        }

        /**
         * Builds, shows and returns a dialog filling the detail layout's text views from jobInfo,
         * each with its own label prefix.
         */
        public Dialog showJobDetailDialog(JobInfo jobInfo) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the AlertDialog supplies the container through
            // setView.
            View view = inflater.inflate(R.layout.custom_job_detail_dialog, null, false);
            TextView txtJobID = (TextView) view.findViewById(R.id.txtJobID);
            txtJobID.setText(jobInfo.JobID);
            TextView txtJobRefCode = (TextView) view.findViewById(R.id.txtJobRefCode);
            txtJobRefCode.setText("Job RefCode: " + jobInfo.RefCode);
            TextView txtJobTitle = (TextView) view.findViewById(R.id.txtJobTitle);
            txtJobTitle.setText(jobInfo.JobTitle);
            TextView txtJobDescription = (TextView) view.findViewById(R.id.txtJobDescription);
            txtJobDescription.setText("Description: " + jobInfo.JobDescription);
            TextView txtExperience = (TextView) view.findViewById(R.id.txtExperience);
            // Year and month are joined with a dot, for example "3" and "6" give "Experience:
            // 3.6", and two empty fields give "Experience: .".
            txtExperience.setText("Experience: " + jobInfo.ExperienceYear + "." + jobInfo.ExperienceMonth);
            TextView txtJobType = (TextView) view.findViewById(R.id.txtJobType);
            txtJobType.setText("Job Type: " + jobInfo.JobType);
            TextView txtSalaryType = (TextView) view.findViewById(R.id.txtSalaryType);
            txtSalaryType.setText("Salary Type: " + jobInfo.SalaryType);
            TextView txtEmploymentType = (TextView) view.findViewById(R.id.txtEmploymentType);
            txtEmploymentType.setText("Employment Type: " + jobInfo.EmploymentType);
            TextView txtSalaryRange = (TextView) view.findViewById(R.id.txtSalaryRange);
            txtSalaryRange.setText("Salary: " + jobInfo.FromSalary + "-" + jobInfo.ToSalary);
            TextView txtNoOfVacancies = (TextView) view.findViewById(R.id.txtNoOfVacancies);
            txtNoOfVacancies.setText("No. of vacancy: " + jobInfo.NoOfVacancies);
            TextView txtMMInterviewerEmpID = (TextView) view.findViewById(R.id.txtMMInterviewerEmpID);
            TextView txtVenue = (TextView) view.findViewById(R.id.txtVenue);
            txtVenue.setText("Venue: " + jobInfo.Venue);
            TextView txtInterviewDate = (TextView) view.findViewById(R.id.txtInterviewDate);
            txtInterviewDate.setText("Interview Date: " + jobInfo.InterviewFrom + "-" + jobInfo.InterviewTo);
            TextView txtDesignationName = (TextView) view.findViewById(R.id.txtDesignationName);
            txtDesignationName.setText("Designation: " + jobInfo.DesignationName);
            LinearLayout llCloseDialog = (LinearLayout) view.findViewById(R.id.llCloseDialog);
            // Reads the field, not the local dialog; the field is assigned in the view button's
            // handler after this method returns, which always happens before the user can tap
            // close.
            llCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showJobDetailDialog != null && showJobDetailDialog.isShowing()) {
                        showJobDetailDialog.dismiss();
                    }
                }
            });
            builder.setView(view);
            Dialog dialog = builder.create();
            // Shown here, so callers get an already visible dialog and only keep it for dismissal.
            dialog.show();
            return dialog;
        }

        public void applyJob(final JobInfo jobInfo, final Context con) {
            // The candidate ID is read from shared preferences on each apply, so it follows the
            // stored login at the moment of the tap.
            String CandidateID = new SharedPreferenceManager(context).getCandidateID().trim();
            StringRequest postRequest = new StringRequest(Request.Method.POST, ApplicationURLs.APPLY_JOB,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissDialog();
                            // Only a non-empty body is parsed, and only the "Result" of the first
                            // array element is shown to the user.
                            if (response != null) {
                                try {
                                    if (!response.isEmpty()) {
                                        JSONArray jsonArr = new JSONArray(response);
                                        JSONObject jsonObject = jsonArr.getJSONObject(0);
                                        AlertDialogManager alertDialogManager = new AlertDialogManager(con);
                                        alertDialogManager.showDialog("STATUS!", jsonObject.getString("Result"), false, null, null);
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialog();
                            // Every Volley error, whatever its cause, is reported with the same
                            // connection-error string.
                            new AlertDialogManager(con).showDialog("STATUS!", con.getString(R.string.internet_connection_error), false, null, null);
                        }
                    }
            ) {
                // For a POST, Volley sends these pairs as the form-encoded body.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("JOB_ID", jobInfo.JobID);
                    params.put("CANDIDATE_ID", CandidateID);
                    params.put("TYPE", "Candidate");
                    return params;
                }
            };
            Application.getInstance().addToRequestQueue(postRequest, tag_string_req);
            // Calling this after queueing is enough, because Volley delivers responses to the main
            // thread, which only runs them after this click handler returns.
            showDialog();
        }

        //View holder class which holds the views of a single job card
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_job_reference_code, text_job_title, text_job_designation_name, text_job_interview_date;
            Button button_view, button_apply;

            /**
             * Looks up each card's views once so onBindViewHolder only sets text and tags.
             */
            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                text_job_reference_code = (TextView) cardView.findViewById(R.id.text_job_reference_code);
                text_job_title = (TextView) cardView.findViewById(R.id.text_job_title);
                text_job_designation_name = (TextView) cardView.findViewById(R.id.text_job_designation_name);
                text_job_interview_date = (TextView) cardView.findViewById(R.id.text_job_interview_date);
                button_view = (Button) cardView.findViewById(R.id.button_view);
                button_apply = (Button) cardView.findViewById(R.id.button_apply);
            }
        }
    }
}

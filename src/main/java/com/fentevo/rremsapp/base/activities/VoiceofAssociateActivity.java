/*
 * Shows an associate's queries fetched from a server and lets them submit a new one. onCreate
 * wires the views, fills a query-type spinner from the local database and an Open/Close status
 * spinner, then requests the open list; picking a status fetches the list again. getVOAData sends
 * a GET whose employee, status and token go in headers, parses the JSON array into VOA rows and
 * rebinds the RecyclerView through the inner adapter. The Save menu item runs validateForm, then
 * saveQuery posts a form behind a progress dialog, which is only created while the lifecycle flag
 * says the screen is visible.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fentevo.rremsapp.base.models.VOA;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceofAssociateActivity extends AppCompatActivity {

    Spinner spinner_type;
    Spinner spnVOA;
    EditText edit_text_remarks;
    MenuItem action_save;
    private SharedPreferenceManager spManager;
    private AlertDialogManager alertDialog;
    private ConnectionDetector cd;
    private DataBaseHandlerSelect dbSelect;

    RecyclerView rvVOA;
    TextView txtQuerylist;
    LinearLayoutManager layoutManagerVOA;
    private VoiceOfAssociateAdapter adapter;
    /**
     * Serves both as the action bar title and as the tag each Volley request is queued under.
     */
    private final String tag_string_req = "Complaince";
    /**
     * True after onStart or onResume and false after onStop or onDestroy; showDialog reads it so a
     * progress dialog is only created while the activity is visible.
     */
    boolean isActivityOnFront;
    Dialog pDialog;

    /**
     * Backing list for the query RecyclerView; each adapter is built on this same list object, so
     * clearing or filling it changes what the adapter reports.
     */
    List<VOA> voaDataList;
    List<String> spnList = new ArrayList<>();
    /**
     * Query type names read from the local database, plus a placeholder that onCreate adds at
     * index 0.
     */
    private List<String> listQueryType = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceof_associate);
        // Any exception during setup is caught and shown as a toast, so the screen stays open with
        // whatever steps had already run.
        try {
            // Must run first, because every step below uses the spinners and views it looks up.
            getControls();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(tag_string_req);
            }
            voaDataList = new ArrayList<>();
            dbSelect = new DataBaseHandlerSelect(this);
            spManager = new SharedPreferenceManager(this);
            alertDialog = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);


            //get query type from DB
            listQueryType = dbSelect.getQueryType();
            // Case-insensitive order, e.g. "leave", "Payroll", "transfer". Sorting happens before
            // the placeholder is inserted, so the placeholder is not moved.
            Collections.sort(listQueryType, new Comparator<String>() {
                @Override
                public int compare(String str1, String str2) {
                    return str1.toLowerCase().compareTo(str2.toLowerCase());
                }
            });
            // placeholder goes first, validateForm treats position 0 as "nothing selected"
            listQueryType.add(0, "Select Query Type");
            //bind spinner with data
            bindSpinner(listQueryType, spinner_type);

            // Display labels only; the listener below maps "Close" to the server status "Closed".
            spnList.add("Open");
            spnList.add("Close");
            //bind spinner with data
            bindSpinner(spnList, spnVOA);

            //change listener to spinner
            spnVOA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The selected label, not its position, picks the status that is sent to
                    // getVOAData.
                    if (spnVOA.getSelectedItem().toString().equalsIgnoreCase("Open")) {
                        if (cd.isConnectingToInternet()) {
                            getVOAData("Open");
                        } else {
                            Toast.makeText(VoiceofAssociateActivity.this,
                                    "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (spnVOA.getSelectedItem().toString().equalsIgnoreCase("Close")){
                        if (cd.isConnectingToInternet()) {
                            getVOAData("Closed");
                        } else {
                            Toast.makeText(VoiceofAssociateActivity.this,
                                    "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //Status = Open/Closed

            if (cd.isConnectingToInternet()) {
                // Loads the open queries for the first screen, matching the status spinner's first
                // entry.
                getVOAData("Open");
            } else {
                Toast.makeText(this,
                        "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Resolves the layout's widgets into fields; it must be called before anything touches them.
     */
    private void getControls() {
        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        spnVOA = (Spinner) findViewById(R.id.spnVOA);
        edit_text_remarks = (EditText) findViewById(R.id.edit_text_remarks);
        rvVOA = (RecyclerView) findViewById(R.id.rvVOA);
        txtQuerylist = (TextView) findViewById(R.id.txtQuerylist);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of going through the default back handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Kept in a field after the save menu is inflated.
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            // Save always reports the event as handled, whether validation or the connection check
            // stops it.
            case R.id.action_Save:
                // The internet check is only reached when validation passes; a failed validation
                // shows its own toast and sends nothing.
                if (validateForm())
                    if (cd.isConnectingToInternet()) {
                        saveQuery();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error),
                                false, null, null);
                    }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Returns true only when a real query type is chosen and the remarks are not blank. Example:
     * position 0 fails the type check; position 2 with remarks "   " trims to empty, so the
     * remarks message is shown and the field takes focus.
     */
    public boolean validateForm() {
        boolean valid = false;
        if (spinner_type.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.query_type_validation));
        } else if (edit_text_remarks.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.query_type_remarks_validation));
            edit_text_remarks.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
        try {
            // Wraps the list in a new ArrayAdapter on each call; the spinner shows the items in
            // list order.
            ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerList);
            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(commonAdp);
        } catch (Exception ex) {
            // The error is logged and not shown, and the spinner is left without the new adapter.
            Log.e("Error", ex.getMessage());
        }
    }

    /*
    Submit Query Webapi
	*/
    public void saveQuery() {
        // Shown before the request is queued; both listeners below dismiss it.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationURLs.SUBMIT_QUERY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any parsing, so the progress dialog closes whatever the
                        // body holds.
                        dismissDialog();
                        boolean isSuccessful = false;
                        // This default text is kept when the body is null, is not a JSON array, is
                        // an empty array or lacks the expected keys.
                        String result = "Error while saving data, Please try again later";
                        if (response != null) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(response);
                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // A true "State" marks a successful save: the server's "Res"
                                    // text is shown and the flag set here clears the form below. A
                                    // false "State" shows the server's "Res" or "Error" text. A
                                    // non-boolean "State" throws, and the default message is kept.
                                    if (jsonObject.getBoolean("State")) {
                                        isSuccessful = true;
                                        result = jsonObject.getString("Res");
                                    } else if (jsonObject.has("Res")) {
                                        result = jsonObject.getString("Res");
                                    } else {
                                        result = jsonObject.getString("Error");
                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                                result,
                                false, null, null);
                        // Only after a true State: the remarks are cleared and the type spinner
                        // returns to the placeholder, ready for another query.
                        if (isSuccessful) {
                            edit_text_remarks.getText().clear();
                            spinner_type.setSelection(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures get the same generic message as an unreadable
                        // body.
                        dismissDialog();
                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                                "Error while saving data, Please try again later",
                                false, null, null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the POST form body. The spinner's display text is turned
                // into the database's master id for that type, and the employee id comes from the
                // candidate ID, while getVOAData uses the candidate code.
                Map<String, String> params = new HashMap<>();
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("TYPE_OF_QUERY", dbSelect.getQueryTypeMasterID(spinner_type.getSelectedItem().toString().trim()));
                params.put("QUERY", edit_text_remarks.getText().toString().trim());
                params.put("TOKEN", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Queued on the app-wide request queue under the screen's tag; the call returns at once
        // and the listeners run later on response.
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    public void showDialog() {
        if (isActivityOnFront) {
            // Gets a new dialog from the shared manager on each call and keeps it in pDialog for
            // dismissDialog.
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Dismissal is not gated on the front check, so a response arriving after onStop still closes
     * the open dialog.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /* Server Call to get VOA Data*/
    public void getVOAData(String status) {

        // Captured as finals so getHeaders, which Volley calls later, sends the values from this
        // call.
        final String employeeID = spManager.getCandidateCode();
        final String statustext =  status;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_VOICEOFASSOCIATE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared at the start of each response so rows from the previous status
                        // do not linger; a null or empty body leaves the list empty without
                        // rebinding the view.
                        voaDataList.clear();
                        if (response != null) {
                            if (!response.isEmpty()) {
                                JSONArray jsonResponse = null;
                                try {
                                    jsonResponse = new JSONArray(response);
                                    // An empty array gives no first element.
                                    JSONObject jsonObject = jsonResponse.optJSONObject(0);
                                    // No element, or an "Error" key on the first one, means there
                                    // are no records. The view is rebound to the empty list so the
                                    // header shows a total of 0.
                                    if (jsonObject == null || jsonObject.has("Error")) {
                                        voaDataList.clear();
                                        txtQuerylist.setText("QUERY LIST - Total Records : "+ voaDataList.size());
                                        layoutManagerVOA = new LinearLayoutManager(VoiceofAssociateActivity.this);
                                        rvVOA.setLayoutManager(layoutManagerVOA);
                                        adapter = new VoiceOfAssociateAdapter(VoiceofAssociateActivity.this, voaDataList);
                                        rvVOA.setAdapter(adapter);
                                    }
                                    else {

                                        // Each element must have "Status", "Query" and
                                        // "LastRemarks"; a missing key throws JSONException, which
                                        // the catch below handles, leaving the rows parsed so far
                                        // in the list.
                                        if (jsonResponse.length() > 0) {
                                            for (int i = 0; i < jsonResponse.length(); i++) {
                                                jsonObject = jsonResponse.getJSONObject(i);
                                                VOA infoObj = new VOA();
                                                infoObj.STATUS = jsonObject.getString("Status");
                                                infoObj.DESCRIPTION = jsonObject.getString("Query");
                                                infoObj.REMARKS = jsonObject.getString("LastRemarks");
                                                voaDataList.add(infoObj);
                                            }

                                        }
                                        // Example: a three-element array gives "QUERY LIST - Total
                                        // Records : 3" and a fresh layout manager and adapter over
                                        // voaDataList.
                                        if (voaDataList.size() > 0) {
                                            txtQuerylist.setText("QUERY LIST - Total Records : "+ voaDataList.size());
                                            layoutManagerVOA = new LinearLayoutManager(VoiceofAssociateActivity.this);
                                            rvVOA.setLayoutManager(layoutManagerVOA);
                                            adapter = new VoiceOfAssociateAdapter(VoiceofAssociateActivity.this, voaDataList);
                                            rvVOA.setAdapter(adapter);
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String t = error.getMessage();
                        // Any Volley error, including a server error, shows this same
                        // no-connection toast.
                        Toast.makeText(VoiceofAssociateActivity.this,
                                "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // For this GET the employee code, status and token go in request headers instead
                // of the URL.
                HashMap<String, String> header = new HashMap<>();
                header.put("EmployeeID", employeeID);
                header.put("Status", statustext);
                header.put("Token", ApplicationConfiguration.GetToken());
                return header;
            }
        };

        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * This class is adapter/binder for the voice of associate query list
     */
    public class VoiceOfAssociateAdapter extends RecyclerView.Adapter<VoiceOfAssociateAdapter.ViewHolder> {
        Context context;
        List<VOA> voaList;

        /**
         * Keeps the caller's list reference, so getItemCount and binding follow later changes to
         * that list.
         */
        public VoiceOfAssociateAdapter(Context ctx, List<VOA> mData) {
            context = ctx;
            voaList = mData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row layout's root must be a CardView, because it is cast directly.
            CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardvoiceassociate, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VOA infoObj = voaList.get(position);
            holder.txtStatus.setText("STATUS: " + infoObj.STATUS);
            holder.txtDescription.setText("DESCRIPTION: " + infoObj.DESCRIPTION);
            // A remark that arrives as the text "null", which is what org.json's getString gives
            // for a JSON null, is shown as blank.
            holder.txtRemarks.setText("REMARKS: " + (infoObj.REMARKS.equalsIgnoreCase("null") ? "" :  infoObj.REMARKS));

        }

        @Override
        public int getItemCount() {
            return voaList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView txtStatus;
            TextView txtDescription;
            TextView txtRemarks;

            /**
             * Looks up the three text views once per row, so binding only has to set their text.
             */
            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtRemarks = (TextView) itemView.findViewById(R.id.txtRemarks);

            }
        }
    }

}

/*
 * Lets the signed-in user add a reference (name, 10-character mobile number, city, and an optional
 * preferred location and job category) and view the references already submitted, switching
 * between a form tab and a list tab. onCreate binds the views and loads city names from the local
 * database into the city auto-complete and the location spinner. It then sends network requests
 * for the saved references and the job categories. Saving posts the form, and once the user
 * acknowledges the success dialog, it clears the form and reloads the list. Every request goes
 * through the app-wide Volley queue under one tag, so onDestroy can cancel them together, and a
 * lifecycle flag decides whether the shared progress dialog appears.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.fentevo.rremsapp.base.models.EmployeeReferenceInfo;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on both tab headers itself; onCreate attaches this listener to each of them.
 */
public class ReferenceActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout linearEmpRefForm, linearEmpRefList, llNoRecordFound;
    View linearTextView, linearempReflist, linearempRefForm, viewEmpRefForm, viewEmpRefList;
    TextView tvEmpRefForm, tvEmpRefList;
    EditText txtRefName, txtRefMobileNo;
    AutoCompleteTextView txtCity;
    MenuItem action_save;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    Dialog pDialog;
    /**
     * Set in onStart and cleared in onPause, onStop and onDestroy; showDialog creates a progress
     * dialog only while this is true.
     */
    boolean isActivityOnFront = false;
    SharedPreferenceManager spManager;
    /**
     * Backs the list tab; getEmployeeReferenceDetail refills this same list object and hands it to
     * a new adapter on each refresh.
     */
    List<EmployeeReferenceInfo> listReference = new ArrayList<>();
    RecyclerView recycler_reference;

    Spinner spnPreferredLocation, spnJobCategory;

    LinearLayoutManager linearLayoutManager;
    Reference_Recycler_Adapter adapter;
    /**
     * Tag shared by every request queued from this screen, so onDestroy can cancel all of them in
     * one call.
     */
    String tag_string_req = "ReferenceActivity";
    DataBaseHandlerSelect dbSelect;
    /**
     * In preferredLocationList and designationList, index 0 holds a placeholder prompt that saving
     * treats as "no choice".
     */
    List<String> preferredLocationList, cityList;
    List<String> designationList = new ArrayList<>(), stateList = new ArrayList<>();
    /**
     * True only while the city text came from a dropdown pick; any text change resets it, and
     * losing focus while it is false wipes the field.
     */
    boolean isClickedFromList = false;
    /**
     * Last city picked from the dropdown; validate requires the field text to equal it exactly.
     */
    String citySelected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        try {
            // Views must be bound before any of the steps below touch them.
            getControls();
            dbSelect = new DataBaseHandlerSelect(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Reference");
            }

            // Starts with the form tab styled as selected (white text and underline), the same
            // styling onClick applies for the form header.
            tvEmpRefForm.setTextColor(Color.WHITE);
            tvEmpRefList.setTextColor(Color.argb(255, 6, 132, 250));
            viewEmpRefForm.setBackgroundColor(Color.WHITE);
            viewEmpRefList.setBackgroundColor(Color.TRANSPARENT);
            linearEmpRefForm.setOnClickListener(this);
            linearEmpRefList.setOnClickListener(this);

            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            spManager = new SharedPreferenceManager(this);
            // Sent before the city setup; the reply arrives later through the listener, so the
            // list fills in while the form is prepared.
            getEmployeeReferenceDetail();

            //AutoComplete Textview
            cityList = dbSelect.getCityForReference();
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cityList);
            //Getting the instance of AutoCompleteTextView
            txtCity.setThreshold(1);//will start working from first character
            txtCity.setAdapter(adapter);
            txtCity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters just inserted, and a single keystroke
                    // gives 1. So this forces the list open only for multi-character inserts such
                    // as a paste, while the threshold covers normal typing.
                    if (count > 1) {
                        txtCity.showDropDown();
                    }
                    // Any edit makes the text unconfirmed until a dropdown item is chosen again.
                    isClickedFromList = false;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            txtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isClickedFromList = true;
                    // Stores the picked string so validate can compare the field text with it.
                    citySelected = adapter.getItem(position);
                }
            });
            txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the field without a pick clears it; for example, typing "Pun" and
                    // tapping another field empties the city box.
                    if (!hasFocus && !isClickedFromList) {
                        txtCity.getText().clear();
                    }
                }
            });

            //Preferred Location
            preferredLocationList = dbSelect.getCityForReference();
            // Position 0 becomes a prompt; saveReferenceInfo sends an empty location while it is
            // selected.
            preferredLocationList.add(0, "Preferred Location");
            ArrayAdapter<String> spnPreferredLocationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, preferredLocationList);
            spnPreferredLocation.setAdapter(spnPreferredLocationAdapter);

            // Fills the job-category spinner asynchronously; until the reply arrives, the spinner
            // has no items.
            getDesignation();
        } catch (Exception e) {
            // An exception here skips the remaining setup steps and is reported as a toast instead
            // of closing the screen.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Looks up every view field from activity_reference; onCreate must call this before using any
     * of them.
     */
    private void getControls() {
        linearEmpRefForm = (LinearLayout) findViewById(R.id.linearEmpRefForm);
        linearEmpRefList = (LinearLayout) findViewById(R.id.linearEmpRefList);
        llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);
        linearTextView = (LinearLayout) findViewById(R.id.linearTextView);

        viewEmpRefList = findViewById(R.id.viewEmpRefList);
        viewEmpRefForm = findViewById(R.id.viewEmpRefForm);
        linearempRefForm = findViewById(R.id.linearempRefForm);
        linearempReflist = findViewById(R.id.linearempReflist);

        tvEmpRefForm = (TextView) findViewById(R.id.tvEmpRefForm);
        tvEmpRefList = (TextView) findViewById(R.id.tvEmpRefList);

        txtRefName = (EditText) findViewById(R.id.txtRefName);
        txtRefMobileNo = (EditText) findViewById(R.id.txtRefMobileNo);
        txtCity = (AutoCompleteTextView) findViewById(R.id.txtCity);
        spnPreferredLocation = (Spinner) findViewById(R.id.spnPreferredLocation);
        spnJobCategory = (Spinner) findViewById(R.id.spnJobCategory);
        recycler_reference = (RecyclerView) findViewById(R.id.recycler_reference);

    }

    @Override
    public void onClick(View view) {

        // Swaps styling and visibility between the form panel and the list panel; Save is shown
        // only on the form tab because it acts on the form fields.
        switch (view.getId()) {
            case R.id.linearEmpRefForm:
                tvEmpRefForm.setTextColor(Color.WHITE);
                tvEmpRefList.setTextColor(Color.argb(255, 6, 132, 250));
                viewEmpRefForm.setBackgroundColor(Color.WHITE);
                viewEmpRefList.setBackgroundColor(Color.TRANSPARENT);
                linearempRefForm.setVisibility(View.VISIBLE);
                linearempReflist.setVisibility(View.GONE);
                // action_save is assigned in onCreateOptionsMenu, so this relies on the menu
                // having been created before a tab is tapped.
                action_save.setVisible(true);
                break;

            case R.id.linearEmpRefList:
                tvEmpRefForm.setTextColor(Color.argb(255, 6, 132, 250));
                action_save.setVisible(false);
                tvEmpRefList.setTextColor(Color.WHITE);
                viewEmpRefForm.setBackgroundColor(Color.TRANSPARENT);
                viewEmpRefList.setBackgroundColor(Color.WHITE);
                linearempRefForm.setVisibility(View.GONE);
                linearempReflist.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Without a connection, only a toast is shown and the spinner stays empty. Otherwise sends a
     * GET with the Token header and expects an object whose DesignationMaster array holds
     * DesignationID and DesignationName pairs.
     */
    public void getDesignation() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_DESIGNATION, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissDialog();
                    // Rebuilt from scratch on each reply so that a repeated call does not
                    // duplicate entries; the prompt goes back at index 0.
                    designationList.clear();
                    designationList.add(0, "Job Category");
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("DesignationMaster");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String DesignationID = String.valueOf(jsonObj.getInt("DesignationID"));
                                String DesignationName = jsonObj.getString("DesignationName");
                                // Each entry reads "ID : Name"; for example, 7 and "Driver" give
                                // "7 : Driver". saveReferenceInfo splits on the colon to send back
                                // only the ID part.
                                designationList.add(DesignationID + " : " + DesignationName);
                            }
                            if (designationList.size() > 0) {
                                ArrayAdapter<String> spnDesgAdapter = new ArrayAdapter<String>(ReferenceActivity.this, android.R.layout.simple_spinner_dropdown_item, designationList);
                                spnJobCategory.setAdapter(spnDesgAdapter);
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the spinner with whatever adapter it had
                            // before.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The server authorises the call from this header; no other parameters are
                    // sent.
                    headers.put("Token", ApplicationConfiguration.GetToken());
                    return headers;
                }
            };
            Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Kept so onClick can hide Save on the list tab and show it again on the form tab.
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_Save:
                // The connection is checked before validation, so an offline user sees the dialog
                // even if the form is incomplete.
                if (cd.isConnectingToInternet()) {
                    if (validate()) {
                        saveReferenceInfo();
                    }
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null,
                            null);
                }
                // Consumes the event whether or not anything was sent.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Run after a successful save; selection 0 returns both spinners to their prompts.
     */
    public void clearForm() {
        txtRefName.getText().clear();
        txtRefMobileNo.getText().clear();
        txtCity.getText().clear();
        spnJobCategory.setSelection(0);
        spnPreferredLocation.setSelection(0);
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and moves focus to
     * the offending field; the method returns true only when every check passes.
     */
    public boolean validate() {
        boolean valid = false;
        if (txtRefName.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.emp_reference_name_validation));
            txtRefName.requestFocus();
        } else if (txtRefMobileNo.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.emp_reference_mobile_validation));
            txtRefMobileNo.requestFocus();
        } else if (txtRefMobileNo.getText().toString().length() != 10) {
            Application.showToast(getResources().getString(R.string.mobile_validation));
            txtRefMobileNo.requestFocus();
        } else if (txtCity.getText().toString().isEmpty()) {
            Application.showToast("Please fill city.");
            txtCity.requestFocusFromTouch();
        } else if (!txtCity.getText().toString().equals(citySelected)) {
            Application.showToast("Please enter valid city from drill down list only.");
            txtCity.requestFocusFromTouch();
            txtCity.showDropDown();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Shows the progress dialog and posts the form as form parameters; the reply is a JSON array
     * whose first object carries either an Error text or a State flag with a Res message.
     */
    public void saveReferenceInfo() {
        showDialog();
        // Any candidate type other than "Employee" (ignoring case) is sent as "Candidate".
        final String CANTYPE = (spManager.getCandidateType().equalsIgnoreCase("Employee"))?"Employee":"Candidate";
        String jobCat = "";
        if (spnJobCategory != null) {
            // Position 0 is the "Job Category" prompt, and -1 means the spinner has no selection,
            // for example when categories never loaded; both send an empty category.
            if (spnJobCategory.getSelectedItemPosition() <= 0) {
                jobCat = "";
            } else {
                // For example, "12 : Manager" splits into "12 " here: the ID together with the
                // space that preceded the colon.
                jobCat = spnJobCategory.getSelectedItem().toString().trim().split(":")[0];
            }
        }
        // Copied into a final variable so the anonymous request class can read it in getParams.
        final String jobCategory = jobCat;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationURLs.SAVE_EMPLOYEE_REFERENCE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        dismissDialog();
                        boolean saveStatus = false;
                        // The generic failure text stays unless the reply supplies its own
                        // message.
                        String msg = getResources().getString(R.string.record_save_status_fail);
                        if (result != null) {
                            try {
                                // Only the first object is read; an "Error" key takes priority,
                                // otherwise State decides success and Res supplies the message in
                                // both cases. An empty array keeps the default failure text.
                                JSONArray jsonArray = new JSONArray(result);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject.has("Error")) {
                                        msg = jsonObject.getString("Error");
                                    } else {
                                        if (jsonObject.getBoolean("State")) {
                                            saveStatus = true;
                                            msg = jsonObject.getString("Res");
                                        } else {
                                            msg = jsonObject.getString("Res");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not the expected JSON shows the parser's message
                                // in the dialog.
                                msg = e.getMessage();
                            }
                        }
                        if (saveStatus) {
                            // Only after the user acknowledges success does the form clear and the
                            // list reload, so the new reference then appears on the list tab.
                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), msg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    clearForm();
                                    getEmployeeReferenceDetail();
                                }
                            }, null);
                        } else {
                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), msg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // Any network or server error shows the same generic failure message.
                alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), getResources().getString(R.string.record_save_status_fail), false, null, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("REFERENCE_NAME", txtRefName.getText().toString().trim());
                params.put("REFERENCE_MOBILE_NO", txtRefMobileNo.getText().toString().trim());
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("EMP_TYPE", CANTYPE);
                params.put("REFERENCE_CITY", txtCity.getText().toString().trim());
                // The prompt at position 0 is sent as an empty location rather than as its text.
                params.put("PREFERRED_LOCATION", (spnPreferredLocation.getSelectedItemPosition() == 0) ? "" : spnPreferredLocation.getSelectedItem().toString());
                params.put("JOB_CATEGORY", jobCategory);
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Sends a GET carrying the Token and CandidateID headers and expects a JSON array of reference
     * records. It shows either the card list with its header row or the no-record view.
     */
    public void getEmployeeReferenceDetail() {

        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_EMPLOYEE_REFERENCE_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                try {
                    if (result != null) {
                        // A reply that contains the text "Error" anywhere is treated as having no
                        // records and is not parsed.
                        if (!result.contains("Error")) {
                            try {
                                JSONArray jsonArr = new JSONArray(result);
                                if (jsonArr.length() > 0) {
                                    EmployeeReferenceInfo info;
                                    JSONObject jsonNode;
                                    listReference.clear();
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        jsonNode = jsonArr.getJSONObject(i);
                                        info = new EmployeeReferenceInfo();
                                        info.ReferenceName = jsonNode.getString("ReferenceName");
                                        info.ReferenceMobileNo = jsonNode.getString("ReferenceMobileNo");
                                        // getInt throws if UserID is not numeric, which sends the
                                        // whole reply to the catch branch below.
                                        info.UserID = String.valueOf(jsonNode.getInt("UserID"));
                                        info.CreatedDate = jsonNode.getString("CreatedDate");
                                        info.Status = jsonNode.getString("Status");
                                        info.City = jsonNode.getString("City");
                                        listReference.add(info);
                                    }
                                }
                                // A new adapter and layout manager are attached on each refresh,
                                // so the list shows the freshly filled records.
                                if (listReference.size() > 0) {
                                    llNoRecordFound.setVisibility(View.GONE);
                                    linearTextView.setVisibility(View.VISIBLE);
                                    adapter = new Reference_Recycler_Adapter(ReferenceActivity.this, listReference);
                                    recycler_reference.setAdapter(adapter);
                                    linearLayoutManager = new LinearLayoutManager(ReferenceActivity.this);
                                    recycler_reference.setLayoutManager(linearLayoutManager);
                                } else {
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                    linearTextView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A parse failure hides both the list header and the no-record
                                // view.
                                llNoRecordFound.setVisibility(View.GONE);
                                linearTextView.setVisibility(View.GONE);
                                Log.e("Error", e.getMessage());
                            }
                        } else {
                            llNoRecordFound.setVisibility(View.VISIBLE);
                            linearTextView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is dismissed; the list views keep whatever they showed before.
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                // Identifies whose references the server should return.
                params.put("CandidateID", spManager.getCandidateID());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Creates a new dialog on each call and keeps only the latest one in pDialog; nothing is shown
     * while the activity is not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(ReferenceActivity.this);
            pDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was created or it has already closed.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, requests show the progress dialog.
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests started while paused or stopped show no progress dialog.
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
        // Cancelling by tag stops Volley from delivering replies to the listeners of this
        // destroyed screen.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Binds each EmployeeReferenceInfo to a card. It holds the list by reference, so its item
     * count follows whatever the list contains.
     */
    class Reference_Recycler_Adapter extends RecyclerView.Adapter<Reference_Recycler_Adapter.ViewHolder> {

        List<EmployeeReferenceInfo> referenceList;
        Context context;

        public Reference_Recycler_Adapter(Context context, List<EmployeeReferenceInfo> referenceList) {
            this.context = context;
            this.referenceList = referenceList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The root of referencecard must be a CardView, or the cast below throws.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.referencecard, parent, false);
            CardView cv = (CardView) v;
            return new Reference_Recycler_Adapter.ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Shows name, mobile number, status and city; the record's other fields are not bound
            // to the card.
            EmployeeReferenceInfo info = referenceList.get(position);
            holder.text_view_Ref_Name.setText(info.ReferenceName);
            holder.text_view_Ref_Mobile_No.setText(info.ReferenceMobileNo);
            holder.text_view_Status.setText(info.Status);
            holder.text_view_city.setText(info.City);
        }

        @Override
        public int getItemCount() {
            return referenceList.size();
        }

        /**
         * Finds the four text views once per card, so binding only sets their text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_view_Ref_Name;
            TextView text_view_Ref_Mobile_No;
            TextView text_view_city;
            TextView text_view_Status;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;
                text_view_Ref_Name = (TextView) cardView.findViewById(R.id.text_view_Ref_Name);
                text_view_Ref_Mobile_No = (TextView) cardView.findViewById(R.id.text_view_Ref_Mobile_No);
                text_view_city = (TextView) cardView.findViewById(R.id.text_view_city);
                text_view_Status = (TextView) cardView.findViewById(R.id.text_view_Status);
            }
        }
    }
}

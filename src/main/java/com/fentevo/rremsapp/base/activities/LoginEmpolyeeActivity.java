/*
 * Lets an employee sign in with a code and password, optionally remember both, and ask for a
 * password reset. A sign-in tap checks connectivity, validates the form, saves the credentials to
 * the "Empolyee" preferences when the checkbox is ticked, and sends a GET to the login endpoint
 * with the credentials carried as HTTP headers. A successful reply is handed to
 * SharedPreferenceManager, and a second request then checks the Aadhar scan flag, which chooses
 * between the home screen and the scan screen. Every request shares the single progress dialog
 * field Pd, and isActivityOnFront decides whether that dialog may be shown.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.fentevo.rremsapp.base.firebase.MyFirebaseInstanceIDService;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmpolyeeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The login and forgot-password requests are queued under this tag, so that onDestroy can
     * cancel them. The Aadhar request is queued under TAG instead.
     */
    String tag_string_req = "LoginEmpolyeeActivity";
    public static final String TAG = LoginEmpolyeeActivity.class.getSimpleName();
    /**
     * Holds the latest progress dialog. showDialog replaces it on each call, and dismissDialog
     * closes it only if it is non-null and showing, so a dismiss with no dialog does nothing.
     */
    Dialog Pd;
    /**
     * Set to true in onStart and to false in onPause, onStop and onDestroy. While it is false,
     * showDialog creates nothing, but requests are still sent.
     */
    boolean isActivityOnFront;

    EditText edit_text_employee_code, edit_text_password;
    Button button_sign_in;
    TextView button_forget_password;
    CheckBox checkbox_Remeber_Me;
    ConnectionDetector cd;
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_empolyee);
        try {
            getControls();
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            spManager = new SharedPreferenceManager(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Prefills the code from the stored value and ticks the checkbox when it is non-empty.
            // This runs before the checked-change listener is registered below, so the prefill
            // triggers neither a save nor a clear.
            if (!spManager.getEmpolyeeCode().equalsIgnoreCase("")) {
                edit_text_employee_code.setText(spManager.getEmpolyeeCode());
                checkbox_Remeber_Me.setChecked(true);
            }
            // The password is prefilled on its own, whatever the stored code holds.
            if (!spManager.getEmpolyeePassword().equalsIgnoreCase("")) {
                edit_text_password.setText(spManager.getEmpolyeePassword());
            }

            button_sign_in.setOnClickListener(this);
            button_forget_password.setOnClickListener(this);

            // Ticking the box saves the current code and password only when validateForm passes;
            // otherwise it shows that method's toast and saves nothing. Unticking clears the whole
            // "Empolyee" preferences file.
            checkbox_Remeber_Me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkbox_Remeber_Me.isChecked()) {
                        if (validateForm()) {
                            SharedPreferences sharedPreferences = getSharedPreferences("Empolyee", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("Ecode", edit_text_employee_code.getText().toString());
                            editor.putString("Password", edit_text_password.getText().toString());
                            editor.commit();
                        }
                    } else {
                        getSharedPreferences("Empolyee", MODE_PRIVATE).edit().clear().commit();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup ends in a toast instead of a crash, but views bound after
            // the failure point stay unwired.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Must run before any prefill or listener setup in onCreate, since those steps use these
     * fields.
     */
    private void getControls() {
        edit_text_employee_code = (EditText) findViewById(R.id.edit_text_employee_code);
        edit_text_password = (EditText) findViewById(R.id.edit_text_password);
        button_sign_in = (Button) findViewById(R.id.button_sign_in);
        button_forget_password = (TextView) findViewById(R.id.button_forget_password);
        checkbox_Remeber_Me = (CheckBox) findViewById(R.id.checkbox_Remeber_Me);
    }


    /**
     * The toolbar's Up arrow is routed through onBackPressed, so both paths lead to the login type
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen. It starts LoginTypeActivity explicitly and
        // finishes this one.
        Intent intent = new Intent(LoginEmpolyeeActivity.this, LoginTypeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks the code first and then the password, both trimmed. At the first empty field it shows
     * a toast, focuses that field and returns false. For example, code "  " with an empty password
     * gives only the code message.
     */
    private boolean validateForm() {
        boolean result = false;

        if (edit_text_employee_code.getText().toString().trim().isEmpty()) {
            Application.showToast("Please Enter Employee Code.");
            edit_text_employee_code.requestFocusFromTouch();
        } else if (edit_text_password.getText().toString().trim().isEmpty()) {
            Application.showToast("Please Enter Password.");
            edit_text_password.requestFocusFromTouch();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_sign_in:
                // Connectivity is checked before validation, so with no connection the dialog
                // appears even when the form is empty.
                if (cd.isConnectingToInternet()) {
                    if (validateForm()) {
                        // Saves again at sign-in so that edits made after ticking the box are
                        // kept. The values are stored untrimmed, while the request headers use
                        // trimmed text.
                        if (checkbox_Remeber_Me.isChecked()) {
                            getSharedPreferences("Empolyee", MODE_PRIVATE).edit().putString("Ecode", edit_text_employee_code.getText().toString())
                                    .putString("Password", edit_text_password.getText().toString()).commit();
                        }
                        loginEmployee();
                    }
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                            getResources().getString(R.string.internet_connection_error), false, null, null);
                }

                break;
            // Forgot password needs only the employee code, not the password.
            case R.id.button_forget_password:
                if (edit_text_employee_code.getText().toString().trim().isEmpty()) {
                    Application.showToast(getResources().getString(R.string.employee_code_validation));
                    edit_text_employee_code.requestFocusFromTouch();
                } else {
                    forgetPassword();
                }
                break;
        }
    }

    /**
     * Only element 0 of the JSON array reply is read. If it has an "Error" key, that text is shown
     * in a dialog. If "State" is false, the "Res" text is shown in a toast. If "State" is true and
     * CandidateCode is neither "null" nor empty, the object is stored and the Aadhar check is
     * chained. An empty array leaves only the dismissed dialog.
     */
    public void loginEmployee() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject.has("Error")) {
                                        alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null, null);
                                    } else {
                                        if (jsonObject.getBoolean("State")) {
                                            // A JSON null read through getString comes back as the
                                            // text "null", so it is compared as a string here
                                            // before the empty check.
                                            if (!jsonObject.getString("CandidateCode").equalsIgnoreCase("null")) {
                                                if (!jsonObject.getString("CandidateCode").isEmpty()) {
                                                    spManager.parseJsonResult(jsonObject.toString());
                                                    getAadharScannedInfo();
                                                } else
                                                    Toast.makeText(LoginEmpolyeeActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                                            } else
                                                Toast.makeText(LoginEmpolyeeActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(LoginEmpolyeeActivity.this, jsonObject.getString("Res"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (JSONException jsonexception) {
                                jsonexception.getMessage();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                parms.put("UserCode", edit_text_employee_code.getText().toString().trim());
                parms.put("Password", edit_text_password.getText().toString().trim());
                parms.put("Token", ApplicationConfiguration.GetToken());
                parms.put("DeviceID", new MyFirebaseInstanceIDService().getDeviceToken());
                return parms;
            }
        };

        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }


    /**
     * When the activity is not in front, no dialog is created and Pd keeps its previous value.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            Pd = ProgressDialogManager.getInstance().progressDialog(this);
            Pd.show();
        }
    }

    public void dismissDialog() {
        if (Pd != null && Pd.isShowing()) {
            Pd.dismiss();
        }
    }

    @Override
    protected void onStart() {
        // The flag is set before super.onStart so that it is already true for anything that runs
        // during start.
        isActivityOnFront = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        isActivityOnFront = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isActivityOnFront = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isActivityOnFront = false;
        super.onDestroy();
        // Cancels queued login and forgot-password requests tagged with tag_string_req once the
        // activity is destroyed.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    //FORGET PASSWORD
    public void forgetPassword() {
        // Sends the trimmed employee code as the TPCode header. From the first element of the
        // reply, "Error" takes precedence over "Status", and either text appears in a dialog. Any
        // other shape, an empty array or invalid JSON shows nothing once the progress dialog is
        // dismissed.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.FORGET_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        try {
                            if (response != null) {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject.has("Error")) {
                                        alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null, null);
                                    } else if (jsonObject.has("Status")) {
                                        alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Status"), false, null, null);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                parms.put("Token", ApplicationConfiguration.GetToken());
                parms.put("TPCode", edit_text_employee_code.getText().toString().trim());
                return parms;
            }
        };

        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);

    }

    /**
     * Runs after a successful login and sends as EmpID the candidate ID just stored by
     * parseJsonResult. "IsAdharScanned" is compared to "true" ignoring case, and any other value
     * goes to ScanAadharActivity. An empty array or a missing key throws a JSONException, which is
     * only printed.
     */
    public void getAadharScannedInfo() {
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_AADHAR_SCANNED_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.getJSONObject(0).has("Error")) {
                                    Toast.makeText(LoginEmpolyeeActivity.this, "Error, Record not found.", Toast.LENGTH_SHORT).show();
                                } else if (jsonArray.getJSONObject(0).getString("IsAdharScanned").equalsIgnoreCase("true")) {
                                    Intent i = new Intent(LoginEmpolyeeActivity.this, HomeEmpolyeeActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Intent i = new Intent(LoginEmpolyeeActivity.this, ScanAadharActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                return params;
            }
        };

        // Queued under TAG rather than tag_string_req.
        Application.getInstance().addToRequestQueue(stringRequest, TAG);
    }
}

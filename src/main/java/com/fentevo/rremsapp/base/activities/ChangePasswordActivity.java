/*
 * Lets a signed-in user change their password. Spaces are stripped from the three fields as the
 * user types. The save menu item validates the fields, checks connectivity and sends the old and
 * new passwords as request headers, together with the token and the stored employee ID and code.
 * The server's JSON array reply is shown in a dialog, and on success the fields are cleared
 * through that dialog's click listener. A progress dialog covers the request, shown only while a
 * lifecycle flag says the screen is in front. Requests queued under this activity's tag are
 * cancelled in onDestroy.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Used both when queueing the request and when cancelling in onDestroy, so the two uses must
     * stay the same string.
     */
    String tag_string_req = "ChangePasswordActivity";
    MenuItem action_save;
    EditText edit_old_password, edit_new_password, edit_confirm_password;

    /**
     * Set true only in onStart and cleared in onPause, onStop and onDestroy; showDialog reads it
     * to decide whether a progress dialog may be shown.
     */
    boolean isActivityOnFront;
    /**
     * Holds the dialog most recently created by showDialog so dismissDialog can close it; it stays
     * null if no dialog was ever shown.
     */
    Dialog pDialog;
    SharedPreferenceManager spManager;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Any exception during setup becomes a toast instead of ending the activity, and the
        // remaining setup steps in this block are skipped.
        try {
            getControls();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Change Password");
            }

            spManager = new SharedPreferenceManager(this);
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);

            // The three watchers are alike: each removes a space from its own field as soon as one
            // appears.
            edit_old_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Removes only the last space; setText fires this watcher again, and this
                    // repeats until no space is left. For "a b c" the first pass cuts at index 3
                    // to give "a bc", and the second gives "abc", with a toast on each pass.
                    if (edit_old_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String stringbefore = edit_old_password.getText().toString();
                        String first = edit_old_password.getText().toString().substring(0, stringbefore.lastIndexOf(" "));
                        String second = edit_old_password.getText().toString().substring(stringbefore.lastIndexOf(" ") + 1, stringbefore.length());
                        edit_old_password.setText(first + second);
                        // Moves the cursor to the end of the rebuilt text so that typing continues
                        // after it.
                        edit_old_password.setSelection(edit_old_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edit_new_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (edit_new_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String stringbefore = edit_new_password.getText().toString();
                        String first = edit_new_password.getText().toString().substring(0, stringbefore.lastIndexOf(" "));
                        String second = edit_new_password.getText().toString().substring(stringbefore.lastIndexOf(" ") + 1, stringbefore.length());
                        edit_new_password.setText(first + second);
                        edit_new_password.setSelection(edit_new_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edit_confirm_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (edit_confirm_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String stringbefore = edit_confirm_password.getText().toString();
                        String first = edit_confirm_password.getText().toString().substring(0, stringbefore.lastIndexOf(" "));
                        String second = edit_confirm_password.getText().toString().substring(stringbefore.lastIndexOf(" ") + 1, stringbefore.length());
                        edit_confirm_password.setText(first + second);
                        edit_confirm_password.setSelection(edit_confirm_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }

    }

    /**
     * Must run before the watchers are attached, because they use these fields.
     */
    private void getControls() {
        edit_old_password = (EditText) findViewById(R.id.edit_old_password);
        edit_new_password = (EditText) findViewById(R.id.edit_new_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action-bar up arrow just closes the screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_Save:
                // Saving needs valid fields first and then a connection; without a connection an
                // alert is shown and nothing is sent.
                if (validation()) {
                    if (cd.isConnectingToInternet())
                        changePassword(edit_old_password.getText().toString().trim(), edit_new_password.getText().toString().trim());
                    else
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false, null, null);

                }
                // The save click is reported as handled whether or not a request was sent.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the fields in order: old, new, confirm, then whether new and confirm match. It stops
     * at the first failure, shows that rule's toast, focuses that field and returns false. For old
     * "x", new "abc" and confirm "abd", the first three checks pass and the mismatch focuses the
     * confirm field.
     */
    public boolean validation() {
        boolean valid = false;
        if (edit_old_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.old_password_validation));
            edit_old_password.requestFocus();
        } else if (edit_new_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.new_password_validation));
            edit_new_password.requestFocus();
        } else if (edit_confirm_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.confirm_password_validation));
            edit_confirm_password.requestFocus();
        } else if (!edit_confirm_password.getText().toString().trim().equals(edit_new_password.getText().toString().trim())) {
            Application.showToast(getResources().getString(R.string.confirm_password_match_validation));
            edit_confirm_password.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Sends one GET request. The user sees the result only through the response listener's dialog;
     * the error listener only closes the progress dialog and shows no message.
     */
    public void changePassword(final String oldPassword, final String newPassword) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                ApplicationURLs.CHANGE_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The progress dialog is closed before parsing, so it goes away whatever the reply
                // contains.
                dismissDialog();
                try {
                    if (response != null) {

                        JSONArray jsonArray = new JSONArray(response);

                        // An empty array shows nothing, and only the first object is read, so any
                        // later entries have no effect.
                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // State picks the success or failure dialog, and Res gives the message
                            // for both; a missing key throws JSONException, which ends handling
                            // with no dialog.
                            if (jsonObject.getBoolean("State")) {

                                alertDialogManager.showDialog("Change Password", jsonObject.getString("Res"), false,
                                        new ICustomClickListener() {
                                            @Override
                                            public void onClick() {
                                                // Runs through the success dialog's click listener
                                                // and clears all three fields for a new entry.
                                                edit_old_password.getText().clear();
                                                edit_new_password.getText().clear();
                                                edit_confirm_password.getText().clear();
                                            }
                                        }, null);
                            } else
                                alertDialogManager.showDialog("Change Password", jsonObject.getString("Res"), false, null, null);

                        }
                    }

                } catch (JSONException ex) {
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

                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                params.put("EmpCode", spManager.getCandidateCode());
                params.put("OldPassword", oldPassword);
                params.put("NewPassword", newPassword);

                return params;
            }

        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Creates a new dialog on each call and replaces the reference in pDialog; does nothing while
     * the screen is not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so both listeners can call
     * it without checks.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause as well as on stop, so a request started while the screen is paused
        // gets no progress dialog.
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
        // Uses the same tag as addToRequestQueue, so the requests queued from this screen can be
        // matched and cancelled once it is gone.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, the same as the up arrow.
        finish();
    }
}

/*
 * Second step of phone sign-in: the entered OTP is compared with the code passed in the launching
 * intent. On a match, the app asks the server whether the Aadhaar was scanned and opens a home or
 * scan screen. On creation, the candidate record from the intent's JSON is saved into the
 * "Candidate" preferences, and status records whether that succeeded; status is later written as
 * the Initialized flag. A 45-second countdown hides the resend button, and resend passes a fresh
 * code to PhoneVerificationActivity.instance.otpTask. A static instance lets other code push a
 * code in through setOTPNo.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.fentevo.rremsapp.base.supportclasses.OtpGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationActivity extends AppCompatActivity {

    public static final String TAG = OtpVerificationActivity.class.getSimpleName();

    /**
     * Set in onCreate and onStart; nothing in this class sets it back to null.
     */
    private static OtpVerificationActivity instance;

    /**
     * Starts true and becomes false when the intent carried no JSON, the JSON held an Error key,
     * or parsing threw. It is then stored as the Initialized preference before navigation.
     */
    boolean status = true;

    EditText edit_text_otp_no;
    Button button_Verify, btnResend;
    TextView txtCountdown;

    /**
     * otpNo is the code the input must match. It comes first from the intent and is replaced on
     * resend or by setOTPNo.
     */
    String mobileNo, otpNo, jsonResult;

    AlertDialogManager alertDialogManager;

    ConnectionDetector connectionDetector;

    SharedPreferenceManager spManager;

    public static OtpVerificationActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        // Any exception during setup only shows a toast, leaving the screen in whatever state the
        // failed step reached.
        try{
            getControls();
            connectionDetector = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);

            Intent intent = getIntent();
            otpNo = intent.getStringExtra("otpNo");
            mobileNo = intent.getStringExtra("mobileNo");
            jsonResult = intent.getStringExtra("jsonResult");
            // At the start the countdown is visible and resend is hidden; onFinish in runCountdown
            // reverses this.
            txtCountdown.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            spManager = new SharedPreferenceManager(this);

            // spManager must be created above this line, because parseJsonResult below calls
            // spManager.removeSharedPreference first.
            runCountdown();
            instance = this;

            //json parsing and saving data to shared preferences
            parseJsonResult(jsonResult);

            button_Verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input and a wrong code only show a toast. A match starts the server
                    // lookup instead of navigating at once.
                    if(edit_text_otp_no.getText().toString().isEmpty()){
                        Application.showToast(getResources().getString(R.string.otp_validation));
                    }else if(edit_text_otp_no.getText().toString().equals(otpNo)){

                        // API called to check adhar scanned or not
                        getAadharScannedInfo();

                    }else{
                        Application.showToast(getResources().getString(R.string.otp_validation_mismatch));
                    }
                }
            });

            btnResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(connectionDetector.isConnectingToInternet()) {
                        edit_text_otp_no.getText().clear();
                        // The new code replaces otpNo before it goes out, so the old code no
                        // longer matches. If PhoneVerificationActivity has no instance, the code
                        // still changes but otpTask is not called.
                        otpNo = OtpGenerator.getRandomOTPNumber();
                        if (PhoneVerificationActivity.instance != null) {
                            PhoneVerificationActivity.instance.otpTask(mobileNo, otpNo);
                        }
                        // Resend hides itself and restarts the countdown, so it cannot be pressed
                        // again for another 45 seconds.
                        btnResend.setVisibility(View.GONE);
                        txtCountdown.setVisibility(View.VISIBLE);
                        runCountdown();
                    }else{
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
            });
        }catch (Exception e){
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Binding XML controls.
     */
    private void getControls() {
        edit_text_otp_no = (EditText) findViewById(R.id.edit_text_otp_no);
        button_Verify = (Button) findViewById(R.id.button_Verify);
        btnResend = (Button) findViewById(R.id.btnResend);
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
    }

    /**
     * This method is used to set the counter after which the resend button appears.
     */
    public void runCountdown(){

        // Runs 45000 ms with 1000 ms ticks, and the label shows whole seconds by integer division;
        // for example, 30500 ms left displays 30. Each call starts a new timer, and earlier timers
        // are not cancelled here.
        new CountDownTimer(45000, 1000) {

            public void onTick(long millisUntilFinished) {
                txtCountdown.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                txtCountdown.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }

        }.start();
    }



    /**
     * This method is used to navigate to candidate Activity.
     */
    public void gotoChildActivity(){

        // status is written as Initialized before any navigation. An empty candidate code, or one
        // starting with "C", opens ScanAadharActivity and finishes this screen. Any other code
        // writes the flag but leaves the user here.
        SharedPreferences preferShared = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);

        SharedPreferences.Editor editor = preferShared.edit();

        editor.putBoolean("Initialized", status);

        // Save the details
        editor.commit();


        if(spManager.getCandidateCode().equalsIgnoreCase("")) {
            Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
            intent.putExtra("otpMobileNo", mobileNo);
            intent.putExtra("FromBackwards", true);
            startActivity(intent);
            finish();
        }else if(spManager.getCandidateCode().startsWith("C")){
            Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
            intent.putExtra("otpMobileNo", mobileNo);
            intent.putExtra("FromBackwards", true);
            startActivity(intent);
            finish();

        }
    }

    /**
     * This method is used to set the OTP and verify it.
     */
    public void setOTPNo(String otp){
        // The field and otpNo receive the same value, so the comparison normally passes and the
        // Aadhaar lookup starts without a button press.
        edit_text_otp_no.getText().clear();
        edit_text_otp_no.setText(otp);
        otpNo = otp;
        if(edit_text_otp_no.getText().toString().equals(otpNo)){
            getAadharScannedInfo();
        }
    }

    /**
     * Parsing jsonResult and saving its data to sharedpreferences
     * @param jsonResult
     */

    public void parseJsonResult(String jsonResult){
        try {

            // removeSharedPreference is called on every path, before the JSON is even checked for
            // null.
            spManager.removeSharedPreference();
            if(jsonResult==null){
                status=false;
            }else {

                JSONArray jsonArray = new JSONArray(jsonResult);
                // Only the first array element is read. An empty array throws JSONException, which
                // is caught below and sets status false.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                // An object with an Error key counts as a failed lookup: nothing is saved and
                // status becomes false.
                if (!jsonObject.has("Error")) {
                    SharedPreferences preferShared = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferShared.edit();

                    // Initialized is written false here. The later navigation step overwrites it
                    // with status.
                    editor.putBoolean("Initialized", false);

                    editor.putBoolean("BasicInfoUpdateStatus", true);

                    // getString throws if any listed key is missing. That skips commit, so none of
                    // these values are saved, and the catch sets status false.
                    editor.putString("CandidateCode", jsonObject.getString("CandidateCode"));
                    editor.putString("CandidateID", jsonObject.getString("CandidateID"));
                    // The same CandidateID value is stored under two keys, CandidateID and
                    // CandidateID_EMS.
                    editor.putString("CandidateID_EMS", jsonObject.getString("CandidateID"));
                    editor.putString("CandidateName", jsonObject.getString("CandidateName"));
                    editor.putString("FatherName", jsonObject.getString("FatherName"));
                    editor.putString("DOB", jsonObject.getString("DOB"));

                    // The server's Mobile field is stored as ContactNo, and JobSkils below is
                    // stored as KeySkillIDs.
                    editor.putString("ContactNo", jsonObject.getString("Mobile"));

                    editor.putString("AlternateContactNo", jsonObject.getString("AlternateContactNo"));
                    editor.putString("PermanentAddress", jsonObject.getString("PermanentAddress"));
                    editor.putString("PermanentPincode", jsonObject.getString("PermanentPincode"));
                    editor.putString("PermanentLandmark", jsonObject.getString("PermanentLandmark"));
                    editor.putString("PresentAddress", jsonObject.getString("PresentAddress"));
                    editor.putString("PresentPincode", jsonObject.getString("PresentPincode"));
                    editor.putString("PresentLandmark", jsonObject.getString("PresentLandmark"));

                    editor.putString("CityOfHiring", jsonObject.getString("CityOfHiring"));

                    editor.putString("RecruiterID", jsonObject.getString("RecruiterID"));
                    editor.putString("KeySkillIDs", jsonObject.getString("JobSkils"));

                    editor.putString("CityCode", jsonObject.getString("CityCode"));
                    editor.putString("StateCode", jsonObject.getString("StateCode"));

                    editor.putString("DLNo", jsonObject.getString("DLNo"));
                    editor.putString("DLExpiryDate", jsonObject.getString("DLExpiryDate"));

                    editor.putString("AppointmentURL", jsonObject.getString("AppointmentURL"));


                    editor.putString("CandidateType", jsonObject.getString("CandidateType"));

                    editor.putString("AadharNumber", jsonObject.getString("AadharNumber"));

                    // Save the details
                    editor.commit();
                }else{
                    status = false;
                }

            }
        } catch (JSONException e) {
            status = false;
            e.printStackTrace();
        }
    }

    /**
     * Setting instance again here lets getInstance return this screen after it becomes visible
     * again.
     */
    public void onStart(){
        super.onStart();
        instance = this;
    }

    public void onPause(){
        super.onPause();
    }

    public void onStop(){
        super.onStop();
    }

    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Sends a GET with Token and EmpID headers. EmpID is read from spManager.getCandidateID when
     * the headers are built, so it reflects what parseJsonResult saved. A null or empty response
     * does nothing.
     */
    public void getAadharScannedInfo(){
        String url = ApplicationURLs.GET_AADHAR_SCANNED_INFO;
        StringRequest strReq = new StringRequest(StringRequest.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // When the server returns an Error object, the flag is written and
                        // ScanAadharActivity opens only if no candidate code is stored; otherwise
                        // the screen stays.
                        if(jsonArray.getJSONObject(0).has("Error")){
                            SharedPreferences preferShared = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);

                            SharedPreferences.Editor editor = preferShared.edit();

                            editor.putBoolean("Initialized", status);

                            // Save the details
                            editor.commit();


                            if(spManager.getCandidateCode().equalsIgnoreCase("")) {
                                Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
                                intent.putExtra("otpMobileNo", mobileNo);
                                intent.putExtra("FromBackwards", true);
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            // IsAdharScanned is compared case-insensitively with "true". If
                            // scanned, an empty code opens HomeNewCandidateActivity, a code
                            // starting with "C" opens HomeCandidateActivity, and any other code
                            // stays here. If not scanned, the flow falls to gotoChildActivity.
                            if(jsonArray.getJSONObject(0).getString("IsAdharScanned").equalsIgnoreCase("true")){
                                SharedPreferences preferShared = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);

                                SharedPreferences.Editor editor = preferShared.edit();

                                editor.putBoolean("Initialized", status);

                                // Save the details
                                editor.commit();
                                if(spManager.getCandidateCode().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(OtpVerificationActivity.this, HomeNewCandidateActivity.class);
                                    intent.putExtra("otpMobileNo", mobileNo);
                                    intent.putExtra("FromBackwards", true);
                                    startActivity(intent);
                                    finish();
                                }else if(spManager.getCandidateCode().startsWith("C")){
                                    Intent intent = new Intent(OtpVerificationActivity.this, HomeCandidateActivity.class);
                                    intent.putExtra("otpMobileNo", mobileNo);
                                    intent.putExtra("FromBackwards", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                gotoChildActivity();
                            }

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the user remains on this screen.
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error shows the same connection-error dialog as offline resend,
                // whatever the actual cause.
                alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("EmpID", spManager.getCandidateID());
                return headers;
            }
        };
        // The request is queued under TAG through the shared Application instance.
        Application.getInstance().addToRequestQueue(strReq, TAG);
    }
}

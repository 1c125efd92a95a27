/*
 * Collects a mobile number, sends a one-time code to it through a web service on a background
 * thread, and hands the code, the number and the service reply to the OTP verification screen. The
 * click handler checks connectivity and input first; otpTask then shows a progress dialog and
 * starts the SMS retriever before sending. onPostExecute moves on only when this screen generated
 * the code itself. Lifecycle callbacks keep isActivityOnFront current, and that flag decides
 * whether the dialog may be shown or dismissed.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.OtpGenerator;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;
import com.fentevo.rremsapp.base.webservices.ServiceRequestResponse;

public class PhoneVerificationActivity extends AppCompatActivity {

    EditText edit_text_mobile_no;
    Button button_next;
    AlertDialogManager alertDialogManager;
    /**
     * Assigned in each onStart so other code can reach the running screen; this class never resets
     * it.
     */
    public static PhoneVerificationActivity instance;
    /**
     * True from onStart until onPause; showDialog and dismissDialog do nothing while it is false.
     */
    boolean isActivityOnFront;
    Dialog pDialog;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        try {
            edit_text_mobile_no = findViewById(R.id.edit_text_mobile_no);
            button_next = findViewById(R.id.button_next);
            alertDialogManager = new AlertDialogManager(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            cd = new ConnectionDetector(this);
            button_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Connectivity is checked first, so with no network the number is not
                    // validated at all.
                    if (!cd.isConnectingToInternet()) {
                        Application.showToast(getResources().getString(R.string.internet_connection_error));
                    }
                    else if (edit_text_mobile_no.getText().toString().isEmpty()) {
                        Application.showToast(getResources().getString(R.string.mobile_validation));
                    } else if (edit_text_mobile_no.getText().toString().length() != 10) {
                        Application.showToast(getResources().getString(R.string.mobile_validation));
                    } else {

                        // Passing null makes the task generate a fresh code and then open the
                        // verification screen.
                        otpTask(edit_text_mobile_no.getText().toString().trim(), null);
                    }
                }
            });
        } catch (Exception e) {
            // An exception during view setup is shown as a toast instead of ending the screen.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;


            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the login type screen and finishes this one, so the toolbar's up
        // button does the same.
        Intent intent = new Intent(PhoneVerificationActivity.this, LoginTypeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * With a non-null otpFromOther, that code is sent again and the screen stays put; with null, a
     * new code is generated and the screen navigates on afterwards.
     */
    public void otpTask(String mobileNo, final String otpFromOther) {
        new AsyncTask<String, Void, String[]>() {

            @Override
            protected void onPreExecute() {
                showDialog();
                // The retriever is started before the send, so it is already waiting when the
                // message arrives.
                startSmsRecierver();
            }

            @Override
            protected String[] doInBackground(String... params) {
                String mobile_no = params[0], otp_no = null;
                if(otpFromOther == null)
                    otp_no = OtpGenerator.getRandomOTPNumber();
                // Runs off the main thread and sends the generated code, or else the supplied one.
                String  result_string = ServiceRequestResponse.sendSMS(mobile_no,otp_no == null ? otpFromOther:otp_no,getResources().getString(R.string.sms_type_otp));
                // Index 0 holds the generated code, or null when otpFromOther was reused; index 1
                // holds the raw service reply.
                return new String[]{otp_no,result_string};
            }

            @Override
            protected void onPostExecute(String[] result) {
                if(otpFromOther == null)
                    gotoChildActivity(result,edit_text_mobile_no.getText().toString());
                // Runs after navigation has already called finish, so the dialog is still closed
                // when this screen leaves.
                dismissDialog();
            }
        }.execute(mobileNo);
    }

    private void startSmsRecierver() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(PhoneVerificationActivity.this,"Sucess Add listener",Toast.LENGTH_SHORT).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PhoneVerificationActivity.this,"Fail Add listener",Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void gotoChildActivity(String[] result, String mobile_no) {
        Intent intent = new Intent(PhoneVerificationActivity.this, OtpVerificationActivity.class);
        intent.putExtra("otpNo", result[0]);

        // commit writes synchronously, so the number and the reset OTPClear flag are stored before
        // the next screen starts.
        SharedPreferences.Editor editor = getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).edit();
        editor.putString("MobileNo", mobile_no);
        editor.putString("OTPClear", "0");

        editor.commit();

        intent.putExtra("mobileNo", mobile_no);
        intent.putExtra("jsonResult", result[1]);

        startActivity(intent);
        finish();
    }

    public void showDialog() {
        if (isActivityOnFront) {
            // The dialog is created only while the screen is in front, so a task started in the
            // background shows nothing.
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        if (isActivityOnFront) {
            // The null check covers a task that finishes after showDialog skipped creating a
            // dialog.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        PhoneVerificationActivity.instance = this;
        isActivityOnFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is cleared as soon as the screen loses focus, not only once it is hidden.
        isActivityOnFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        isActivityOnFront = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
    }
}

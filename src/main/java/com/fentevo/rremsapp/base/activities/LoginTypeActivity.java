/*
 * Sign-in chooser that shows the app's version name and sends the user to either OTP phone
 * verification or the employee code and password login. It finishes itself after either choice, so
 * it is not left behind on the back stack, and the employee login screen restarts it on back.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.app.Application;

public class LoginTypeActivity extends AppCompatActivity implements View.OnClickListener {


    Button button_OTP_Sign_In, button_Sign_In_With_Email;
    TextView text_version_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        try {
            getControls();
            text_version_name.setText("Version : " + getVersionName());
            button_OTP_Sign_In.setOnClickListener(this);
            button_Sign_In_With_Email.setOnClickListener(this);
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Reads versionName from the package manager. If the lookup fails, it shows a toast and
     * returns an empty string, so the label reads "Version : ".
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Application.showToast("Not Able To Get Version Name");
            e.printStackTrace();
        }
        return version;
    }

    private void getControls() {
        button_OTP_Sign_In = (Button) findViewById(R.id.button_OTP_Sign_In);
        button_Sign_In_With_Email = (Button) findViewById(R.id.button_Sign_In_With_Email);
        text_version_name = (TextView) findViewById(R.id.text_version_name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each button starts its target screen and then finishes this one, so back from the
            // target does not return here unless that screen restarts it.
            case R.id.button_OTP_Sign_In: {
                Intent i = new Intent(LoginTypeActivity.this, PhoneVerificationActivity.class);
                startActivity(i);
                finish();
            }
            break;
            case R.id.button_Sign_In_With_Email: {
                Intent in = new Intent(LoginTypeActivity.this, LoginEmpolyeeActivity.class);
                startActivity(in);
                finish();
            }
            break;
        }
    }
}

/*
 * Runs the employee home screen: a navigation drawer and a grid of cards that open other screens,
 * a profile picture in the drawer header that is fetched from and uploaded to the server, and a
 * toolbar button that toggles attendance between IN and OUT. Attendance follows a fixed chain: the
 * button sets AttendanceStatus, the location permission wrapper runs attendanceCheckPermission,
 * checkGps verifies device location settings (possibly via a system dialog answered in
 * onActivityResult), onConnected reads the last known location, and markAttendance posts it and
 * stores the server's answer. A photo follows a parallel chain: a tap on the header image passes
 * the camera and storage permission check, then selectImage, camera or gallery, onActivityResult,
 * Base64 encoding and updateProfilePic. Login identity and attendance state come from
 * SharedPreferenceManager. Every Volley request is queued under tag_string_req so onDestroy can
 * cancel what is still pending.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.BitmapFactoryClass;
import com.fentevo.rremsapp.base.supportclasses.ConnectivitySettings;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeEmpolyeeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    Toolbar toolbar;
    MenuItem action_Save, action_search, action_logout;
    Button button_Attendance;
    // Define a DrawerLayout variable
    // to track the state of the drawer.
    DrawerLayout drawer;
    SharedPreferenceManager spManager;
    ConnectivitySettings connectivitySettings;
    /**
     * Used both as the log tag and as the name of the subfolder that holds camera photos in
     * getPhotoFileUri.
     */
    public static final String TAG = HomeEmpolyeeActivity.class.getSimpleName();
    /**
     * Set by cameraIntent before the camera is launched and read by previewCapturedImage when the
     * result arrives, so it must still hold the same file at that point.
     */
    File photoFile;
    /**
     * Static handle set in onCreate and restored in onResume; onActivityResult uses it as the
     * Toast context once GPS has been enabled.
     */
    public static HomeEmpolyeeActivity instance;
    ImageView img_candidate_profile_pic;
    /**
     * Request code for the gallery pick. It differs from the camera (699) and settings (123) codes
     * so that onActivityResult can tell the three results apart.
     */
    private int SELECT_FILE = 101;
    /**
     * Set by selectImage to the label of the option the user picked.
     */
    private String userChoosenTask;
    AlertDialogManager alertDialogManager;
    /**
     * True from onCreate/onResume until onPause, onStop or onDestroy clear it.
     */
    boolean isActivityOnFront;
    /**
     * Tag attached to every request this screen queues, so one cancelPendingRequests call in
     * onDestroy drops them all.
     */
    String tag_string_req = "HomeEmpolyeeActivity";

    // Separate Cards
    CardView btnCandidateHome,btnFamilyInfo,btnOfferLetter,btnAppointmentInfo,btnDocumentInfo,btn_pay_slip,btn_change_password,
            btnLeaveManagement,btnVOA,btnEmployeeReference,btnNotification,btnBankDetail,btn_esic_info,btn_esic_pf_info,btnLogout;

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Camera capture request code matched in onActivityResult to start previewCapturedImage.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 699;

    /**
     * Holds the downsampled camera photo that is both uploaded and shown in the header.
     */
    private Bitmap bitmapImg = null;
    /**
     * Passed to startResolutionForResult in checkGps. A RESULT_OK for this code means the user
     * turned location on, and onActivityResult resumes the attendance chain with onConnected.
     */
    public int CONNECTION_SETTING_REQUEST_CODE = 123;
    public int CONNECTION_LOCATION_SETTING_REQUEST_CODE = 193;

    public static final int REQUEST_LOCATION = 199;
    public static PendingResult<LocationSettingsResult> result;

    protected GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;

    Location location;

    ProgressDialog pDialog;

    String latitude = "", longitude = "";

    /**
     * Requested attendance status, "IN" or "OUT". The button click sets it before the permission
     * check, and markAttendance reads it only when Volley builds the request body, so it carries
     * the value from the latest click.
     */
    String AttendanceStatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_empolyee);
        // All setup sits in one try block. Any exception shows a toast with its message and skips
        // the remaining steps, including wiring the attendance button.
        try {
            instance = this;
            isActivityOnFront = true;
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            spManager = new SharedPreferenceManager(this);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null && !getSupportActionBar().equals(null)) {
                getSupportActionBar().setDisplayShowTitleEnabled(
                        false);

            }

            // Binds the dashboard cards and makes this activity their click listener before the
            // drawer is set up.
            getControls();

            if (toolbar != null && !toolbar.equals(null)) {
                toolbar.setTitle("RRIMS eCare");
                toolbar.setSubtitle("Home");
                // The attendance button is part of the toolbar layout, so it is looked up from the
                // toolbar view rather than from the activity root.
                button_Attendance = (Button) toolbar.findViewById(R.id.button_Attendance);
            }
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle connects the drawer to the toolbar's navigation icon; syncState then
            // makes the icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Header view 0 holds the profile picture, name and email views filled in below.
            View navHeader = navigationView.getHeaderView(0);
            img_candidate_profile_pic = (ImageView) navHeader.findViewById(R.id.img_candidate_profile_pic);
            // Starts the asynchronous fetch; the image is set later in the response callback, not
            // here.
            getProfilePic();
            img_candidate_profile_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the permission wrapper, so the picker dialog opens only after
                    // both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
                    HomeEmpolyeeActivityPermissionsDispatcher.browseImageWithPermissionCheck(HomeEmpolyeeActivity.this);
                }
            });

            // Employee Details Set at Navigation Drawer Header
            TextView text_candidate_name = (TextView) navHeader.findViewById(R.id.text_candidate_name);
            TextView text_candidate_email = (TextView) navHeader.findViewById(R.id.text_candidate_email);
            // Shows the name followed by the code in brackets, e.g. a code of 1234 gives "NAME [
            // 1234 ]".
            text_candidate_name.setText(spManager.getCandidateName() + " [ "+spManager.getCandidateCode()+" ]");
            text_candidate_email.setText(spManager.getCandidateEmail());

            navigationView.getMenu();


            connectivitySettings = ConnectivitySettings.newInstance(this);
            alertDialogManager = new AlertDialogManager(this);

            spManager = new SharedPreferenceManager(this);

            // The label offers the opposite of the stored state: a stored "IN" shows
            // "ATTENDANCE\nOUT", a stored "OUT" shows "ATTENDANCE\nIN". Any other stored value
            // leaves the label from the layout.
            if (spManager.getAttendance().equalsIgnoreCase("IN")) {
                button_Attendance.setText("ATTENDANCE\nOUT");
            } else if (spManager.getAttendance().equalsIgnoreCase("OUT")) {
                button_Attendance.setText("ATTENDANCE\nIN");
            }
            button_Attendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored "OUT" requests IN. Any other stored value, including one never set,
                    // requests OUT.
                    if (spManager.getAttendance().equalsIgnoreCase("OUT")) {
                        AttendanceStatus = "IN";
                        // Both branches then pass through the location permission check, which
                        // leads to checkGps and finally markAttendance.
                        HomeEmpolyeeActivityPermissionsDispatcher.attendanceCheckPermissionWithPermissionCheck(HomeEmpolyeeActivity.this);
                    } else {
                        AttendanceStatus = "OUT";
                        HomeEmpolyeeActivityPermissionsDispatcher.attendanceCheckPermissionWithPermissionCheck(HomeEmpolyeeActivity.this);
                    }

                }
            });

        } catch (Exception ex) {
            Application.showToast("Exception "+ex.getMessage());
        }
    }

    /**
     * Closes an open drawer first so it is not still open when the user comes back, then opens the
     * target screen with no permission check.
     */
    public void navigationOfActivity(Class<?> nextActivity) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(this, nextActivity));
    }

    private void getControls() {

        // Separate Cards
        btnCandidateHome = (CardView)findViewById(R.id.btnCandidateHome);
        btnBankDetail = (CardView)findViewById(R.id.btnBankDetail);
        btn_esic_info = (CardView)findViewById(R.id.btn_esic_info);
        btn_esic_pf_info = (CardView)findViewById(R.id.btn_esic_pf_info);
        btnDocumentInfo = (CardView)findViewById(R.id.btnDocumentInfo);
        btnFamilyInfo = (CardView)findViewById(R.id.btnFamilyInfo);
        btnOfferLetter = (CardView)findViewById(R.id.btnOfferLetter);
        btnAppointmentInfo = (CardView)findViewById(R.id.btnAppointmentInfo);
        btn_pay_slip = (CardView)findViewById(R.id.btn_pay_slip);
        btn_change_password = (CardView)findViewById(R.id.btn_change_password);
        btnLeaveManagement = (CardView)findViewById(R.id.btnLeaveManagement);
        btnVOA = (CardView)findViewById(R.id.btnVOA);
        btnEmployeeReference = (CardView)findViewById(R.id.btnEmployeeReference);
        btnNotification = (CardView)findViewById(R.id.btnNotification);
        btnLogout = (CardView)findViewById(R.id.btnLogout);

        btnCandidateHome.setOnClickListener(this);
        btnBankDetail.setOnClickListener(this);
        btn_esic_info.setOnClickListener(this);
        btn_esic_pf_info.setOnClickListener(this);
        btnDocumentInfo.setOnClickListener(this);
        btnFamilyInfo.setOnClickListener(this);
        btnOfferLetter.setOnClickListener(this);
        btnAppointmentInfo.setOnClickListener(this);
        btn_pay_slip.setOnClickListener(this);
        btn_change_password.setOnClickListener(this);
        btnLeaveManagement.setOnClickListener(this);
        btnVOA.setOnClickListener(this);
        btnEmployeeReference.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is shut does the double-press
        // exit logic apply.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // A second press while the flag is still set exits through the normal back handling.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Application.showToast("Please click BACK again to exit");
            // After 2000 ms the flag is cleared, so a press after that counts as a first press
            // again and only shows the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    boolean doubleBackToExitPressedOnce = false;

    /**
     * Overloads Activity.startActivity with a Class argument; the inner call uses the Intent
     * overload, so it does not recurse. Callers reach it through startActivityWithPermissionCheck,
     * so the offer letter, appointment letter and pay slip screens open only once
     * WRITE_EXTERNAL_STORAGE is granted.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void startActivity(Class<?> nextActivity) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(this, nextActivity));

    }

    /**
     * Maps each drawer item to the same destination as the matching dashboard card in onClick.
     * Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_candidate_basic_info) {
            navigationOfActivity(UpdateInfoActivity.class);
        } else if (id == R.id.nav_candidate_document_info) {
            navigationOfActivity(DocumentInfoActivity.class);
        } else if (id == R.id.nav_candidate_bank_info) {
            navigationOfActivity(BankInfoActivity.class);
        } else if (id == R.id.nav_download_offer_letter) {
            HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, OfferLetterActivity.class);
        } else if (id == R.id.nav_family_info) {
            navigationOfActivity(FamilyInfoActivity.class);
        } else if (id == R.id.nav_emp_esic_info) {
            navigationOfActivity(ESICInfoActivity.class);
        } else if (id == R.id.nav_emp_pf_info) {
            navigationOfActivity(PFInfoActivity.class);
        } else if (id == R.id.nav_emp_appointment_info) {
            HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, AppointmentLetterActivity.class);
        }  else if (id == R.id.nav_change_password) {
            navigationOfActivity(ChangePasswordActivity.class);
        } else if (id == R.id.nav_logout) {
            // On confirmation it clears both the login and the attendance preferences before
            // opening the login type screen with CLEAR_TOP. It then finishes this activity, so
            // back does not return to a logged-out home screen.
            alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    spManager.removeSharedPreference();
                    spManager.removeAttendanceSharedPreference();

                    Intent i = new Intent(HomeEmpolyeeActivity.this, LoginTypeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }, null);
        } else if (id == R.id.nav_download_pay_slip) {
            HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, PaySlipActivity.class);
        } else if (id == R.id.nav_notification) {
            navigationOfActivity(NotificationActivity.class);
        } else if (id == R.id.nav_leave_management) {
            // The click handler compares against these exact labels, so the two arrays and the
            // comparisons must be changed together.
            final CharSequence[] options = {"Leave Application", "Status Report"};

            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("Leave Management");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (options[which].equals("Leave Application")) {

                        navigationOfActivity(LeaveApplicationActivity.class);
                    } else if (options[which].equals("Status Report")) {

                        navigationOfActivity(LeaveStatusReportActivity.class);
                    }
                }
            });
            builder.show();
        } else if (id == R.id.nav_Voa) {
            navigationOfActivity(VoiceofAssociateActivity.class);
        }
        // Employee Reference
        else if (id == R.id.nav_emp_reference) {
            navigationOfActivity(ReferenceActivity.class);
        }
        return true;
    }

    /**
     * Fetches the stored picture with a GET that carries the token, candidate ID and candidate
     * type as headers. The reply must be a JSON array: the first object's "ProfilePic" Base64
     * string is decoded into the header image. An empty array shows a toast, and parse failures
     * are only printed. The error listener does nothing, so on a network failure the layout's
     * default image stays.
     */
    public void getProfilePic() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_EMPLOYEE_PROFILE_PIC,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String image;
                            JSONArray jsonArr = new JSONArray(response);
                            if (jsonArr.length() > 0) {
                                image = jsonArr.getJSONObject(0).getString("ProfilePic");
                                // JSONObject.getString returns the text "null" for a JSON null, so
                                // that text means no picture is stored and the default drawable is
                                // shown.
                                if (!image.equalsIgnoreCase("null")) {
                                    img_candidate_profile_pic.setImageBitmap(BitmapFactoryClass.base64StringToBitmap(image));
                                } else {
                                    img_candidate_profile_pic.setImageResource(R.drawable.ic_profile_pic);
                                }
                            } else {
                                Application.showToast("Cannot get profile pic at this time.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("CandidateEmpID", spManager.getCandidateID());
                params.put("CandidateType", spManager.getCandidateType());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Reached only after both CAMERA and WRITE_EXTERNAL_STORAGE are granted, since the picker may
     * use either the camera or stored images.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void browseImage() {
        selectImage();
    }

    /**
     * Each choice is matched by its label text. "Cancel" only dismisses, and the other two start
     * an activity whose result is handled in onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        // ACTION_PICK on external images returns a content Uri in the result data under the
        // SELECT_FILE code.
        Intent picSelect = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picSelect, SELECT_FILE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is a timestamp from day down to second plus "_photo.jpg", so two captures in
        // the same second get the same name. Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale.
        String photoFileName = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date()) + "_photo.jpg";
        photoFile = getPhotoFileUri(photoFileName);
        // The FileProvider content Uri lets the camera app write into this app's private picture
        // folder; the authority string has to match the provider the app declares.
        Uri fileProvider = FileProvider.getUriForFile(this, "com.fentevo.rremsapp.fileprovider", photoFile);
        // Camera writes the full-size photo to this file
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
        // The capture is started only if some app can handle it; otherwise nothing happens and the
        // user gets no message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }
    }

    // Returns the File for a photo stored on disk given the fileName
    public File getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted
        File file = null;
        // Returns null when external storage is not mounted. Otherwise it returns <app external
        // pictures dir>/HomeEmpolyeeActivity/<fileName>. A failed mkdirs is only logged and the
        // path is still returned.
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            // This way, we don't need to request external read/write runtime permissions.
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }

            // Return the file target for the photo based on filename
            file = new File(mediaStorageDir.getPath() + File.separator + fileName);
        }
        return file;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three result blocks are checked one after another rather than with else-if, so each
        // request code is handled on its own. For the camera, the data intent is ignored because
        // the photo was written straight to photoFile.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    previewCapturedImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Gallery result: looks up the file path through the MediaStore DATA column, then decodes
        // either from that path or, if the column is null, straight from the content Uri stream.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {

            try {
                // Get the Image from data

                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Bitmap profileImg = picturePath != null ? BitmapFactory.decodeFile(picturePath)
                        : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));

                // Uploads the full-resolution gallery bitmap, since unlike the camera path no
                // inSampleSize is applied. It then shows the image locally, whatever the upload's
                // outcome.
                updateProfilePic(encodeToBase64(profileImg));
                img_candidate_profile_pic.setImageBitmap(profileImg);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_CANCELED
                && (requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == SELECT_FILE)) {
            // user cancelled Image capture
            Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
        }

        // Result of the location-settings dialog started in checkGps. OK means location is now on,
        // so the last location is read straight away. Cancel shows an error dialog and no
        // attendance is sent.
        if (requestCode == CONNECTION_SETTING_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(instance, "GPS is ON!", Toast.LENGTH_SHORT).show();
                onConnected();
            } else if (resultCode == RESULT_CANCELED) {
                alertDialogManager.showDialog("GPS Error", "Please enable GPS to mark attendance", false, null, null);
            }
        }

    }

    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds a non-power-of-two sample size down to 8, so a 4000×3000 photo
            // decodes to about 500×375. This keeps the Base64 upload and the in-memory bitmap
            // small.
            options.inSampleSize = 12;
            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), options);

            updateProfilePic(encodeToBase64(bitmapImg));
            img_candidate_profile_pic.setImageBitmap(bitmapImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value 100 has no effect. Base64.DEFAULT
     * wraps the output with line breaks every 76 characters. A null bitmap throws.
     */
    public static String encodeToBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageEncoded = baos.toByteArray();
        return Base64.encodeToString(imageEncoded, Base64.DEFAULT);
    }

    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForStorage(final PermissionRequest request) {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForStorage() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForStorage() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the prompt result to the dispatcher, which then runs the waiting @NeedsPermission
        // method or the denied or never-ask handler. Without this call those methods never run
        // after a prompt.
        HomeEmpolyeeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Posts the Base64 image as form fields. The reply's first object is read in this order: an
     * "Error" key shows that text; otherwise "State" true shows the success string and false shows
     * "Res". A null reply, a parse failure or a network error produces no message.
     */
    public void updateProfilePic(final String imageBase64) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationURLs.UPDATE_PROFILE_PIC,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String msg = getResources().getString(R.string.profile_pic_updated);
                        if (response != null) {
                            try {
                                JSONArray jArr = new JSONArray(response);
                                JSONObject jObj = jArr.getJSONObject(0);
                                if (!jObj.has("Error")) {
                                    if(jObj.getBoolean("State")){
                                        Application.showToast(msg);
                                    } else{
                                        Application.showToast(jObj.getString("Res"));
                                    }
                                } else {
                                    Application.showToast(jObj.getString("Error"));
                                }
                            } catch (JSONException e) {
                                e.getMessage();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("CANIDATE_TYPE", spManager.getCandidateType());
                params.put("PROFILE_PIC", imageBase64);
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    // Check for ActivityOnFront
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
        // Cancelling by tag stops queued callbacks from touching this activity's views after it is
        // destroyed.
        Application.getInstance().cancelPendingRequests(tag_string_req);

    }

    @Override
    public void onResume() {
        // Restores the static handle if it was cleared while the activity was away; the flag is
        // set before super.onResume.
        isActivityOnFront = true;
        if (instance == null) {
            instance = this;
        }
        super.onResume();
    }

    /**
     * Each card opens the same screen as its drawer item. The appointment letter, offer letter and
     * pay slip cards go through the storage permission wrapper; the rest open directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAppointmentInfo:
                HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, AppointmentLetterActivity.class);
                break;
            case R.id.btnBankDetail:
                navigationOfActivity(BankInfoActivity.class);
                break;
            case R.id.btnCandidateHome:
                navigationOfActivity(UpdateInfoActivity.class);
                break;
            case R.id.btnDocumentInfo:
                navigationOfActivity(DocumentInfoActivity.class);
                break;
            case R.id.btnEmployeeReference:
                navigationOfActivity(ReferenceActivity.class);
                break;
            case R.id.btnFamilyInfo:
                navigationOfActivity(FamilyInfoActivity.class);
                break;
            case R.id.btnLeaveManagement:
                final CharSequence[] options = {"Leave Application", "Status Report"};

                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Leave Management");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Leave Application")) {
                            navigationOfActivity(LeaveApplicationActivity.class);
                        } else if (options[which].equals("Status Report")) {
                            navigationOfActivity(LeaveStatusReportActivity.class);
                        }
                    }
                });
                builder.show();
                break;
            case R.id.btnLogout:
                alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        spManager.removeSharedPreference();
                        spManager.removeAttendanceSharedPreference();

                        Intent i = new Intent(HomeEmpolyeeActivity.this, LoginTypeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }, null);
                break;
            case R.id.btnNotification:
                navigationOfActivity(NotificationActivity.class);
                break;
            case R.id.btnOfferLetter:
                HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, OfferLetterActivity.class);
                break;
            case R.id.btnVOA:
                navigationOfActivity(VoiceofAssociateActivity.class);
                break;
            case R.id.btn_change_password:
                navigationOfActivity(ChangePasswordActivity.class);
                break;
            case R.id.btn_esic_info:
                navigationOfActivity(ESICInfoActivity.class);
                break;
            case R.id.btn_esic_pf_info:
                navigationOfActivity(PFInfoActivity.class);
                break;
            case R.id.btn_pay_slip:
                HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, PaySlipActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the employee ID, the coordinates as strings and AttendanceStatus. The reply's first
     * object must carry both "Msg" and "AttendanceStatus". If either is missing, or the body is
     * not a JSON array, the exception is swallowed and the stored state and label stay as they
     * were. An empty reply or a network error also changes nothing.
     */
    public void markAttendance(final String lat,final String lng) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationURLs.MARK_ATTENDANCE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.equals("")) {
                            String msg;
                            try {
                                JSONArray jArr = new JSONArray(response);
                                JSONObject jObj = jArr.getJSONObject(0);
                                msg = jObj.getString("Msg");
                                // Only checks that the key exists: getString throws when it is
                                // missing, which ends the handler before any state is saved.
                                jObj.getString("AttendanceStatus");


                                if (msg != null) {
                                    // Only a Msg of "OUT" in any case stores OUT and relabels the
                                    // button to offer IN. For example "out" stores "OUT", while
                                    // any other text stores "IN" and offers OUT.
                                    spManager.setAttendance(msg.equalsIgnoreCase("OUT") ? "OUT" : "IN");
                                    if (msg.equalsIgnoreCase("OUT")) {
                                        button_Attendance.setText("ATTENDANCE\nIN");
                                    } else {
                                        button_Attendance.setText("ATTENDANCE\nOUT");
                                    }
                                } else {
                                    Application.showToast("Unable to mark attendance, Please try again.");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("EMP_ID", spManager.getCandidateID());
                params.put("LATITUDE", lat);
                params.put("LONGITUDE", lng);
                params.put("STATUS", AttendanceStatus);

                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }


    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    public void attendanceCheckPermission() {
        checkGps();
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation( final PermissionRequest request) {
            alertDialogManager.showDialog(getResources().getString(R.string.app_permission), "Permission required to get location.", true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    request.proceed();
                }
            }, new ICustomClickListener() {
                @Override
                public void onClick() {
                    request.cancel();
                }
            });
        }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    void showDeniedForLocation() {
        Application.showToast("Location permission denied.");
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
    void showNeverAskForLocation() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), "Location permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    /**
     * Reached from checkGps when settings are already fine, or from onActivityResult once the user
     * enables location. getLastLocation gives a cached fix, which can be null, and a latitude of
     * exactly 0 is also treated as no fix, so both cases show the GPS error dialog. A
     * SecurityException, thrown if permission was revoked in between, is caught and ignored.
     */
    public void onConnected() {
        try {
            // GetLocation
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if(location != null && location.getLatitude() != 0) {
                        // Coordinates are sent as String.valueOf of the doubles, e.g. 12.9716
                        // becomes "12.9716".
                        markAttendance(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }else{
                        alertDialogManager.showDialog("GPS Error", "GPS is not able to get location", false, null, null);
                    }
                }
            });
        } catch (SecurityException e) {
            e.getMessage();
        }
    }

    /**
     * Both requests (high accuracy and balanced power, 30 s interval and 1 s fastest) are used
     * only to ask the settings client whether the device can serve them; no location updates are
     * requested. BLE is not required.
     */
    public void checkGps() {
        mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(30 * 1000); // 30 seconds, in milliseconds
        mLocationRequestHighAccuracy
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds

        mLocationRequestBalancedPowerAccuracy = LocationRequest.create();
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequestBalancedPowerAccuracy.setInterval(30 * 1000); // 30 seconds, in milliseconds
        mLocationRequestBalancedPowerAccuracy
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy).addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        builder.setNeedBle(false);

        // The check is asynchronous. Success goes to onConnected, RESOLUTION_REQUIRED opens the
        // system dialog answered under CONNECTION_SETTING_REQUEST_CODE, and any other status code
        // ends the flow silently with no attendance sent.
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult(ApiException.class) rethrows a failed task as the ApiException
                    // handled below, so reaching the next line means the settings are satisfied.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied
                    onConnected();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(HomeEmpolyeeActivity.this, CONNECTION_SETTING_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            // Failures to start the dialog are ignored, so the user sees nothing
                            // and attendance is not marked.
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

}

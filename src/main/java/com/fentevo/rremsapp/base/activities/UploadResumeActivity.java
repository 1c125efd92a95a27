/*
 * Lets a candidate attach a resume image, either by taking a photo or by picking one from the
 * gallery, and posts it with typed key skills to the server. The upload button opens a two-item
 * chooser. Each pick goes through UploadResumeActivityPermissionsDispatcher, which calls
 * takePicFromCamera or browsePicFromGallery once the permissions are held. onActivityResult then
 * turns the chosen image into base64 text in the field base64 and shows its path in txtFilePath.
 * The Save menu item runs validateForm, checks connectivity and calls uploadResume, which posts
 * base64, the key skills and the stored candidate id through Volley and shows the server's message
 * in a dialog. isActivityOnFront is kept by the lifecycle methods and decides whether the progress
 * dialog may appear.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.BitmapFactoryClass;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.ImageCaptureClass;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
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
public class UploadResumeActivity extends AppCompatActivity {

    // Activity request codes
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Matched in onActivityResult to send a gallery result to the branch that reads the MediaStore
     * path.
     */
    private static final int BROWSE_IMAGE_REQUEST_CODE = 101;

    /**
     * Must keep the same value as CAMERA_CAPTURE_IMAGE_REQUEST_CODE. The camera is started with
     * this constant, but onActivityResult matches the result against the other one, and that only
     * works while both are 100.
     */
    private static final int CAMERA_IMAGE_REQUEST_CODE = 100;
    /**
     * Passed to ImageCaptureClass when the camera output file and its URI are created.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    Button upload_resume;
    EditText edit_text_key_skills;

    /**
     * Shows "File Path: ..." after a successful pick. validateForm treats any non-empty text here
     * as proof that a file was chosen, and the shown code writes it only in onActivityResult.
     */
    TextView txtFilePath;
    private Uri fileUri; // file url to store image/video
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT. onActivityResult reads the photo back
     * through it. Saved and restored under the key "uri_file" across recreation.
     */
    Uri uriFile;

    ConnectionDetector cd;
    SharedPreferenceManager spManager;
    /**
     * Base64 image text sent as RESUME_BASE64. Either branch of onActivityResult sets it, and
     * getParams sends an empty string while it is still null.
     */
    String base64;
    AlertDialogManager alertDialog;

    /**
     * Volley tag for the upload request, used again in onDestroy to cancel anything still queued.
     */
    String tag_string_req = "UploadResumeActivity";
    /**
     * Progress dialog from ProgressDialogManager. Each showDialog call replaces it, and it stays
     * null until the first one.
     */
    Dialog pDialog;
    /**
     * Gates showing the progress dialog. It is false from onPause until the next onStart.
     */
    boolean isActivityOnFront;
    /**
     * Results of the camera branch: a display bitmap, the file path, its last path segment and the
     * base64 text. Of these, only imageBase64 feeds the upload, by being copied into base64.
     */
    Bitmap bmp;
    String picturePath;
    String imageNaam = "";
    String imageBase64 = "";

    private File selectedFile;

    /**
     * Set to the most recently started activity in onStart; nothing in this class clears it.
     */
    public static UploadResumeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_resume);
        try {
            // Views must be bound before the listener setup below uses upload_resume.
            getControls();
            // Restores the URIs written in onSaveInstanceState.
            if (savedInstanceState != null) {
                fileUri = savedInstanceState.getParcelable("file_uri");
                uriFile = savedInstanceState.getParcelable("uri_file");
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); // to show back
                getSupportActionBar().setTitle("Upload Resume");
            }
            isActivityOnFront = true;
            // Helpers used later: cd by the Save item, spManager for the candidate id in
            // getParams, and alertDialog for status and permission dialogs.
            cd = new ConnectionDetector(this);
            spManager = new SharedPreferenceManager(this);
            alertDialog = new AlertDialogManager(this);

            upload_resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 is the camera and 1 the gallery. The handler below keys on these
                    // positions, so reordering the array swaps the actions.
                    final CharSequence[] options = {"Take Pic", "Browse File"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(UploadResumeActivity.this);
                    builder.setTitle("UPLOAD RESUME");

                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Goes through the dispatcher rather than calling
                                // takePicFromCamera directly, so camera and storage permission are
                                // checked or requested first.
                                UploadResumeActivityPermissionsDispatcher.takePicFromCameraWithPermissionCheck(UploadResumeActivity.this);
                            } else if (which == 1) {
                                UploadResumeActivityPermissionsDispatcher.browsePicFromGalleryWithPermissionCheck(UploadResumeActivity.this);
                            }
                        }
                    });
                    builder.show();
                }
            });
        } catch (Exception e) {
            // An exception during setup ends it early and is only shown as a toast.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    private void getControls() {
        edit_text_key_skills = (EditText) findViewById(R.id.edit_text_key_skills);
        upload_resume = (Button) findViewById(R.id.upload_resume);
        txtFilePath = (TextView) findViewById(R.id.txtFilePath);
    }

    /*
     * Capturing Camera Image will launch camera app request image capture
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void takePicFromCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Runs only once the dispatcher finds camera and storage permission granted. When no app
        // can handle the capture intent, nothing happens and no result comes back.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            // Lets the camera app read and write the content URI it is handed.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Kept in fileUri, which onSaveInstanceState saves and onCreate restores.
            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception ex) {
                // Error occurred while creating the File
            }

            // Wraps the new file in a content URI under the app's FileProvider authority; this
            // string must match the provider the app declares, or getUriForFile fails.
            uriFile = FileProvider.getUriForFile(UploadResumeActivity.this, "com.fentevo.rremsapp.fileprovider", photoFile);
            // With EXTRA_OUTPUT set, the full image goes to the file rather than the result
            // Intent. That is why the result is read from that file, not data.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            // Started with CAMERA_IMAGE_REQUEST_CODE (100), so the result arrives in
            // onActivityResult under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
            startActivityForResult(captureIntent, CAMERA_IMAGE_REQUEST_CODE);
        }
    }

    /*
    * Gallery Image To get File from gallery
    */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void browsePicFromGallery() {

        // ACTION_PICK on the external image collection returns a content URI in the result data,
        // which onActivityResult turns into a file path.
        Intent browseImageIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(browseImageIntent, BROWSE_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored and earlier values stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                    // Repeats checks that the switch and the outer if have already made, so it
                    // holds whenever this case is reached.
                    if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
                        // uriFile is null when no capture was set up in this instance and none was
                        // restored from saved state; the user is then asked to try again.
                        if (uriFile != null) {
                            // Tells observers of the content URI that the camera has written to
                            // it.
                            getContentResolver().notifyChange(uriFile, null);
                            // The file read back comes from a fresh getOutputMediaFile call on
                            // ImageCaptureClass, not from uriFile.
                            Uri iamgeURI = Uri.fromFile(new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE));
                            try {
                                // Throws FileNotFoundException when the captured file is missing
                                InputStream stream = new FileInputStream(iamgeURI.getPath());
                                // Decodes a bitmap sampled toward BitmapFactoryClass.REQUIRE_WIDTH
                                // and REQUIRE_HEIGHT, apart from the upload copy encoded below.
                                bmp = BitmapFactoryClass.decodeSampledBitmapFromResource(iamgeURI.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                                picturePath = iamgeURI.getPath();
                                imageNaam = iamgeURI.getLastPathSegment();
                                // The upload copy is decoded by
                                // decodeSampledBitmapFromResourceForUpload from the same path and
                                // then turned into base64 text.
                                imageBase64 = BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(picturePath));
                                txtFilePath.setVisibility(View.VISIBLE);
                                txtFilePath.setText("File Path: " + picturePath);
                                // Only this assignment makes the photo the data that uploadResume
                                // sends.
                                base64 = imageBase64;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                case BROWSE_IMAGE_REQUEST_CODE:
                    if (requestCode == BROWSE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
                        // Turns the picked content URI into a file path through the MediaStore
                        // DATA column, reading only the first row.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                        String imageFilePath = cursor.getString(columnIndex);

                        cursor.close();
                        txtFilePath.setVisibility(View.VISIBLE);
                        txtFilePath.setText("File Path: " + imageFilePath);
                        // Unlike the camera branch, this writes straight into base64 and leaves
                        // bmp, picturePath, imageNaam and imageBase64 as they were.
                        base64 = BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(imageFilePath));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that holds the action_Save item handled below.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home: // back button
                // The Up arrow closes the screen without saving.
                finish();
                return true;
            case R.id.action_Save:
                // A save needs a valid form and then a connection. Either failure shows a message,
                // and the item is still reported as handled.
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        uploadResume();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error),
                                false, null, null);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the key skills first and then the file path label, and shows a toast for the first
     * failure only. Example: empty skills with a file chosen returns false with the key skill
     * message; both filled returns true.
     */
    public boolean validateForm() {
        boolean valid = false;
        // trim makes a skills field that holds only spaces count as empty.
        if (edit_text_key_skills.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.key_skill_validation));
        } else if (txtFilePath.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.key_resume_validation));
        } else {
            valid = true;
        }
        return valid;
    }

    public void uploadResume(){
        // The progress dialog goes up before the request is queued, and both listeners dismiss it.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApplicationURLs.UPLOAD_RESUME, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                // Default message, kept when the response is null, is an empty array or cannot be
                // parsed.
                String msg = "Error while saving data, Please try again later";
                boolean isSuccess = false;
                if (response != null) {
                    try {
                        // The reply must be a JSON array whose first object holds State. Example:
                        // [{"State":1,"Res":"Saved"}] shows "Saved"; State 0 shows its Res; any
                        // other State shows the Error field.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if(jsonObject.getInt("State") == 1){
                                isSuccess = true;
                                msg = jsonObject.getString("Res");
                            }else if(jsonObject.getInt("State") == 0){
                                msg = jsonObject.getString("Res");
                            }else {
                                msg = jsonObject.getString("Error");
                            }
                        }
                    } catch (JSONException e) {

                    }
                }


                // Success and failure use the same dialog; only the message differs.
                alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                        msg,
                        false, null, null);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the progress dialog and show the save failure message.
                dismissDialog();
                alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                        "Error while saving data, Please try again later",
                        false, null, null);
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields sent as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("RESUME_BASE64", base64 == null ? "" : base64);
                params.put("KEY_SKILLS", edit_text_key_skills.getText().toString().trim());
                // The candidate id comes from SharedPreferenceManager, not from this screen.
                params.put("CANDIDATE_ID", spManager.getCandidateID());

                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void showDialog() {
        // Skipped while the activity is not in front, so no dialog is attached to a paused screen;
        // dismissDialog then finds nothing open from this call.
        if (isActivityOnFront) {
            // Each call makes a new dialog and overwrites pDialog, so dismissDialog can reach only
            // the latest one.
            pDialog = ProgressDialogManager.getInstance().progressDialog(UploadResumeActivity.this);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // Also dismissed while the activity is not in front, so it is gone on return.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this activity in the static instance field.
        instance = this;
        // Allows the progress dialog again after onPause or onStop turned it off.
        isActivityOnFront = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // An upload in flight goes on while the screen is away; only onDestroy cancels it.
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
        // Volley does not deliver responses for cancelled requests, so upload listeners queued
        // under this tag do not run after the screen is gone.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }


    /*
    * This method work with request
    * For if user denied first time
    * */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {
        // The dispatcher shows this when storage was refused before. The positive button asks
        // again through request.proceed; the negative one reaches showDeniedForStorage through
        // request.cancel.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_rational),
                true, new ICustomClickListener() {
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

    /*
    * When user denied permission second time
    * */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForStorage() {
        // Reached after a refusal while the system would still let the app ask again, or after the
        // rationale dialog is cancelled.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /*
    * When ask never again for this permission
    * */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForStorage() {
        // Reached when the system will no longer show the prompt. The only way left to grant is
        // the app's settings page, which the positive button opens; there is no negative action.
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_never_ask_again),
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI for this app selects its details screen in Settings.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    /*
    * This method work with request
    * For if user denied first time
    * */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        // Same flow as the storage rationale, but proceed asks for storage and camera together.
        Application.showToast(getResources().getString(R.string.app_camera_permisson_rational));
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_camera_permisson_rational),
                true, new ICustomClickListener() {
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

    /*
    * When user denied permission second time
    * */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        // Reached after a refusal of the camera pair, or after its rationale dialog is cancelled.
        Application.showToast(getResources().getString(R.string.app_camera_permission_denied));
    }

    /*
    * When ask never again for this permission
    * */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        // Same as showNeverAskForStorage, with the camera message.
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_camera_permission_never_ask_again),
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to the dispatcher, which matches its own request codes and runs the
        // waiting action or a denial handler. Without this forwarding, a granted request would
        // never start the camera or the gallery.
        UploadResumeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. The keys must stay "file_uri" and "uri_file".
        outState.putParcelable("file_uri", fileUri);
        outState.putParcelable("uri_file", uriFile);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen the same way as the Up arrow, without saving.
        finish();
    }
}

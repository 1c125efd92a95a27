/*
 * Lets a candidate view and edit bank details: a bank chosen from a spinner filled from the local
 * database, an account number, a holder name, an IFSC code and a cheque photo taken with the
 * camera. When a connection is present, onCreate binds the sorted bank list and then loads the
 * candidate's saved record from the server by GET, filling the fields and decoding its Base64
 * image. A TextWatcher rewrites IFSC input as it is typed, and choosing a bank can refill the code
 * from the local database. The save item validates the form and POSTs the fields, the captured
 * image as Base64 and the ScannedImageID the server last returned. Both requests share one tag,
 * are cancelled in onDestroy, and open a progress dialog only if isActivityOnFront is set when
 * they start.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.fentevo.rremsapp.base.models.BankDetailInfo;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BankInfoActivity extends AppCompatActivity {
    /**
     * Static reference that onCreate sets to the most recently created instance.
     */
    public static BankInfoActivity instance;
    Spinner spinner_bank_name;
    EditText edit_text_account_no, edit_text_account_holder_name, edit_ifsc_code;
    ImageView image_capture_browse_photo;
    Button button_camera, button_clear_photo;
    DataBaseHandlerSelect dbSelect;
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialog;
    ConnectionDetector cd;
    Dialog progressDialog;
    /**
     * Content URI from FileProvider that the camera app writes the photo to; it goes into the
     * instance state so it is still known when the camera returns.
     */
    Uri uriFile;

    MenuItem action_save;

    boolean isActivityOnFront;
    Bitmap bmp;
    String picturePath;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int RESULT_LOAD_IMAGE = 200;
    /**
     * imageBase64 is what a save posts as CHEQUE_COPY_IMAGE and is filled only by a capture;
     * ScannedImageID comes from the server on load or save and is posted as "0" while empty.
     */
    String imageNaam = "", imageBase64 = "", ScannedImageID = "";

    TextWatcher textWatcher = null;
    /**
     * Each pattern is matched against a single character with matches(), so "b" matches the first
     * and "0" matches the second, while "b0" would match neither.
     */
    String regaxMatchPatternChar = "[a-zA-Z]";
    String regaxMatchPatternNumber = "[0]";

    /**
     * Set by onTextChanged and read by afterTextChanged; the code never makes both true, so
     * exactly one of the three rewrite branches runs.
     */
    boolean flagChar, flagZero;

    /**
     * Start index of the latest edit, passed from onTextChanged to afterTextChanged, since
     * afterTextChanged does not receive a position.
     */
    int starts;
    HashMap<String, String> hashBankName = new HashMap<>();
    List<String> listBankName = new ArrayList<>();
    /**
     * Tag shared by the load and save requests so onDestroy can cancel both together.
     */
    private String tag_string_req = BankInfoActivity.class.getSimpleName();

    private Uri fileUri; // file url to store image/video

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);

        instance = this;
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Bank Detail");
            }

            // Views must be looked up before the listeners below are attached to them.
            getControls();

            // restore file url from saved instance state
            if (savedInstanceState != null) {
                fileUri = savedInstanceState.getParcelable("file_uri");
                uriFile = savedInstanceState.getParcelable("uri_file");
            }

            isActivityOnFront = true;
            spManager = new SharedPreferenceManager(BankInfoActivity.this);
            alertDialog = new AlertDialogManager(BankInfoActivity.this);
            cd = new ConnectionDetector(BankInfoActivity.this);
            dbSelect = new DataBaseHandlerSelect(BankInfoActivity.this);

            // The local bank list and the server record load only with a connection; offline the
            // spinner gets no items.
            if (cd.isConnectingToInternet()) {
                getBankName();
            } else {
                alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                        getResources().getString(R.string.internet_connection_error), false, null, null);
            }

            // Tapping the field moves the cursor to the end, so typing goes on at the end where
            // the watcher's position checks expect it.
            edit_ifsc_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_ifsc_code.setSelection(edit_ifsc_code.getText().length());
                }
            });

            textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    starts = start;
                    try {
                        int charSeqLength = s.length();

                        // An empty text leaves both flags as they were; afterTextChanged then
                        // throws on charAt and its catch ends the call quietly.
                        if (charSeqLength == 0) {
                            return;
                        } else {
                            // Positions 0 to 3 must hold letters: typing "s" at start 2 gives
                            // flagChar true and afterTextChanged uppercases it, while "7" there
                            // gives flagChar false and it is deleted. A setText from the spinner
                            // or the server also reports start 0, so only the first character of
                            // such text is checked.
                            if (start == 0 || start < 4) {
                                // first four characters must be letters
                                Pattern pattern = Pattern.compile(regaxMatchPatternChar);
                                Matcher matcher = pattern.matcher(Character.toString(s.charAt(start)));
                                flagChar = matcher.matches();
                                flagZero = false;
                            } else if (start == 4) {
                                // fifth character must be 0
                                Pattern pattern = Pattern.compile(regaxMatchPatternNumber);
                                Matcher matcher = pattern.matcher(Character.toString(s.charAt(start)));
                                // Position 4 must be zero: "0" gives flagZero false and flagChar
                                // true, and the uppercase rewrite leaves it unchanged; "5" gives
                                // flagZero true and flagChar false, and it is deleted. From start
                                // 5 on neither flag changes, so those characters get whichever
                                // branch the last edit at positions 0 to 4 chose.
                                flagZero = !matcher.matches();
                                flagChar = flagZero ? false : true;
                            }

                        }

                    } catch (IndexOutOfBoundsException ex) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // When a deletion leaves starts at or past the new length, charAt throws
                        // here, before the listener is removed, so the catch exits with the
                        // watcher still attached.
                        char c = s.charAt(starts);
                        int ascii = (int) c;

                        // Both rewrites use String.replace, which acts on every matching character
                        // in the text, not only the one at starts: typing "1" at start 2 of
                        // "SBN0001" gives "SB1N0001", and removing "1" leaves "SBN000".
                        if (flagChar && !flagZero) {
                            // The watcher is detached before each setText so the rewrite does not
                            // call it again.
                            edit_ifsc_code.removeTextChangedListener(textWatcher);
                            edit_ifsc_code.setText(s.toString().replace(s.charAt(starts), Character.toUpperCase((char) ascii)));
                        } else if (!flagChar && !flagZero) {
                            edit_ifsc_code.removeTextChangedListener(textWatcher);
                            edit_ifsc_code.setText(s.toString().replace(Character.toString(s.charAt(starts)), ""));
                        } else if (!flagChar && flagZero) {
                            edit_ifsc_code.removeTextChangedListener(textWatcher);
                            edit_ifsc_code.setText(s.toString().replace(Character.toString(s.charAt(starts)), ""));
                        }

                        // Since one branch above always ran and detached the watcher, re-adding it
                        // here leaves it attached exactly once.
                        edit_ifsc_code.addTextChangedListener(textWatcher);
                        Editable text = edit_ifsc_code.getText();
                        // setText moves the cursor, so it is put back at the end of the rewritten
                        // text.
                        edit_ifsc_code.setSelection(text.length());
                    } catch (IndexOutOfBoundsException ex) {
                    }
                }
            };

            edit_ifsc_code.addTextChangedListener(textWatcher);

            // The permissions dispatcher runs captureImage once CAMERA and WRITE_EXTERNAL_STORAGE
            // are granted, asking for them first if needed; a denial goes to showDeniedForCamera
            // and a permanent denial to showNeverAskForCamera.
            button_camera.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // capture image single
                    BankInfoActivityPermissionsDispatcher.captureImageWithPermissionCheck(BankInfoActivity.this);
                }
            });

            button_clear_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearPhoto();
                }
            });

            spinner_bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // An IFSC code that is not exactly 11 characters is cleared and then replaced
                    // by the local database's code for the chosen bank; for example "SBIN0" is
                    // cleared and refilled, while any 11-character code is kept.
                    if(edit_ifsc_code.getText().toString().length() != 11)
                        edit_ifsc_code.setText("");

                    if(edit_ifsc_code.getText().toString().equalsIgnoreCase("")){
                        String bankName = spinner_bank_name.getSelectedItem().toString();
                        String ifscCode = dbSelect.getIfscCode(bankName);
                        edit_ifsc_code.setText(ifscCode);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex){
            // Any exception during setup skips the remaining steps and only shows its message as a
            // toast.
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Control Initialization
     */
    private void getControls() {
        spinner_bank_name = (Spinner)findViewById(R.id.spinner_bank_name);
        edit_text_account_no = (EditText)findViewById(R.id.edit_text_account_no);
        edit_text_account_holder_name = (EditText)findViewById(R.id.edit_text_account_holder_name);
        edit_ifsc_code = (EditText)findViewById(R.id.edit_ifsc_code);
        image_capture_browse_photo = (ImageView)findViewById(R.id.image_capture_browse_photo);
        button_camera = (Button)findViewById(R.id.button_camera);
        button_clear_photo = (Button)findViewById(R.id.button_clear_photo);
    }

    public void getBankName() {
        // Sorting lowercases both names, so "bank b" sorts after "Bank A" even though a plain
        // compare would put it last because of the lowercase "b".
        listBankName = dbSelect.getBankName();

        Collections.sort(listBankName, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        });

        // The prompt is inserted after sorting so it stays at position 0, which validateForm
        // treats as no bank chosen.
        listBankName.add(0,"Select Bank Name*");
        bindSpinner(listBankName, spinner_bank_name);
        // The server record is fetched only after the spinner is bound, because filling it looks
        // up the bank name's index in listBankName.
        getCandidateBankDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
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
                // The item returns true whether or not validation or the connection check passes,
                // so the click is always consumed here.
                if(validateForm()){
                    if (cd.isConnectingToInternet()) {
                        saveBankInfo();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Binds the list using the platform's simple spinner layouts; any failure is only logged.
     */
    protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
        try {
            ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, SpinnerList);
            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(commonAdp);
        }catch (Exception ex){
            Log.e("Error", ex.getMessage());
        }
    }

    /**
     * Method to Display Candidate Bank Detail Information.
     */
    public void getCandidateBankDetails() {
        // The dialog opened here is closed by both the success and the error listener.
        showDialog();
        String url = ApplicationURLs.GET_BANK_DETAIL;
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                // The reply is a JSON array; every object whose BankName is not
                                // "null" fills the form, so a later such object overwrites an
                                // earlier one.
                                JSONArray jArr = new JSONArray(response);
                                for (int i = 0; i < jArr.length(); i++) {
                                    BankDetailInfo bankInfo = new BankDetailInfo();
                                    JSONObject obj = jArr.getJSONObject(i);
                                    // org.json's getString returns the text "null" for a JSON
                                    // null, which is why each field is compared with "null" and
                                    // mapped to an empty string.
                                    if (!obj.getString("BankName").equals("null")) {
                                        // Clearing imageBase64 means a save after this load posts
                                        // an empty CHEQUE_COPY_IMAGE unless a photo is captured
                                        // first.
                                        imageBase64="";
                                        // indexOf is case-sensitive and gives -1 when the server's
                                        // bank name is not in the local list.
                                        int pos = listBankName.indexOf(obj.getString("BankName"));
                                        spinner_bank_name.setSelection(pos);
                                        edit_text_account_no.setText(((obj.getString("AccountNumber")).equalsIgnoreCase("null") ? "" : obj.getString("AccountNumber")));
                                        String accountHolder = obj.getString("AccountHolder").equalsIgnoreCase("null") ? "" : obj.getString("AccountHolder");
                                        bankInfo.AccountHolder = accountHolder;
                                        edit_text_account_holder_name.setText(accountHolder);
                                        String ifscCode = obj.getString("IFSCCode").equalsIgnoreCase("null") ? "" : obj.getString("IFSCCode");
                                        bankInfo.IFSCCode = ifscCode;
                                        edit_ifsc_code.setText(ifscCode);
                                        ScannedImageID = (obj.getString("ScannedImageID").equalsIgnoreCase("null") ? "" : obj.getString("ScannedImageID"));

                                        // A "null" image decodes to an empty byte array, for which
                                        // decodeByteArray returns null, so the image view is
                                        // cleared.
                                        byte[] decodedString = Base64.decode((obj.getString("CheckBookImage").equalsIgnoreCase("null") ? "" : obj.getString("CheckBookImage")), Base64.DEFAULT);
                                        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                                                decodedString.length);
                                        image_capture_browse_photo.setImageBitmap(decodedBitmap);
                                    }
                                }
                            } catch (Exception ex) {
                                // A parse error stops filling at the failing field; values already
                                // set on the form stay.
                                Log.d("Error", ex.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only closes the progress dialog and leaves the form as it was.
                dismissDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Header values are read from shared preferences when Volley asks for them while
                // sending.
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("CandidateID",spManager.getCandidateID());
                params.put("Type",spManager.getCandidateType());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /*Camera Permission Thing Launched*/

    @NeedsPermission({ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    public void captureImage() {
        // If no installed app handles image capture, nothing happens and no result comes back.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            // The grant flags let the camera app read and write the content URI passed as output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ImageCaptureClass imageCapture = new ImageCaptureClass();
            fileUri = imageCapture.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            File photoFile = null;
            try {
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception ex) {
                ex.getMessage();
            }
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            uriFile = FileProvider.getUriForFile(this,"com.fentevo.rremsapp.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            // The result comes back to onActivityResult under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Resets all photo state, so the next save posts an empty CHEQUE_COPY_IMAGE; ScannedImageID is
     * left as it was.
     */
    public void clearPhoto() {
        bmp = null;
        picturePath = null;
        imageNaam = "";
        imageBase64 = "";
        image_capture_browse_photo.setImageResource(0);
        image_capture_browse_photo.setBackgroundResource(R.drawable.image_back_gradient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                // if the result is capturing Image
                if (resultCode == RESULT_OK) {

                    // successfully captured the image
                    // display it in image view
                    if(uriFile == null){
                        // uriFile is kept in the instance state, so it is null here only when no
                        // photo was asked for; the user is asked to retry.
                        Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Tells content observers of uriFile that its data has changed.
                    this.getContentResolver().notifyChange(uriFile, null);
                    // The file is found by a new getOutputMediaFile call rather than through
                    // uriFile, so that call must name the same file the camera wrote.
                    Uri uri = Uri.fromFile(new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE));

                    try {
                        // Opening the stream is where a missing file raises FileNotFoundException,
                        // so the catch skips every field update below.
                        final InputStream imageStream = new FileInputStream(uri.getPath());
                        // The view gets a sampled decode sized by REQUIRE_WIDTH and
                        // REQUIRE_HEIGHT, while the upload uses a separate decode of the same path
                        // turned into Base64.
                        bmp = BitmapFactoryClass.decodeSampledBitmapFromResource(uri.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                        picturePath = uri.getPath();
                        imageNaam = uri.getLastPathSegment();
                        Bitmap fullBMP = BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(picturePath);
                        imageBase64 = BitmapFactoryClass.ByteToBase64StringConversion(fullBMP);
                        image_capture_browse_photo.setImageBitmap(bmp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            default:
                break;
        }
    }

    @OnPermissionDenied({ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    void showDeniedForCamera() {
        // A plain denial only shows a toast; pressing the camera button again starts a new
        // permission check.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    @OnNeverAskAgain({ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    void showNeverAskForCamera() {
        // After a permanent denial, the dialog's button opens this app's system settings page,
        // where the user can grant the permissions.
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_never_ask_again), true,
                new ICustomClickListener() {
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
        // Forwarding the result lets the dispatcher call captureImage or one of the denial
        // handlers.
        BankInfoActivityPermissionsDispatcher.onRequestPermissionsResult(BankInfoActivity.this, requestCode, grantResults);
    }

    /*Camera Permission Thing Ended*/

    /*
 * Here we store the file url as it will be null after returning from camera
 * app
 */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outstate.putParcelable("file_uri", fileUri);
        // Both URIs go into the bundle that onCreate reads back.
        outstate.putParcelable("uri_file", uriFile);
    }

    /**
     * Method to show progress dialog when activity on front.
     */
    public void showDialog(){
        // The progress window is only shown while the activity is in front. dismissDialog closes
        // it whenever a reply comes, also while the user is away from the screen.
        if (isActivityOnFront) {
            progressDialog = ProgressDialogManager.getInstance().progressDialog(BankInfoActivity.this);
            progressDialog.show();
        }
    }

    /**
     * Method to dismiss progress dialog.
     */
    public void dismissDialog(){
        // progressDialog holds only the most recently shown dialog and is not reset after
        // dismissal, so dismissing it again has no further effect.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /*
     * All the app life cycle override methods
     */

    @Override
    public void onPause() {
        // A load or save still in flight goes on while the user is away; its reply dismisses the
        // progress dialog. Pending requests are cancelled only in onDestroy.
        isActivityOnFront = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        // The flag is false from onPause until the next onStart or onResume sets it back.
        isActivityOnFront = false;
        super.onStop();
    }

    @Override
    public void onStart() {
        isActivityOnFront = true;
        super.onStart();
    }

    @Override
    public void onResume() {
        isActivityOnFront = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag drops any load or save still pending, so Volley delivers no reply to a
        // destroyed activity.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once, without saving or asking.
        finish();
    }

    /**
     * Method to validate form info information..
     * @return boolean
     * true if form info information validates else false
     */
    public boolean validateForm(){
        // Checks run in order and stop at the first failure, which shows its message and focuses
        // the field, or opens the spinner with performClick. Example: with a bank, account and
        // holder filled, IFSC "SBIN000" (7 characters) passes the empty check and fails the length
        // check.
        boolean valid = false;

        if(spinner_bank_name.getSelectedItemPosition() == 0){
            Application.showToast(getResources().getString(R.string.bank_name_validation));
            spinner_bank_name.performClick();
        }else if(edit_text_account_no.getText().toString().isEmpty()){
            Application.showToast(getResources().getString(R.string.account_no_validation));
            edit_text_account_no.requestFocus();
        }else if(edit_text_account_holder_name.getText().toString().isEmpty()){
            Application.showToast(getResources().getString(R.string.account_holder_name_validation));
            edit_text_account_holder_name.requestFocus();
        }else if(edit_ifsc_code.getText().toString().isEmpty()){
            Application.showToast(getResources().getString(R.string.account_ifsc_validation));
            edit_ifsc_code.requestFocus();
        }else if(!edit_ifsc_code.getText().toString().isEmpty() && edit_ifsc_code.getText().toString().length() != 11){
            Application.showToast(getResources().getString(R.string.account_ifsc_validation_digit));
            edit_ifsc_code.requestFocus();
        }else {
            valid = true;
        }
        return valid;
    }

    /**
     * Method is used to save candidate bank info. detail.
     */
    public void saveBankInfo() {
        showDialog();
        String url = ApplicationURLs.SAVE_BANK_INFO;
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();

                        // saveStatus becomes true only when the first array object has no "Error"
                        // key and its "State" is true.
                        boolean saveStatus = false;
                        String dialogMsg = getResources().getString(R.string.record_save_status_fail);
                        boolean status = false;
                        if(response != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    if (!object.has("Error")) {
                                        status = object.getBoolean("State");
                                        if (status) {
                                            saveStatus = true;
                                            // Only a successful save shows the server's Res text;
                                            // every other outcome, including "Error", State false,
                                            // an empty array or bad JSON, shows the fixed retry
                                            // text.
                                            dialogMsg = object.getString("Res");
                                            // The returned ScannedImageID is posted as
                                            // SCANNED_IMAGE_ID on the next save.
                                            ScannedImageID = object.getString("ScannedImageID");
                                        } else {
                                            dialogMsg = object.getString("Res");
                                        }
                                    } else {
                                        dialogMsg = object.getString("Error");
                                    }
                                }
                            } catch (JSONException ex) {
                                dialogMsg = ex.getMessage();
                            }
                        }
                        if (saveStatus) {
                            alertDialog.showDialog("Response", dialogMsg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    dismissDialog();
                                }
                            }, null);
                        } else {
                            alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), "Please try again.", false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    dismissDialog();
                                }
                            }, null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the progress dialog and shows the same retry text as a failed save.
                dismissDialog();
                alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), "Please try again.", false, null, null);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsList = new HashMap<String, String>();
                // Volley calls getParams while building the body, so the fields are read when the
                // request is sent; an empty ScannedImageID, as before any load or save supplied
                // one, is posted as "0".
                paramsList.put("SCANNED_IMAGE_ID", ScannedImageID.equals("") ? "0" : ScannedImageID);
                paramsList.put("CANDIDATE_ID", spManager.getCandidateID());
                paramsList.put("CANDIDATE_CODE", spManager.getCandidateCode());
                paramsList.put("MOBILE", spManager.getCandidateContactNo());
                paramsList.put("BANK_NAME", spinner_bank_name.getSelectedItem().toString().trim());
                paramsList.put("ACCOUNT_NO", edit_text_account_no.getText().toString().trim());
                paramsList.put("ACCOUNT_HOLDER_NAME", edit_text_account_holder_name.getText().toString().trim());
                paramsList.put("IFSC", edit_ifsc_code.getText().toString().trim());
                paramsList.put("TYPE", spManager.getCandidateType());
                // Empty unless a photo was captured since the last load or clearPhoto.
                paramsList.put("CHEQUE_COPY_IMAGE", imageBase64);
                return paramsList;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}

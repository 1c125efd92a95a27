/*
 * Lets a candidate upload photos of documents and browse the documents already stored on the
 * server, using a form tab and a list tab on one screen. On creation it fills the document-type
 * spinner from the local database and fetches the candidate's document list with Volley. Choosing
 * a type loads its sub-types. A photo comes from the camera, written to a FileProvider-backed
 * file, or from the gallery. It is decoded to a bitmap and kept as Base64 PNG text in imageBase64,
 * which validateForm checks and saveDocument posts. After a successful save the form is reset and
 * the list is fetched again, while a list row's view button fetches that document's image through
 * the static instance and shows it in a dialog.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.fentevo.rremsapp.base.models.DocumentInfo;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@SuppressWarnings("deprecation")
public class DocumentInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and onStart, and in onResume if still null. The adapter's view-photo button
     * calls getDocImage through this reference.
     */
    private static DocumentInfoActivity instance;

    //Working With Tabs
    LinearLayout lineardocDetailForm, lineardocDetailList, linearForm, linealist, llNoRecordFound;
    TextView tvdocDetailList, tvdocDetailForm;
    View viewdocDetailForm, viewdocDetailList, lineardocForm, lineardoclist;

    Spinner spinner_doc_type, spinner_sub_doc_type;
    EditText edit_text_caption;
    Button button_camera, button_clear_photo;
    ImageView image_capture_browse_photo;
    RecyclerView recycler_view_document_info;
    LinearLayoutManager linearLayoutManager;

    /**
     * Besides logging, this value names the subfolder under the app's pictures directory in
     * getPhotoFileUri, so changing it changes where new captures are written.
     */
    public static final String TAG = HomeEmpolyeeActivity.class.getSimpleName();

    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int RESULT_LOAD_IMAGE = 200;
    private static final int RESULT_BROWSE_IMAGE = 999;
    /**
     * Request code for the camera intent. SELECT_FILE (101) is the gallery request code, and
     * onActivityResult dispatches on both.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private Uri fileUri, uriFile;

    /**
     * imageBase64 holds the attached photo as Base64 PNG text, and an empty value means no photo
     * is attached, which validateForm rejects. clearPhoto sets it back to empty.
     */
    String picturePath, imageNaam = "", imageBase64 = "";
    /**
     * Destination of the current camera capture. It is saved in onSaveInstanceState and restored
     * in onCreate, so previewCapturedImage can still find the file if the activity is recreated
     * while the camera app is in front.
     */
    File photoFile;
    Bitmap bmp;
    private String userChoosenTask;

    private Bitmap bitmapImg = null;
    private int SELECT_FILE = 101;
    /**
     * True from onStart/onResume until onPause. showDialog only opens the progress dialog while
     * this is true.
     */
    boolean isActivityOnFront;

    /**
     * Volley tag attached to every request this screen queues, so onDestroy can cancel all pending
     * requests with one call.
     */
    private String tag_string_req = "CandidateDocumentInfoActivity";

    /**
     * Assigned in onCreateOptionsMenu. The tab switch in onClick shows it on the form tab and
     * hides it on the list tab.
     */
    MenuItem action_save;

    SharedPreferenceManager spManager, sharedManager;

    AlertDialogManager alertDialogManager;
    Dialog pDialog;
    ConnectionDetector cd;
    DataBaseHandlerSelect dbSelect;

    /**
     * Rows of the uploaded-document list, filled by getCandidateDocumentDetail. DocumentAdapter is
     * given this same list object rather than a copy.
     */
    List<DocumentInfo> docList;
    private DocumentAdapter docAdapter;

    HashMap<String, Integer> hashMapDoc;
    HashMap<String, Integer> hashMapSubDoc;
    HashMap<Integer, String> hashmapSubDocRev;
    List<String> candidateDocList;
    List<String> subDocList;

    public static DocumentInfoActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_info);

        // Setup failures are reported as a toast instead of crashing, and any step after the
        // failing one is skipped.
        try
        {
            getControls();
            // Start on the form tab: white label and underline for the form, inactive label color
            // and transparent underline for the list. This matches the form case in onClick.
            tvdocDetailForm.setTextColor(Color.WHITE);
            tvdocDetailList.setTextColor(Color.argb(255, 6, 132, 250));
            viewdocDetailForm.setBackgroundColor(Color.WHITE);
            viewdocDetailList.setBackgroundColor(Color.TRANSPARENT);

            lineardocDetailForm.setOnClickListener(this);
            lineardocDetailList.setOnClickListener(this);

            instance=this;
            // Restores the capture file after a recreation, paired with onSaveInstanceState.
            if (savedInstanceState != null) {
                photoFile = (File) savedInstanceState.getSerializable("photo_file");
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); //use for back button
                getSupportActionBar().setTitle("Document Info");
            }

            docList  =new ArrayList<>();

            cd = new ConnectionDetector(this);
            sharedManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            dbSelect = new DataBaseHandlerSelect(this);
            spManager = new SharedPreferenceManager(this);

            candidateDocList = new ArrayList<>();
            hashMapDoc = new HashMap<>();

            subDocList = new ArrayList<>();
            hashMapSubDoc = new HashMap<>();

            hashmapSubDocRev = new HashMap<>();

            // Spinner contents come from the local database synchronously. The document list comes
            // from the server and is filled in later by the Volley callback.
            getDocumentType();
            getCandidateDocumentDetail();

            spinner_doc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the placeholder prompt, so only a real choice loads sub-types.
                    // The chosen name is mapped back to its ID through the local database.
                    // Re-selecting the placeholder leaves the previous sub-type list in the second
                    // spinner.
                    if (i != 0) {
                        getSubDocumentType(dbSelect.getDocumentID("Document", spinner_doc_type.getSelectedItem().toString().trim()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            button_camera.setOnClickListener(this);
            button_clear_photo.setOnClickListener(this);

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls(){

        lineardocDetailForm=(LinearLayout)findViewById(R.id.lineardocDetailForm);
        lineardocDetailList=(LinearLayout)findViewById(R.id.lineardocDetailList);
        linearForm=(LinearLayout)findViewById(R.id.linearForm1);
        linealist=(LinearLayout)findViewById(R.id.linealist);
        llNoRecordFound=(LinearLayout)findViewById(R.id.llNoRecordFound);
        tvdocDetailList=(TextView) findViewById(R.id.tvdocDetailList);
        tvdocDetailForm=(TextView)findViewById(R.id.tvdocDetailForm);
        viewdocDetailForm=findViewById(R.id.viewdocDetailForm);
        viewdocDetailList=findViewById(R.id.viewdocDetailList);
        lineardocForm=findViewById(R.id.lineardocForm);
        lineardoclist=findViewById(R.id.lineardoclist);
        spinner_doc_type = (Spinner) findViewById(R.id.spinner_doc_type);
        spinner_sub_doc_type = (Spinner) findViewById(R.id.spinner_sub_doc_type);
        edit_text_caption = (EditText) findViewById(R.id.edit_text_caption);
        image_capture_browse_photo = (ImageView) findViewById(R.id.image_capture_browse_photo);
        button_camera = (Button) findViewById(R.id.button_camera);
        button_clear_photo = (Button) findViewById(R.id.button_clear_photo);

        recycler_view_document_info = (RecyclerView) findViewById(R.id.recycler_view_document_info);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's ID. The two tab headers only restyle the headers, swap
        // which panel is visible, and show or hide the save action.
        switch(view.getId())
        {
            case R.id.button_camera:
                // Goes through the permissions helper, which requests CAMERA and
                // WRITE_EXTERNAL_STORAGE if needed and calls captureImage only once they are
                // granted.
                DocumentInfoActivityPermissionsDispatcher.captureImageWithPermissionCheck(this);
                break;
            case R.id.button_clear_photo:
                clearPhoto();
                break;
            case R.id.lineardocDetailForm:
                tvdocDetailForm.setTextColor(Color.WHITE);
                tvdocDetailList.setTextColor(Color.argb(255, 6, 132, 250));
                viewdocDetailForm.setBackgroundColor(Color.WHITE);
                viewdocDetailList.setBackgroundColor(Color.TRANSPARENT);

                lineardocForm.setVisibility(View.VISIBLE);
                lineardoclist.setVisibility(View.GONE);
                action_save.setVisible(true);
                break;
            case R.id.lineardocDetailList:
                tvdocDetailForm.setTextColor(Color.argb(255, 6, 132, 250));
                tvdocDetailList.setTextColor(Color.WHITE);
                viewdocDetailForm.setBackgroundColor(Color.TRANSPARENT);
                viewdocDetailList.setBackgroundColor(Color.WHITE);

                lineardocForm.setVisibility(View.GONE);
                action_save.setVisible(false);
                lineardoclist.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button and the save action are both handled here. Any other item falls
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_Save:
                // Saving needs a valid form and a connection. Without a connection an alert is
                // shown and nothing is sent. The menu event is consumed in every case.
                if (validateForm())
                {
                    if(cd.isConnectingToInternet())
                    {
                        saveDocument();
                    }
                    else
                    {
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false,
                                null, null);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen directly, the same as the toolbar up button.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cancels in-flight requests tagged for this screen so their callbacks do not touch the
        // destroyed views.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityOnFront = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityOnFront = true;
        if(instance==null)
            instance=this;
    }

    /**
     * Each call asks ProgressDialogManager for a dialog and stores it in pDialog, replacing any
     * earlier reference. Nothing is shown while the activity is not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Checks that the dialog is showing, so every callback can call this even when showDialog
     * opened nothing.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the candidate's uploaded documents with a GET whose inputs travel as headers. It
     * then shows the rows in the recycler view, or shows the no-record panel.
     */
    public void getCandidateDocumentDetail(){
        showDialog();

        String getRemsRecordUrl = ApplicationURLs.GET_USER_DOC_DETAILS;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                getRemsRecordUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                // The server answers with a JSON array. An empty array, or a first element with an
                // "Error" key, counts as no data. Only the first element is checked for "Error",
                // and every element is then read as a row. For example,
                // [{"DocumentType":"A","DocumentSubType":"B","Caption":"c","CandidateDocID":7}]
                // yields one row whose CandidateDocID is "7".
                boolean getResponse = false;
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            if (!jsonObj.has("Error")) {

                                getResponse = true;
                                // The list is cleared only once a usable response arrives, so a
                                // failed fetch leaves the old row objects in docList while the
                                // views show the no-record panel.
                                docList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DocumentInfo docInfo = new DocumentInfo();
                                    JSONObject jObj = jsonArray.getJSONObject(i);

                                    docInfo.DocType = jObj.getString("DocumentType");
                                    docInfo.SubDocType = jObj.getString("DocumentSubType");
                                    docInfo.Caption = jObj.getString("Caption");
                                    // The ID arrives as a JSON number and is kept as a string
                                    // because getDocImage sends it back as a header value.
                                    docInfo.CandidateDocID = String.valueOf(jObj.getInt("CandidateDocID"));

                                    docList.add(docInfo);
                                }
                            } else {
                                getResponse = false;
                            }
                        } else {
                            getResponse = false;
                        }
                    } catch (JSONException e) {
                        // If parsing fails inside the row loop, getResponse is already true, so
                        // the rows read before the failure are still displayed. A failure before
                        // that point leaves it false.
                        Log.e("Error", "" + e.getMessage());
                    }
                }

                if (getResponse) {
                    if (docList.size() != 0) {
                        recycler_view_document_info.setVisibility(View.VISIBLE);
                        llNoRecordFound.setVisibility(View.GONE);
                        // Each refresh builds a new adapter and layout manager rather than
                        // notifying the existing adapter.
                        docAdapter = new DocumentAdapter(DocumentInfoActivity.this, docList);
                        recycler_view_document_info.setAdapter(docAdapter);
                        linearLayoutManager = new LinearLayoutManager(DocumentInfoActivity.this);
                        recycler_view_document_info.setLayoutManager(linearLayoutManager);
                    } else {
                        recycler_view_document_info.setVisibility(View.GONE);
                        llNoRecordFound.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    recycler_view_document_info.setVisibility(View.GONE);
                    llNoRecordFound.setVisibility(View.VISIBLE);
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the progress dialog. The list views keep whatever
                // state they had.
                dismissDialog();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("CandidateID", spManager.getCandidateID()); // get CandidateID.
                params.put("Type", spManager.getCandidateType());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches one document's image by its CandidateDocID and shows it in a dialog without a title.
     * It is called from the list adapter through getInstance.
     */
    public void getDocImage(final String docID){
        showDialog();
        String getDocImageUrl = ApplicationURLs.GET_DOCUMENT_IMAGE;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                getDocImageUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                // If the array is empty, this stays empty and decodes to zero bytes. BitmapFactory
                // then returns null, so the dialog opens with no picture.
                String candidateDocImage = "";
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            candidateDocImage = jsonObj.getString("DocumentImage");
                        }

                        //Show photo.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DocumentInfoActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(DocumentInfoActivity.this);
                        final View view = inflater.inflate(R.layout.show_photo_alert_dialog, null);
                        ImageView photoToDisplay = (ImageView) view.findViewById(R.id.image_show_photo);
                        //Decode image.
                        byte[] decodedString = Base64.decode(candidateDocImage, Base64.DEFAULT);
                        // The image arrives as Base64 text in the DocumentImage field, the same
                        // encoding encodeToBase64 produces for uploads.
                        Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        photoToDisplay.setImageBitmap(decodedImage);
                        alertDialog.setView(view);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog aDialog = alertDialog.create();
                        // The window feature must be requested before show, which is why it sits
                        // between create and show.
                        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        aDialog.show();
                    } catch (JSONException ex) {
                        Log.e("Error", ex.getMessage());
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("CandidateDocID", docID); // get CandidateDocID.
                params.put("Type", spManager.getCandidateType());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Sorts the names case-insensitively, so ["passport", "Birth", "Address"] becomes ["Address",
     * "Birth", "passport"]. It inserts the placeholder afterwards, so it always sits at position
     * 0, which validateForm and the spinner listener treat as no choice.
     */
    public void getDocumentType()
    {
        candidateDocList = dbSelect.getDocumentList();

        Collections.sort(candidateDocList, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.toLowerCase().compareTo(str2.toLowerCase());
            }
        });

        candidateDocList.add(0, "Select Doc Type *");
        bindSpinner(candidateDocList, spinner_doc_type);
    }

    /**
     * Same sort-then-placeholder steps as getDocumentType, for the sub-types of the given document
     * type ID.
     */
    public void getSubDocumentType(String docTypeId)
    {
        subDocList = dbSelect.getSubDocumentList(docTypeId);

        Collections.sort(subDocList, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.toLowerCase().compareTo(str2.toLowerCase());
            }
        });

        subDocList.add(0, "Select SubDoc Type *");
        bindSpinner(subDocList, spinner_sub_doc_type);
    }

    /**
     * Setting a new adapter puts the spinner back on position 0. So after a new document type is
     * chosen, the sub-type spinner shows its placeholder again.
     */
    public void bindSpinner(List<String> list, Spinner spn)
    {
        try {
            ArrayAdapter<String> docAdp = new ArrayAdapter<String>(DocumentInfoActivity.this, android.R.layout.simple_spinner_item, list);
            docAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(docAdp);
        }
        catch(Exception ex)
        {
            Log.e("Error", ""+ex.getMessage());
        }
    }

    /**
     * Checks, in order, document type, sub-type and photo, and stops at the first failure. For the
     * spinners it also opens the dropdown so the user can choose at once. The caption is not
     * checked.
     */
    public boolean validateForm(){
        boolean isValidate  =  false;
        if(spinner_doc_type.getSelectedItemPosition() == 0){
            Application.showToast("Please select Document Type.");
            spinner_doc_type.performClick();
        }
        else if(spinner_sub_doc_type.getSelectedItemPosition() == 0){
            Application.showToast("Please select sub-Document Type.");
            spinner_sub_doc_type.performClick();
        }
        else{
            // Both null and empty count as no photo.
            if(imageBase64 == null || imageBase64.equalsIgnoreCase("")){
                Application.showToast("Please attach document photo.");
            }
            else{
                isValidate = true;
            }
        }

        return isValidate;
    }

    /**
     * Resets every photo field so validateForm sees no attachment, and restores the placeholder
     * gradient in the preview.
     */
    public void clearPhoto(){
        bmp = null;
        picturePath = null;
        imageNaam = "";
        imageBase64 = "";
        image_capture_browse_photo.setImageResource(0);
        image_capture_browse_photo.setBackgroundResource(R.drawable.image_back_gradient);
    }

    /**
     * Only reached through the permissions helper after both permissions are granted, and it then
     * offers the camera-or-gallery choice.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void captureImage(){
        selectImage();
    }

    /**
     * The choice is matched by label text, so the items array and the equals checks must use the
     * same strings. Cancel just closes the chooser.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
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
        // The result comes back to onActivityResult under SELECT_FILE with the picked image's
        // content URI.
        Intent picSelect = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picSelect, SELECT_FILE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The pattern gives 14 digits, day through second, followed by "_photo.jpg". Two captures
        // in the same second get the same name, and the later one replaces the earlier file.
        String filenam = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date()) + "_photo.jpg";

        //create a file to save the image and return a file detail
        photoFile = this.getPhotoFileUri(filenam);

        //wrap photo as a file wrapper content
        Uri photoFileProvider = FileProvider.getUriForFile(this, "com.fentevo.rremsapp.fileprovider", photoFile);
        // The camera app receives a content URI from the app's FileProvider rather than a raw
        // path. The authority string must match the provider the app declares, or getUriForFile
        // throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileProvider);
        // Start the image capture intent if a camera app can handle it
        if (intent.resolveActivity(getPackageManager()) != null) {
            // If no camera app can handle the intent, nothing starts, but photoFile already points
            // at the new, unused name.
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Builds, without creating the file itself, the path <app pictures dir>/<TAG>/<name>. It
     * returns null when external storage is not mounted.
     */
    public File getPhotoFileUri(String photofilename) {
        // Get safe storage directory for photo
        // Use 'getExternalFilesDir' on context to access package-specific directory
        File file = null;
        if (isExternalStorageAvailable()) {
            // getExternalFilesDir is app-specific storage, so captures live in a folder that
            // belongs to this app.
            File mediaPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            // Create the storage directory if it does not exist
            if (!mediaPath.exists() && !mediaPath.mkdirs()) {
                // A failed mkdirs is only logged, and the path is still returned.
                Log.d(TAG, "failed to create directory");
            }
            // Set the file path for the new image
            file = new File(mediaPath.getPath() + File.separator + photofilename);
        }
        return file;
    }

    //method to check external storage
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted, writable state counts as available.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results are decoded from photoFile, because with EXTRA_OUTPUT the camera writes
        // to that file and the returned intent carries no data.
        switch (requestCode) {
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                //retrieve the image
                if (resultCode == RESULT_OK) {
                    previewCapturedImage();
                }
                break;
        }
        // Resolves the picked content URI to a file path through the MediaStore DATA column, then
        // decodes the file at full size, unlike the camera path's subsampling. Any failure is
        // printed and swallowed, leaving the previous photo fields as they were. Any result with
        // RESULT_CANCELED that reaches the else branch, including a cancelled camera capture,
        // shows the cancel toast instead.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap profileImg = BitmapFactory.decodeFile(picturePath);
                imageBase64 = encodeToBase64(profileImg);

                image_capture_browse_photo.setImageBitmap(profileImg);

            }catch(Exception e){e.printStackTrace();}
        } else if (resultCode == RESULT_CANCELED) {
            //user cancelled image capture
            Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the photo the camera wrote, updates imageBase64 and shows the bitmap in the preview.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // inSampleSize above 1 makes the decoder return a subsampled bitmap, shrinking each
            // side by a factor derived from 12. This keeps the full-resolution capture out of
            // memory and shrinks the upload.
            options.inSampleSize = 12;

            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(),
                    options);
            imageBase64 = encodeToBase64(bitmapImg);

            image_capture_browse_photo.setImageBitmap(bitmapImg);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT also breaks the
     * output into lines of at most 76 characters.
     */
    public static String encodeToBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the permissions helper run captureImage once the user grants both permissions.
        DocumentInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults); // runtime permissions
    }

    /**
     * Posts the selected type and sub-type IDs, caption, candidate data and Base64 photo as form
     * fields. It then shows the outcome in an alert, and on success resets the form and reloads
     * the list.
     */
    public void saveDocument(){
        showDialog();

        String saveDocUrl = ApplicationURLs.SAVE_CANDIDATE_DOCUMENT_DETAILS;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                saveDocUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();

                boolean getResponse = false;
                // The failure text is the default, replaced by the server's message whenever the
                // response can be read.
                String saveRecordStatus = getResources().getString(R.string.record_save_status_fail);
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            if (!jsonObj.has("Error")) {

                                // Success is decided by the boolean "State". The "Res" message is
                                // shown whether or not it succeeded, and an "Error" key supplies
                                // the message instead.
                                getResponse = jsonObj.getBoolean("State");
                                if (getResponse) {
                                    saveRecordStatus = jsonObj.getString("Res");
                                } else {
                                    saveRecordStatus = jsonObj.getString("Res");
                                }
                            } else {
                                saveRecordStatus = jsonObj.getString("Error");
                            }
                        } else {
                            saveRecordStatus = getResources().getString(R.string.record_save_status_fail);
                        }
                    } catch (JSONException e) {
                        // A malformed response shows the parser's message to the user, and
                        // getResponse keeps the value it had before the failure.
                        saveRecordStatus = e.getMessage();
                    }
                }

                // Resetting the doc-type spinner to 0 does not reload sub-types, because the
                // selection listener ignores position 0. The list is refetched only after the user
                // closes the success alert.
                if (getResponse) {
                    clearPhoto();
                    spinner_doc_type.setSelection(0);
                    spinner_sub_doc_type.setSelection(0);
                    edit_text_caption.getText().clear();
                    alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title)
                            , saveRecordStatus, false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();

                            getCandidateDocumentDetail();
                        }
                    }, null);
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title)
                            , saveRecordStatus, false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();
                        }
                    }, null);
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // A transport failure shows the generic failure text, since there is no server
                // message to display.
                alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
                        getResources().getString(R.string.record_save_status_fail), false, null, null);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CANDIDATE_ID", spManager.getCandidateID());
                params.put("DOCUMENT_TYPE_ID", dbSelect.getDocumentID("Document", spinner_doc_type.getSelectedItem().toString().trim()));
                params.put("DOCUMENT_SUB_TYPE_ID", dbSelect.getDocumentID("SubDocument", spinner_sub_doc_type.getSelectedItem().toString().trim()));
                params.put("CAPTION", edit_text_caption.getText().toString().trim());
                params.put("TYPE", spManager.getCandidateType());
                params.put("DOCUMENT", imageBase64);
                params.put("FILENAME", imageNaam);
                return params;
            }

        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Of the two values saved here, only photo_file is read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putSerializable("photo_file", photoFile);
    }

    /**
     * Binds each document row to a card showing type, sub-type and caption, with a button that
     * loads the stored image.
     */
    class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder>{
        Context context;
        List<DocumentInfo> docList;
        ConnectionDetector connectionDetector;

        public DocumentAdapter(Context context, List<DocumentInfo> docList){
            this.context = context;
            this.docList = docList;
            // Each adapter keeps its own ConnectionDetector for the view-photo button.
            connectionDetector = new ConnectionDetector(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row layout's root must be a CardView, or this cast throws.
            CardView itemView = (CardView) LayoutInflater.from(context).
                    inflate(R.layout.documentdetaillistitem, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            final DocumentInfo info = docList.get(i);
            holder.text_doc_type.setText("Document: " + info.DocType);
            holder.text_sub_doc_type.setText("Sub-Document: " + info.SubDocType);
            holder.text_caption.setText(info.Caption);

            holder.button_view_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing when offline or when no activity instance is registered. The
                    // call goes through getInstance rather than the enclosing activity.
                    if (connectionDetector.isConnectingToInternet() && getInstance() != null) {
                        getInstance().getDocImage(info.CandidateDocID);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list passed to the constructor, the same object the activity fills.
            return docList.size();
        }

        /**
         * Caches the row's text views and button so onBindViewHolder does not look them up on
         * every bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView text_doc_type, text_sub_doc_type, text_caption;
            ImageButton button_view_photo;

            public ViewHolder(View v){
                super(v);
                text_doc_type = (TextView) v.findViewById(R.id.text_doc_type);
                text_sub_doc_type = (TextView) v.findViewById(R.id.text_sub_doc_type);
                text_caption = (TextView) v.findViewById(R.id.text_caption);
                button_view_photo = (ImageButton) v.findViewById(R.id.button_view_photo);
            }
        }
    }
}

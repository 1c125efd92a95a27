/*
 * Lets a candidate or employee view and edit a profile form, then posts it to a server. onCreate
 * loads state, city, recruiter and key-skill lookup tables from the local database into maps and
 * lists, binds them to spinners, and restores the saved profile from preferences through
 * getCandidateInfoLocal. Scanning an Aadhaar QR code runs startBarcodeScanner, then
 * onActivityResult, then parsexml; parsexml writes the parsed XML fields into the "Candidate"
 * preferences, and getCandidateInfoLocal then reloads the form from them. Saving runs validateForm
 * and maps the selected names back to codes through the lookup maps. It then sends a Volley POST
 * and, on success, writes the sent values to preferences and opens a home screen chosen by
 * candidate type.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.City;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.DatePickerDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles clicks on the DOB, DL expiry and key-skill fields and on the scan button through
 * onClick. The lookup maps and lists are fields, so the listeners, the restore code and the save
 * code all share one copy.
 */
public class UpdateInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static handle to the latest instance. It is set in onCreate and again in onStart, and
     * nothing in this class clears it.
     */
    public static UpdateInfoActivity instance;
    public static final String TAG = UpdateInfoActivity.class.getSimpleName();
    EditText edit_text_name,
            edit_text_father_name,
            edit_text_contact_no,
            edit_text_dob,
            edit_text_permanent_address,
            edit_text_permanent_address_pincode,
            edit_text_permanent_address_landmark,
            edit_text_present_address,
            edit_text_present_address_pincode,
            edit_text_present_address_landmark,
            edit_text_dl_no,
            edit_text_dl_expiry_date,
            edit_text_key_skills,
            edit_text_alternate_contact_no,
            edit_text_aadhar_number,
            edit_text_clientEmp_Code;

    /**
     * The state selection decides what the hiring-city spinner holds. Each recruiter entry is text
     * containing a ':'; the part after it is matched against recruiter map values.
     */
    Spinner spinner_hiring_city, spinner_state, spinner_recruiter_name;

    Button btn_scan;
    AlertDialogManager alertDialogManager;
    SharedPreferenceManager spManager;
    Dialog pd;

    /**
     * True from onCreate or onStart until onPause or onStop. The lifecycle methods below keep it
     * up to date.
     */
    boolean isActivityOnFront;
    DataBaseHandlerSelect dbSelect;
    ConnectionDetector cd;
    /**
     * These lists are handed straight to the spinner adapters. listCity in particular is changed
     * in place rather than replaced, so the city spinner's adapter keeps seeing it.
     */
    List<String> listState = new ArrayList<String>();
    List<String> listCity = new ArrayList<String>();
    List<String> listRecruiterNames = new ArrayList<String>();
    List<String> listKeySkills = new ArrayList<String>();
    List<City> listComplexCity = new ArrayList<City>();
    /**
     * hashMapState maps state name to state code, and hashMapCity maps city code to city name.
     * hashMapRecruiterDetials maps recruiter ID to the text after ':' in a recruiter spinner
     * entry, and hashMapKeySkills maps skill ID to skill name. The save and restore code rely on
     * these directions.
     */
    HashMap<String, String> hashMapState = new HashMap<String, String>();
    HashMap<String, String> hashMapCity = new HashMap<String, String>();
    HashMap<String, String> hashMapRecruiterDetials = new HashMap<String, String>();
    HashMap<String, String> hashMapKeySkills = new HashMap<String, String>();
    /**
     * Skill names currently checked; they pre-check the skill dialog. The dialog's Okay button and
     * getCandidateInfoLocal replace this list with one built by Arrays.asList.
     */
    List<String> checkedItemList = new LinkedList<String>();
    /**
     * Volley tag for the save request; onDestroy cancels pending requests under this tag.
     */
    String tag_string_req = "BasicInfoActivity";
    TextWatcher textWatcher;
    DatePickerDialogManager datePicker;
    /**
     * Option lists for the marital status and gender spinners. Index 0 is a prompt, which
     * saveCandidateBasicInfo turns into an empty value.
     */
    List<String> martialStatus=new ArrayList<String>();
    List<String> Gender=new ArrayList<String>();
    List<String> barcodeFormat=new ArrayList<String>();
    /**
     * Request code for the scan, matched in onActivityResult. It is taken from IntentIntegrator so
     * it equals the code initiateScan uses.
     */
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * Counts state-spinner selection callbacks. While it is 0 the callback keeps the currently
     * selected city; once it is above 0, each state change resets the city spinner to its prompt.
     */
    int stateSelectionCount = 0;
    /**
     * Recruiter ID resolved during save and held in a field, so getParams and the success handler
     * read the same value.
     */
    private String recruiter_id = "";
    /**
     * Filled by parsexml from the attributes of the scanned QR XML, then copied into preferences.
     */
    String aadharNumber, name, gender, yob, careof, guardian, house, landmark, loc, village, postoffice, dist, state, pincode, dateofbirth;
    /**
     * parsexml sets this to 1 when the scanned text does not parse as XML. onActivityResult reads
     * it to skip the reload, then sets it back to 0.
     */
    int invalidAadharFormat = 0;
    /**
     * Case-insensitive search over a spinner's items. It returns the last matching position, or 0
     * (the prompt) when nothing matches; for items [Select, Bihar, Goa] and "goa" it returns 2.
     */
    public static int getIndex(Spinner spinner, String myString) {
        int index = 0;
//compare item in spinner with given string value
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
//here you will get value of given string value if its match from spinner list
            }
        }
        return index;
    }
    /**
     * Parses an English dd-MMM-yyyy date and returns true only when that date lies after the
     * current moment. A parse failure is logged and returns false, so validateForm rejects an
     * unreadable expiry the same way as a past one.
     */
    public static boolean checkDlExpiryDate(String date) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date parseddate = null;
        try {
            parseddate = sdf.parse(date);
            Calendar c2 = Calendar.getInstance();
            if (parseddate.after(c2.getTime())) {
                result = true;
            }
        } catch (Exception e) {
            Log.d("", "");
        }
        return result;
    }

    /**
     * Age check for dd-MMM-yyyy dates. The cutoff is the current moment minus 18 years, and the
     * result is true when the parsed date is strictly before it. A date exactly 18 years before
     * today parses to midnight, which is earlier than the cutoff's time of day, so an 18th
     * birthday today passes. Unparseable input gives false.
     */
    public static boolean getDateDifference(String date) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date parseddate = null;
        try {
            parseddate = sdf.parse(date);
            Calendar c2 = Calendar.getInstance();
            c2.add(Calendar.YEAR, -18);
            if (parseddate.before(c2.getTime())) {
                result = true;
            }
        } catch (Exception e) {
            Log.d("", "");
        }
        return result;
    }

    /**
     * Same 18-year check for slash dates. A value with only digits between the slashes is parsed
     * as dd/MM/yyyy, anything else as dd/MMM/yyyy with an English month abbreviation. The pattern
     * test runs before the try, so date must not be null.
     */
    public static boolean getDateDifferenceUsingSlash(String date) {
        boolean result = false;
        SimpleDateFormat sdf = new SimpleDateFormat(date.matches("\\d+/\\d+/\\d+") ? "dd/MM/yyyy" : "dd/MMM/yyyy", Locale.ENGLISH);
        Date parseddate = null;
        try {
            parseddate = sdf.parse(date);
            Calendar c2 = Calendar.getInstance();
            c2.add(Calendar.YEAR, -18);
            if (parseddate.before(c2.getTime())) {
                result = true;
            }
        } catch (Exception e) {
            Log.d("", "");
        }
        return result;
    }
    /**
     * Sets the form up in a fixed order: views, helpers, lookup tables, spinner adapters, the OTP
     * prefill, the saved-profile restore, then the state listener and click listeners. Any
     * exception is caught and shown as a toast, and the later steps are then skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        try {
            // Must come first, because every later step uses the view fields it assigns.
            getControls();
            instance = this;

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Update Profile");
            }

            isActivityOnFront = true;
            // Initialize DataBaseHandler
            dbSelect = new DataBaseHandlerSelect(this);
            // Alert dialog manager
            alertDialogManager = new AlertDialogManager(this);
            // Date picker init
            datePicker = new DatePickerDialogManager(this);
            // SharedPreferenceManager class
            spManager = new SharedPreferenceManager(this);
            //Set Local Values
            hashMapState = dbSelect.getState();
            // listComplexCity holds the cities of every state; the city spinner only ever shows
            // the subset for one state code.
            listComplexCity = dbSelect.getCity();
            hashMapRecruiterDetials = dbSelect.getRecruiterDetails();
            hashMapKeySkills = dbSelect.getKeySkills();

            // State names come from the map's keys and are sorted case-insensitively. The prompt
            // is inserted at position 0 after sorting so it stays first, and validateForm treats
            // position 0 as "no state chosen".
            listState = new ArrayList(hashMapState.keySet());
            Collections.sort(listState, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.toLowerCase().compareTo(o2.toLowerCase());
                }
            });
            listState.add(0, "Select State Name*");

            // Recruiter entries come from the database already formatted; getCandidateInfoLocal
            // skips position 0 when it searches them.
            listRecruiterNames = dbSelect.getRecruiterDetailWithCode();
            // Skill names, the map's values in its iteration order, feed the multi-select dialog.
            listKeySkills = new ArrayList(hashMapKeySkills.values());

            // The first city list uses the stored candidate state code. This fills hashMapCity
            // before getCandidateInfoLocal looks the stored city code up in it.
            listCity.clear();
            for (int i = 0; i < listComplexCity.size(); i++) {
                if (listComplexCity.get(i).STATE_CODE.equalsIgnoreCase(spManager.getCandidateStateCode())) {
                    hashMapCity.put(listComplexCity.get(i).CITY_CODE, listComplexCity.get(i).CITY_NAME);
                    listCity.add(listComplexCity.get(i).CITY_NAME);
                }
            }
            Collections.sort(listCity, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.toLowerCase().compareTo(o2.toLowerCase());
                }
            });
            listCity.add(0, "Select City Of Hiring*");

            // listCity passed here is the same list the state listener later rebuilds in place
            // before calling notifyDataSetChanged.
            bindSpinner(listState, spinner_state);
            bindSpinner(listCity, spinner_hiring_city);
            bindSpinner(listRecruiterNames, spinner_recruiter_name);

            martialStatus.add("Select MaritalStatus");
            martialStatus.add("Married");
            martialStatus.add("Unmarried");
            martialStatus.add("Divorced");
            bindSpinner(martialStatus, spnMaritalStatus);

            Gender.add("Select Gender");
            Gender.add("MALE");
            Gender.add("FEMALE");
            bindSpinner(Gender, spnGenderReg);
            cd = new ConnectionDetector(this);


            //Logic for Showing data of particular Candidate contact no
            String mobileNOTemp = spManager.getOTPNo();
            String mobileNOCand = spManager.getCandidateContactNo();
            // The prefill runs only when an OTP-verified number is stored and the candidate
            // record's contact number is empty; a null candidate number skips it. The number is
            // then shown and locked, written to the OTPMobileNo and Candidate preferences, and the
            // candidate record is marked Initialized.
            if (mobileNOTemp != null
                    && !mobileNOTemp.equals("")
                    && mobileNOCand != null
                    && mobileNOCand.equalsIgnoreCase("")) {
                edit_text_contact_no.setText(mobileNOTemp);
                edit_text_contact_no.setEnabled(false);

                spManager.removeOTPMobileNoSharedPreference();
                SharedPreferences.Editor editor = getSharedPreferences("OTPMobileNo", MODE_PRIVATE).edit();
                editor.putString("MobileNo", edit_text_contact_no.getText().toString().trim());
                editor.putString("OTPClear", "1");
                editor.commit();

                //Save MobileNo in Candidate Shared Pref
                SharedPreferences pref = getSharedPreferences("Candidate", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("ContactNo", mobileNOTemp);
                edit.putBoolean("Initialized", true);
                edit.commit();
            }

            //Load candidate information from shared preferences
            getCandidateInfoLocal();

            // Pressing next on the present-address landmark field opens the state spinner.
            focusOnNextWidget(edit_text_present_address_landmark, spinner_state);
            // Device registration runs only for types other than Employee; getCandidateType must
            // not return null here.
            if (!spManager.getCandidateType().equalsIgnoreCase("Employee"))
                getDeviceID();

            //State Spinner
            spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Picking a real state rebuilds the city list in place for that state's code.
                    // Picking the prompt resets the city spinner and makes it unclickable.
                    if (position != 0) {
                        spinner_hiring_city.setClickable(true);
                        String stateName = spinner_state.getItemAtPosition(position).toString();
                        // Looks up the code for the chosen name. A name missing from the map gives
                        // null, equalsIgnoreCase(null) is false for every city, and the city list
                        // then holds only the prompt.
                        String stateCode = hashMapState.get(stateName);

                        listCity.clear();
                        hashMapCity.clear();
                        listCity.add(0, "Select City Of Hiring*");
                        for (int i = 0; i < listComplexCity.size(); i++) {
                            if (listComplexCity.get(i).STATE_CODE.equalsIgnoreCase(stateCode)) {
                                hashMapCity.put(listComplexCity.get(i).CITY_CODE, listComplexCity.get(i).CITY_NAME);
                                listCity.add(listComplexCity.get(i).CITY_NAME);
                            }
                        }
                        // Only the sublist after the prompt is sorted. Sorting the sublist writes
                        // through to listCity, so the prompt stays at index 0.
                        Collections.sort(listCity.subList(1, listCity.size()), new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.toLowerCase().compareTo(o2.toLowerCase());
                            }
                        });
                        ((ArrayAdapter) spinner_hiring_city.getAdapter()).notifyDataSetChanged();
                        // With the counter at 0 the current city position is kept, which preserves
                        // a restored city. Later state changes reset the city to the prompt,
                        // because the old position may now point at another state's city.
                        if (stateSelectionCount != 0) {
                            spinner_hiring_city.setSelection(0);
                        }
                        stateSelectionCount++;
                    } else {
                        spinner_hiring_city.setSelection(0);
                        spinner_hiring_city.setClickable(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Set on click listener
            edit_text_dob.setOnClickListener(this);
            edit_text_dl_expiry_date.setOnClickListener(this);
            edit_text_key_skills.setOnClickListener(this);
            btn_scan.setOnClickListener(this);
        } catch (Exception ex) {
            // A failure anywhere in setup only shows the exception message in a toast.
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Starts the custom scanner activity through the integrator with orientation unlocked and
     * image saving off. The result comes back in onActivityResult under BAR_SCANNER_CODE.
     */
    public void startBarcodeScanner()
    {
        IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
           integrator.setBarcodeImageEnabled(false);
        integrator.setDesiredBarcodeFormats(barcodeFormat);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan();
    }

    /**
     * Binds a list of strings to a spinner with the platform's simple item and dropdown layouts.
     * The adapter works on the list it is given, so later in-place changes to that list appear
     * after notifyDataSetChanged. Errors are only logged.
     */
    protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
        try {
            ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerList);
            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(commonAdp);
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
        }
    }

    /**
     * The listener returns true for every editor action, so the field consumes them all. Only
     * IME_ACTION_NEXT moves on: it clears the field's focus, then focuses the spinner and opens
     * its dropdown.
     */
    public void focusOnNextWidget(final EditText editText1, final Spinner spinner1) {
        editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    spinner1.requestFocusFromTouch();
                    spinner1.performClick();
                }
                return true;
            }
        });
    }

    /**
     * Declared here but assigned in getControls along with the other views.
     */
    Spinner spnMaritalStatus,spnGenderReg;

    /**
     * Looks up every form view by id. It has to run after setContentView, since findViewById
     * cannot find them before the layout is set.
     */
    private void getControls() {
        edit_text_name = (EditText) findViewById(R.id.edit_text_name);
        edit_text_father_name = (EditText) findViewById(R.id.edit_text_father_name);
        edit_text_contact_no = (EditText) findViewById(R.id.edit_text_contact_no);
        edit_text_alternate_contact_no = (EditText) findViewById(R.id.edit_text_alternate_contact_no);
        edit_text_dob = (EditText) findViewById(R.id.edit_text_dob);
        edit_text_permanent_address = (EditText) findViewById(R.id.edit_text_permanent_address);
        edit_text_permanent_address_pincode = (EditText) findViewById(R.id.edit_text_permanent_address_pincode);
        edit_text_permanent_address_landmark = (EditText) findViewById(R.id.edit_text_permanent_address_landmark);
        edit_text_present_address = (EditText) findViewById(R.id.edit_text_present_address);
        edit_text_present_address_pincode = (EditText) findViewById(R.id.edit_text_present_address_pincode);
        edit_text_present_address_landmark = (EditText) findViewById(R.id.edit_text_present_address_landmark);
        edit_text_dl_no = (EditText) findViewById(R.id.edit_text_dl_no);
        edit_text_dl_expiry_date = (EditText) findViewById(R.id.edit_text_dl_expiry_date);
        edit_text_aadhar_number = (EditText) findViewById(R.id.edit_text_aadhar_number);
        edit_text_key_skills = (EditText) findViewById(R.id.edit_text_key_skills);
        edit_text_clientEmp_Code =(EditText) findViewById(R.id.edit_text_clientEmp_Code);
        spinner_state = (Spinner) findViewById(R.id.spinner_state);
        spinner_hiring_city = (Spinner) findViewById(R.id.spinner_hiring_city);
        spinner_recruiter_name = (Spinner) findViewById(R.id.spinner_recruiter_name);
        spnMaritalStatus=(Spinner)findViewById(R.id.spnMaritalStatus);
        spnGenderReg=(Spinner)findViewById(R.id.spnGenderReg);
        btn_scan = (Button) findViewById(R.id.btn_scan);
    }

    //---Lifecycle Methods

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as visible again and points the static instance back at it whenever
        // it returns to the foreground.
        isActivityOnFront = true;
        instance = this;
    }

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
        // Cancels only requests tagged tag_string_req, which is the save request; getDeviceID
        // queues its request under TAG.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen without saving.
        finish();
    }

    //---Options Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu holding the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The up arrow finishes the screen, as back does.
            case android.R.id.home:
                finish();
                flag = true;
                break;
            case R.id.action_Save:
                // Saving is attempted only when a connection is detected; otherwise a dialog
                // explains why. The menu event counts as handled in both cases.
                if (cd.isConnectingToInternet())
                    saveCandidateBasicInfo();
                else {
                    alertDialogManager.showDialog(
                            getResources().getString(R.string.internet_connection_error_title),
                            getResources().getString(R.string.internet_connection_error),
                            false,
                            null,
                            null
                    );
                }
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    //---Web API Methods

    public void getDeviceID() {
        // Null-safe copies of the stored contact number and candidate code, kept final so the
        // anonymous request can read them in getHeaders.
        String mobileNo = "";
        final String candidateCode;
        if (spManager.getCandidateContactNo() != null)
            mobileNo = spManager.getCandidateContactNo();

        if (spManager.getCandidateCode() != null)
            candidateCode = spManager.getCandidateCode();
        else
            candidateCode = "";

        final String headerMobileNo = mobileNo;
        // GET request whose inputs travel only in the headers built below.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                ApplicationURLs.GET_DEVICE_ID,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        if (response != null && !response.equalsIgnoreCase("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                jsonArray.length();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = error.getMessage();
                    }
                }
        ) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are rebuilt on every call, so the token is read from
                // ApplicationConfiguration when the request is sent. DeviceID is a fixed literal.
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", headerMobileNo);
                params.put("CandidateCode", candidateCode);
                params.put("DeviceID", "12345");
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Queued under TAG, so onDestroy's cancel, which uses tag_string_req, leaves this request
        // alone.
        Application.getInstance().addToRequestQueue(stringRequest, UpdateInfoActivity.TAG);
    }

    //---Other Methods

    public boolean validateForm() {
        // The rules run in order and the first failure wins: it shows its toast, focuses the field
        // (opening the picker for date fields) and returns false. The method returns true only
        // when no rule fails.
        boolean flag = false;
        if (edit_text_name.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.first_name_validation));
            edit_text_name.requestFocusFromTouch();
        } else if (edit_text_father_name.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.father_name_validation));
            edit_text_father_name.requestFocusFromTouch();
        } else if (edit_text_contact_no.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.contact_no_validation));
            edit_text_contact_no.requestFocusFromTouch();
        } else if (edit_text_contact_no.getText().toString().length() != 10) {
            Application.showToast(getResources().getString(R.string.mobile_validation));
            edit_text_contact_no.requestFocusFromTouch();
        } else if (!edit_text_alternate_contact_no.getText().toString().trim().isEmpty() && edit_text_alternate_contact_no.getText().toString().length() != 10) {
            Application.showToast(getResources().getString(R.string.mobile_validation));
            edit_text_alternate_contact_no.requestFocusFromTouch();
        } else if (!edit_text_alternate_contact_no.getText().toString().trim().isEmpty() && edit_text_alternate_contact_no.getText().toString().trim().equals(edit_text_contact_no.getText().toString().trim())) {
            Application.showToast(getResources().getString(R.string.alternate_no_validation));
            edit_text_alternate_contact_no.requestFocusFromTouch();
        } else if (edit_text_dob.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.dob_validation));
            edit_text_dob.requestFocusFromTouch();
            edit_text_dob.performClick();
        } else if (edit_text_dob.getText().toString().trim().contains("-") && !getDateDifference(edit_text_dob.getText().toString().trim())) {
            Application.showToast(getResources().getString(R.string.age_validation));
            edit_text_dob.requestFocusFromTouch();
            edit_text_dob.performClick();
        } else if (!edit_text_dob.getText().toString().trim().contains("-") && edit_text_dob.getText().toString().trim().contains("/") && !getDateDifferenceUsingSlash(edit_text_dob.getText().toString().trim())) {
            Application.showToast(getResources().getString(R.string.age_validation));
            edit_text_dob.requestFocusFromTouch();
            edit_text_dob.performClick();
        } else if (!edit_text_permanent_address_pincode.getText().toString().isEmpty() &&
                edit_text_permanent_address_pincode.getText().toString().length() != 6) {
            // Pincodes are optional, but a non-empty one must be exactly 6 characters.
            Application.showToast(getResources().getString(R.string.pincode_validation_digit));
            edit_text_permanent_address_pincode.requestFocusFromTouch();
        } else if (!edit_text_present_address_pincode.getText().toString().isEmpty() &&
                edit_text_present_address_pincode.getText().toString().length() != 6) {
            Application.showToast(getResources().getString(R.string.pincode_validation_digit));
            edit_text_present_address_pincode.requestFocusFromTouch();
        } else if (spinner_state.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.state_validation));
            spinner_state.requestFocusFromTouch();
        } else if (spinner_hiring_city.getSelectedItemPosition() == 0 &&
                !spManager.getCandidateName().equalsIgnoreCase("Admin")) {
            // The city is required unless the stored candidate name is "Admin".
            Application.showToast(getResources().getString(R.string.city_validation));
            spinner_hiring_city.requestFocusFromTouch();
        } else if (!edit_text_dl_no.getText().toString().isEmpty() &&
                edit_text_dl_expiry_date.getText().toString().trim().isEmpty()) {
            // Reached when a DL number has no expiry date. The next two branches cover an expiry
            // without a number and an expiry that checkDlExpiryDate does not place in the future.
            Application.showToast(getResources().getString(R.string.dl_expirydate_validation));
            edit_text_dl_expiry_date.requestFocusFromTouch();
            edit_text_dl_expiry_date.performClick();
        } else if (!edit_text_dl_expiry_date.getText().toString().isEmpty() &&
                edit_text_dl_no.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.dl_number_validation));
            edit_text_dl_no.requestFocusFromTouch();
        } else if (!edit_text_dl_expiry_date.getText().toString().isEmpty() &&
                !checkDlExpiryDate(edit_text_dl_expiry_date.getText().toString())) {
            Application.showToast(getResources().getString(R.string.dl_expirydate_check_validation));
            edit_text_dl_expiry_date.requestFocusFromTouch();
            edit_text_dl_expiry_date.performClick();
        } else {
            flag = true;
        }
        return flag;
    }

    //--- OnClick LISTENERS

    @Override
    public void onClick(View v) {
        // Date fields open the date picker instead of the keyboard. The DOB picker is also given
        // the permanent address field.
        switch (v.getId()) {
            case R.id.edit_text_dob:
                datePicker.showDatePickerDialog(edit_text_dob, edit_text_permanent_address);
                break;
            case R.id.edit_text_dl_expiry_date:
                // The expiry picker opens only once a DL number is entered; otherwise a toast
                // points at the number field.
                if (edit_text_dl_no.getText().toString().trim().isEmpty()) {
                    Application.showToast(getResources().getString(R.string.dl_number_validation));
                    edit_text_dl_no.setFocusable(true);
                } else {
                    // The picker is shown first and the DOB age rule is checked straight after.
                    // The check uses the DOB already in the form, not the expiry being picked, and
                    // a failing DOB opens its own picker.
                    datePicker.showDatePickerDialog(edit_text_dl_expiry_date);
                    if (edit_text_dob.getText().toString().trim().contains("-")) {
                        if (!getDateDifference(edit_text_dob.getText().toString().trim())) {
                            Application.showToast("Age difference between dob and dl-date should be greater than 18.");
                            edit_text_dob.requestFocusFromTouch();
                            edit_text_dob.performClick();
                        }
                    } else if (edit_text_dob.getText().toString().trim().contains("/") && !getDateDifferenceUsingSlash(edit_text_dob.getText().toString().trim())) {
                        Application.showToast("Age difference between dob and dl-date should be greater than 18.");
                        edit_text_dob.requestFocusFromTouch();
                        edit_text_dob.performClick();
                    }
                }
                break;
            case R.id.edit_text_key_skills:
                // Opens the skill dialog with all skill names, pre-checking those in
                // checkedItemList.
                multipleSelectionKeySkills(listKeySkills, checkedItemList);
                break;
            case R.id.btn_scan:

                startBarcodeScanner();
                break;
            default:
                break;
        }
    }

    /**
     * Reads Aadhaar QR XML. Attributes of the root element are copied into fields and then saved
     * into the Candidate preferences, where getCandidateInfoLocal picks them up. A null document
     * only shows a toast and sets invalidAadharFormat.
     */
    public void parsexml(String scandata) {
        Document doc = getDomElement(scandata); // getting DOM element
        if (doc == null) {
            Toast.makeText(UpdateInfoActivity.this, "Invalid aadhar card QrCode format.", Toast.LENGTH_SHORT).show();
            invalidAadharFormat = 1;
        } else {
            Element rootElement = doc.getDocumentElement();
            // Element.getAttribute returns an empty string for a missing attribute, so each field
            // set in this block holds a non-null string afterwards.
            if (rootElement.getAttribute("uid") != null) {
                aadharNumber = rootElement.getAttribute("uid");
            }
            if (rootElement.getAttribute("name") != null) {
                name = rootElement.getAttribute("name");
            }
            if (rootElement.getAttribute("gender") != null) {
                gender = rootElement.getAttribute("gender");
            }
            if (rootElement.getAttribute("yob") != null) {
                yob = rootElement.getAttribute("yob");
            }
            if (rootElement.getAttribute("co") != null) {
                careof = rootElement.getAttribute("co");
            }
            if (rootElement.getAttribute("house") != null) {
                house = rootElement.getAttribute("house");
            }
            if (rootElement.getAttribute("loc") != null) {
                loc = rootElement.getAttribute("loc");
            }
            if (rootElement.getAttribute("gname") != null) {
                guardian = rootElement.getAttribute("gname");
            }
            if (rootElement.getAttribute("lm") != null) {
                landmark = rootElement.getAttribute("lm");
            }
            if (rootElement.getAttribute("vtc") != null) {
                village = rootElement.getAttribute("vtc");
            }
            if (rootElement.getAttribute("po") != null) {
                postoffice = rootElement.getAttribute("po");
            }
            if (rootElement.getAttribute("dist") != null) {
                dist = rootElement.getAttribute("dist");
            }
            if (rootElement.getAttribute("state") != null) {
                state = rootElement.getAttribute("state");
            }
            if (rootElement.getAttribute("pc") != null) {
                pincode = rootElement.getAttribute("pc");
            }
            if (rootElement.getAttribute("dob") != null) {
                dateofbirth = rootElement.getAttribute("dob");
            }

            SharedPreferences pref = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("Initialized", true);
            editor.putBoolean("isAadharCardScanned", true);
            editor.putString("CandidateName", name);
            // A non-empty gname is used as is. Otherwise a co value starting with "S/O" has that
            // text removed, so "S/O ABC" becomes " ABC" with its leading space kept; any other co
            // value gives an empty father name.
            editor.putString("FatherName", guardian.equalsIgnoreCase("") ? careof.startsWith("S/O") ? careof.replace("S/O", "") : "" : guardian);
            editor.putString("DOB", dateofbirth);
            // Joins five address parts with ", ", for example house "12" and loc "Main Rd" giving
            // "12, Main Rd, …". Missing attributes leave empty segments such as ", , ".
            editor.putString("PermanentAddress", house + ", " + loc + ", " + village + ", " + postoffice + ", " + dist);
            editor.putString("PermanentLandmark", landmark);
            editor.putString("PermanentPincode", pincode);
            editor.putString("AadharNumber", aadharNumber);
            editor.commit(); // commit changes
        }
    }

    /**
     * Only the scan request code is handled. A null Intent, as when the scanner is left without a
     * result, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case BAR_SCANNER_CODE: {
                if (data != null) {
                    // The screen is fixed to portrait once the scanner returns.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //Then read the contents in result variable using getContents().
                    String aadharDetails = result.getContents();
                    // parsexml must run before the flag is read. The flag is then reset so the
                    // next scan starts at 0.
                    parsexml(aadharDetails);
                    if(invalidAadharFormat!=1){
                        Toast.makeText(this, "Scan Complete.", Toast.LENGTH_SHORT).show();
                        getCandidateInfoLocal();
                    }
                    invalidAadharFormat=0;
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * Parses a string into a DOM document. Any configuration, parse or read failure returns null,
     * which parsexml reports as an invalid QR format.
     */
    public org.w3c.dom.Document getDomElement(String xml) {
        org.w3c.dom.Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Reject DTDs and external entities in scanned data where the parser supports it
        try {
            // All three features are set inside one try. If one is unsupported, the exception
            // skips the ones after it, and parsing continues with the factory's defaults for them.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        // return DOM
        return doc;
    }

    /**
     * Shows skill names in a multi-choice list inside a dialog. Okay writes the checked names,
     * comma-joined, into the skill field and checkedItemList; Cancel changes nothing.
     */
    protected void multipleSelectionKeySkills(List<String> SpinnerList, List<String> checkedItems) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Key Skills");

            final ListView listView = new ListView(this);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String items = "";
                    for (int i = 0; i < listView.getCount(); i++) {
                        if (listView.isItemChecked(i)) {
                            // Checked names are joined in list order without spaces. Checking
                            // "Java" and "SQL" gives "Java,SQL".
                            items += (items.equals("") ? listView.getItemAtPosition(i) : "," + listView.getItemAtPosition(i));
                        }
                        // Reassigned on every pass, so after the loop it reflects all checked
                        // items, for example ["Java","SQL"]. With nothing checked it becomes a
                        // one-element list holding an empty string.
                        checkedItemList = items.contains(",") ? Arrays.asList(items.split(",")) : Arrays.asList(items);
                    }
                    edit_text_key_skills.setText(items);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, SpinnerList);
            listView.setAdapter(commonAdp);
            // Each remembered name is trimmed and its position found with indexOf, so names must
            // match list entries exactly, including case.
            if (checkedItems.size() > 0) {
                for (int i = 0; i < checkedItems.size(); i++) {
                    final int pos = SpinnerList.indexOf(checkedItems.get(i).trim());
                    listView.setItemChecked(pos, true);
                }
            }
            builder.setView(listView);

            final Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    //For Spinner Selection Values
    public String matchValueFromHashmap(HashMap<String, String> hash, String matchValue) {
        // Reverse lookup: returns the trimmed key whose value equals matchValue, or an empty
        // string when none does. If several keys share the value, the last one in HashMap
        // iteration order wins.
        String key = "";
        for (Map.Entry<String, String> item : hash.entrySet()) {
            if (item.getValue().equals(matchValue)) {
                key = item.getKey();
            }
        }
        return key.trim();
    }

    //for candidates basic info update
    public String matchKeyFromHashmap(HashMap<String, String> hash, String matchValue) {
        // Forward lookup by scanning the entries. It returns the trimmed value stored under
        // matchValue, or an empty string when the key is absent.
        String value = "";
        for (Map.Entry<String, String> item : hash.entrySet()) {
            if (item.getKey().equals(matchValue)) {
                value = item.getValue();
            }
        }

        return value.trim();
    }

    /**
     * Copies the Candidate preferences into the form when stored data exists, treating the literal
     * text "null" as no value. It then always rewrites the OTPMobileNo preferences with the
     * contact number now shown.
     */
    public void getCandidateInfoLocal() {
        if (spManager.getSharedPreferenceExistence()) {
            edit_text_name.setText(spManager.getCandidateName());
            // Without braces each if guards only the next setText. The father name is filled only
            // when a name was loaded, and the contact number only when a father name is shown.
            if(!edit_text_name.getText().toString().isEmpty())
            edit_text_father_name.setText(spManager.getCandidateFatherName());
            if(!edit_text_father_name.getText().toString().isEmpty())
            edit_text_contact_no.setText(spManager.getCandidateContactNo());
            // The alternate number is skipped when it is null or the text "null".
            if(spManager.getCandidateAlternateContactNo() !=null &&
                    !spManager.getCandidateAlternateContactNo().equals("null") )
                edit_text_alternate_contact_no.setText(spManager.getCandidateAlternateContactNo());
            edit_text_dob.setText(spManager.getCandidateDOB());
            if(!edit_text_dob.getText().toString().isEmpty())
            edit_text_permanent_address.setText(spManager.getCandidatePermanentAddress());
            // "null" text becomes an empty field. These getters are called directly, so they must
            // not return null here.
            edit_text_permanent_address_pincode.setText(spManager.getCandidatePermanentPincode().equals("null") ? "" : spManager.getCandidatePermanentPincode());
            edit_text_permanent_address_landmark.setText(spManager.getCandidatePermanentLandmark());
            edit_text_present_address.setText(spManager.getCandidatePresentAddress());
            edit_text_present_address_pincode.setText(spManager.getCandidatePresentPincode().equals("null") ? "" : spManager.getCandidatePresentPincode());

            edit_text_present_address_landmark.setText(spManager.getCandidatePresentLandmark());
            edit_text_dl_no.setText(spManager.getCandidateDLNo() == null || spManager.getCandidateDLNo().equals("null") ? "" : spManager.getCandidateDLNo());
            edit_text_dl_expiry_date.setText(spManager.getCandidateDLExpiryDate().equals("null") ? "" : spManager.getCandidateDLExpiryDate());

            // The second pass sets the contact number, addresses and pincodes again. It also fills
            // the client employee code.
            edit_text_contact_no.setText(spManager.getCandidateContactNo());
            edit_text_clientEmp_Code.setText(spManager.getClietEmpCode());


            if(!edit_text_contact_no.getText().toString().isEmpty() && !spManager.getCandidateAlternateContactNo().equals("null"))
            edit_text_alternate_contact_no.setText(spManager.getCandidateAlternateContactNo());
            edit_text_permanent_address.setText(spManager.getCandidatePermanentAddress());
            edit_text_permanent_address_pincode.setText(spManager.getCandidatePermanentPincode() == null || spManager.getCandidatePermanentPincode().equals("null") ? "" : spManager.getCandidatePermanentPincode());
            edit_text_permanent_address_landmark.setText(spManager.getCandidatePermanentLandmark());
            edit_text_present_address.setText(spManager.getCandidatePresentAddress());

            if (spManager.getCandidatePresentPincode() != null && !spManager.getCandidatePresentPincode().equals("null"))
                edit_text_present_address_pincode.setText(spManager.getCandidatePresentPincode());
            edit_text_present_address_landmark.setText(spManager.getCandidatePresentLandmark());

            if (spManager.getCandidateDLNo() != null && !spManager.getCandidateDLNo().equals("null"))
                edit_text_dl_no.setText(spManager.getCandidateDLNo());
            if (spManager.getCandidateDLExpiryDate() != null && !spManager.getCandidateDLExpiryDate().equals("null"))
                edit_text_dl_expiry_date.setText(spManager.getCandidateDLExpiryDate());

            // The stored state code is used only if it is one of the map's values. It is turned
            // back into a name, and the name into a spinner position.
            if (!spManager.getCandidateStateCode().isEmpty() && hashMapState.containsValue(spManager.getCandidateStateCode())) {
                spinner_state.setSelection(getIndex(spinner_state, matchValueFromHashmap(hashMapState, spManager.getCandidateStateCode())));
                // Reset so the state listener treats its next callback as the first one and keeps
                // the restored city.
                stateSelectionCount = 0;
            }

            // hashMapCity is keyed by city code. The code gives the city name, and getIndex turns
            // that into a spinner position.
            if (!spManager.getCandidateCityCode().isEmpty() && hashMapCity.containsKey(spManager.getCandidateCityCode())) {
                spinner_hiring_city.setSelection(getIndex(spinner_hiring_city, matchKeyFromHashmap(hashMapCity, spManager.getCandidateCityCode())));
            }

            // The recruiter ID gives the text stored for it. That text is then searched for among
            // the recruiter entries.
            if (!spManager.getCandidateRecruiterID().isEmpty() && hashMapRecruiterDetials.containsKey(spManager.getCandidateRecruiterID())) {
                int Position = 0;
                String Data = matchKeyFromHashmap(hashMapRecruiterDetials, spManager.getCandidateRecruiterID());

                // Starts at 1 and compares the text after ':' in each entry. The last match sets
                // the position, and it stays 0 when nothing matches.
                for (int i = 1; i < listRecruiterNames.size(); i++) {
                    String result = listRecruiterNames.get(i).split(":")[1];

                    if (result.equalsIgnoreCase(Data)) {
                        Position = listRecruiterNames.indexOf(listRecruiterNames.get(i));
                    }
                }

                spinner_recruiter_name.setSelection(Position);
            }

            // The stored skills are shown in the field and split on commas into checkedItemList,
            // which pre-checks the dialog.
            if (spManager.getCandidateKeySkillIDs() != null && !spManager.getCandidateKeySkillIDs().trim().equals("null")) {
                edit_text_key_skills.setText(spManager.getCandidateKeySkillIDs());
                checkedItemList = spManager.getCandidateKeySkillIDs().contains(",") ? Arrays.asList(spManager.getCandidateKeySkillIDs().split(",")) : Arrays.asList(spManager.getCandidateKeySkillIDs());
            }

            if (spManager.getAadharNumber() != null && !spManager.getAadharNumber().trim().equalsIgnoreCase("null"))
            {
                edit_text_aadhar_number.setText(spManager.getAadharNumber());
            }

            // Picks the option whose text equals the stored gender, ignoring case, so a stored
            // "male" selects "MALE".
            if (spManager.getCandidateGender() != null && !spManager.getCandidateGender().trim().equals("null"))
            {
                for (String gender:Gender)
                {
                    if(spManager.getCandidateGender().equalsIgnoreCase(gender))
                    {
                        int Position = Gender.indexOf(gender);
                        spnGenderReg.setSelection(Position);
                    }
                }
            }

            if (spManager.getMarriageStatus() != null && !spManager.getMarriageStatus().trim().equals("null"))
            {

                for (String martial:martialStatus)
                {
                    if(spManager.getMarriageStatus().equalsIgnoreCase(martial))
                    {
                        int Position = martialStatus.indexOf(martial);
                        spnMaritalStatus.setSelection(Position);
                    }

                }
            }
        }

        //Also Again Deleting Mobile no Shared prefrence value and again storing again mobile no for Reupdating
        spManager.removeOTPMobileNoSharedPreference();
        // Runs whether or not saved data existed, so the OTPMobileNo preferences always hold the
        // contact number now in the form.
        SharedPreferences pref = getSharedPreferences("OTPMobileNo", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MobileNo", edit_text_contact_no.getText().toString().trim());
        editor.putString("OTPClear", "1");
        editor.commit();
    }

    /**
     * This is  from where we create candidate's Basic Info
     */
    public void saveCandidateBasicInfo() {
        // Nothing is sent unless validateForm passes. Field values are read into finals so the
        // request's anonymous classes can use them.
        if (validateForm()) {
            SharedPreferences pref = getSharedPreferences("Candidate", MODE_PRIVATE);

            // Taken from preferences with "0" as the default when no ID is stored yet. It is sent
            // as EMP_ID.
            final String CandidateID = pref.getString("CandidateID", "0");
            final String name = edit_text_name.getText().toString().trim();
            final String father_name = edit_text_father_name.getText().toString().trim();
            final String contactNo = edit_text_contact_no.getText().toString().trim();
            final String alternateContactNo = edit_text_alternate_contact_no.getText().toString().trim();
            final String dob = edit_text_dob.getText().toString().trim();
            final String permanentAddress = edit_text_permanent_address.getText().toString().trim();
            final String permanentPincode = edit_text_permanent_address_pincode.getText().toString().trim();
            final String permanentLandmark = edit_text_permanent_address_landmark.getText().toString().trim();
            final String presentAddress = edit_text_present_address.getText().toString().trim();
            final String presentPincode = edit_text_present_address_pincode.getText().toString().trim();
            final String presentLandmark = edit_text_present_address_landmark.getText().toString().trim();
            // The selected state name is looked up as a key to get its code. The selected city
            // name is reverse-looked-up to get its code.
            final String state_code = matchKeyFromHashmap(hashMapState, spinner_state.getSelectedItem().toString());
            final String city_code = matchValueFromHashmap(hashMapCity, spinner_hiring_city.getSelectedItem().toString());
            final String dl_no = edit_text_dl_no.getText().toString().trim();
            final String dl_expiry_date = edit_text_dl_expiry_date.getText().toString().trim();
            final String type;
            final String aadharNumber;
            final String Marriage_Status;
            final String Gender;
            final String clientEmpCode;

            // The prompt entries become empty strings; any other choice is sent as its text.
            if(spnMaritalStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Select MaritalStatus"))
            {
                Marriage_Status="";
            }
            else {
                Marriage_Status=spnMaritalStatus.getSelectedItem().toString().trim();
            }
            if(spnGenderReg.getSelectedItem().toString().trim().equalsIgnoreCase("Select Gender"))
            {
                Gender="";
            }
            else {
                Gender=spnGenderReg.getSelectedItem().toString().trim();
            }
            String recruiter_ids;
            // The prompt text gives an empty ID. Otherwise the text after ':' is reverse-looked-up
            // in the recruiter map to get its ID.
            if( spinner_recruiter_name.getSelectedItem().toString().trim().equalsIgnoreCase("Select Recuriter Name"))
            {
                recruiter_ids="";
            }
            else
            {
                recruiter_ids=matchValueFromHashmap(hashMapRecruiterDetials, spinner_recruiter_name.getSelectedItem().toString().trim().split(":")[1]);
            }
            recruiter_id=recruiter_ids;
            // The skill text is split on commas and each name is mapped to its ID, rejoined with
            // commas. "Java,SQL" with IDs 3 and 7 gives "3,7". Unknown names give empty IDs, so
            // blank text gives "".
            String[] selectedSkills = edit_text_key_skills.getText().toString().contains(",") ? edit_text_key_skills.getText().toString().trim().split(",") : new String[]{edit_text_key_skills.getText().toString().trim()};

            String selectedSkillIDs = "";
            for (int i = 0; i < selectedSkills.length; i++) {
                selectedSkillIDs += (selectedSkillIDs.equals("") ? matchValueFromHashmap(hashMapKeySkills, selectedSkills[i].toString().trim()) : "," + matchValueFromHashmap(hashMapKeySkills, selectedSkills[i].toString().trim()));
            }

            final String skill_ids = selectedSkillIDs;

            String typeDB = spManager.getCandidateType();
            // A blank stored type is sent as "Candidate".
            type = typeDB.trim().equalsIgnoreCase("") ? "Candidate" : typeDB;
            if(edit_text_aadhar_number.getText().toString().trim().isEmpty())
            {
                aadharNumber="";
            }else
            {
                aadharNumber= edit_text_aadhar_number.getText().toString().trim();
            }
            clientEmpCode=edit_text_clientEmp_Code.getText().toString().trim();

            // Form POST, with its fields supplied by getParams below.
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                    ApplicationURLs.SAVE_UPDATE_CANDIDATE_BASIC_INFO,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            boolean saveStatus = false;
                            String msg = getResources().getString(R.string.record_save_status_fail);
                            // A JSON array is expected, and only its first object is read. An
                            // "Error" key or a false "State" puts the server's message in the
                            // dialog. A non-array reply shows the parse error; an empty array or a
                            // null response keeps the default failure text.
                            if (response != null) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        if (!jsonObject.has("Error")) {
                                            // On success the sent values are saved to the
                                            // Candidate preferences, together with the code, ID,
                                            // skills, type and appointment URL returned by the
                                            // server.
                                            if (jsonObject.getBoolean("State")) {
                                                spManager.removeOTPMobileNoSharedPreference();
                                                saveStatus = true;
                                                msg = jsonObject.getString("Res");
                                                //Save CandidateInfo in Candidate Shared Pref
                                                SharedPreferences pref = getSharedPreferences("Candidate", MODE_PRIVATE);
                                                SharedPreferences.Editor edit = pref.edit();
                                                edit.putBoolean("Initialized", true);
                                                edit.putBoolean("BasicInfoUpdateStatus", true);
                                                edit.putString("CandidateCode", jsonObject.getString("CandidateCode"));
                                                edit.putString("CandidateID", String.valueOf(jsonObject.getInt("CandidateID")));
                                                // The returned ID is stored under both CandidateID
                                                // and CandidateID_EMS.
                                                edit.putString("CandidateID_EMS", String.valueOf(jsonObject.getInt("CandidateID")));
                                                edit.putString("CandidateName", name);
                                                edit.putString("FatherName", father_name);
                                                edit.putString("DOB", dob);
                                                edit.putString("ContactNo", contactNo);
                                                edit.putString("AlternateContactNo", alternateContactNo);
                                                edit.putString("PermanentAddress", permanentAddress);
                                                edit.putString("PermanentPincode", permanentPincode);
                                                edit.putString("PermanentLandmark", permanentLandmark);
                                                edit.putString("PresentAddress", presentAddress);
                                                edit.putString("PresentPincode", presentPincode);
                                                edit.putString("PresentLandmark", presentLandmark);
                                                edit.putString("RecruiterID", recruiter_id);
                                                edit.putString("KeySkillIDs", jsonObject.getString("JobSkils"));
                                                edit.putString("CityCode", city_code);
                                                edit.putString("StateCode", state_code);
                                                edit.putString("DLNo", dl_no);
                                                edit.putString("DLExpiryDate", dl_expiry_date);
                                                edit.putString("CandidateType", jsonObject.getString("CandidateType"));
                                                edit.putString("AppointmentURL", jsonObject.getString("AppointmentURL"));
                                                edit.putString("AadharNumber",aadharNumber);
                                                edit.putString("MarriageStatus",Marriage_Status);
                                                edit.putString("Gender",Gender);
                                                edit.putString("ClientEmpCode",clientEmpCode);
                                                edit.commit();
                                                // Reloads the form from the preferences just
                                                // written. It then registers the device again for
                                                // types other than Employee.
                                                getCandidateInfoLocal();

                                                if (!spManager.getCandidateType().equalsIgnoreCase("Employee"))
                                                    getDeviceID();
                                            } else {
                                                msg = jsonObject.getString("Res");
                                            }
                                        } else {
                                            msg = jsonObject.getString("Error");
                                        }
                                    }
                                } catch (JSONException ex) {
                                    msg = ex.getMessage();
                                }
                            }

                            // After a successful save, dismissing the dialog opens the employee or
                            // candidate home screen, depending on the stored type. After a failure
                            // the dialog only closes.
                            if (saveStatus) {
                                alertDialogManager.showDialog(
                                        getResources().getString(R.string.record_save_status_title),
                                        msg,
                                        false,
                                        new ICustomClickListener() {
                                            @Override
                                            public void onClick() {

                                                if (!spManager.getCandidateType().equalsIgnoreCase("Employee")) {
                                                    Intent intent = new Intent(UpdateInfoActivity.this, HomeCandidateActivity.class);
                                                    // Together these flags clear the task, so back from
                                                    // the home screen does not return to this form.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    Intent intent = new Intent(UpdateInfoActivity.this, HomeEmpolyeeActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        },
                                        null
                                );
                            } else {
                                alertDialogManager.showDialog(
                                        getResources().getString(R.string.record_save_status_title),
                                        msg,
                                        false,
                                        new ICustomClickListener() {
                                            @Override
                                            public void onClick() {
                                            }
                                        },
                                        null
                                );
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String msg = error.getMessage();
                            // Any network or server error shows the same generic failure message.
                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
                                    getResources().getString(R.string.record_save_status_fail), false, null, null);
                        }
                    }
            ) {

                //This is for Params If You Needed
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley sends the request, from the values captured above and the
                    // recruiter_id field.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("EMP_ID", CandidateID);
                    params.put("CANIDATE_NAME", name);
                    params.put("FATHER", father_name);
                    params.put("CONTACT_NO", contactNo);
                    params.put("ALTERNATE_CONTACT_NO", alternateContactNo);
                    params.put("DOB", dob);
                    params.put("PERMANENT_ADDRESS", permanentAddress);
                    params.put("PERMANENT_PINCODE", permanentPincode);
                    params.put("PERMANENT_LANDMARK", permanentLandmark);
                    params.put("PRESENT_ADDRESS", presentAddress);
                    params.put("PRESENT_PINCODE", presentPincode);
                    params.put("PRESENT_LANDMARK", presentLandmark);
                    params.put("HIRING_CITY_CODE", city_code);
                    params.put("DLNO", dl_no);
                    params.put("DL_EXPIRY_DATE", dl_expiry_date);
                    params.put("RECRUITER_ID", recruiter_id);
                    params.put("SKILLS_ID", skill_ids);
                    params.put("TYPE", type);
                    params.put("AADHARNO", aadharNumber);
                    params.put("Gender",Gender);
                    params.put("MarriageStatus",Marriage_Status);
                    params.put("ClientEmpCode",clientEmpCode);

                    return params;
                }
            };

            // Adding request to request queue
            Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
        }
    }
}

/*
 * Lets the user scan an Aadhar card QR code or skip the step, then routes to a home screen chosen
 * by the stored candidate code. The scan button launches the ZXing scanner, and onActivityResult
 * passes the scanned text to parsexml. parsexml reads the XML root attributes into the string
 * fields, saves some of them to the "Candidate" shared preferences, and sets invalidAadharFormat
 * when parsing fails. If parsing succeeded, aadharScannedInfo posts a scanned flag to the server,
 * and the JSON reply decides whether and where to navigate. invalidAadharFormat is shared between
 * parsexml and onActivityResult and is reset after each scan result.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScanAadharActivity extends AppCompatActivity {

    /**
     * Used as the tag on the Volley request queued in aadharScannedInfo.
     */
    public static final String TAG = ScanAadharActivity.class.getSimpleName();
    /**
     * Nothing in this class adds to this list, so the scanner always receives it empty.
     */
    List<String> barcodeFormat = new ArrayList<>();
    Button btnScanAadhar;
    TextView btnSkipAadhar;
    SharedPreferenceManager spManager;

    /**
     * Filled by parsexml from attributes of the scanned XML root element. They keep the previous
     * scan's values until the next successful parse overwrites them.
     */
    String aadharNumber, yob, name, house, careof, loc, guardian, gender, village, landmark, postoffice, dist, state, canType, dateofbirth, pincode;
    /**
     * Taken from the "otpMobileNo" extra and forwarded to the candidate home screens. It stays
     * null when the extra is absent.
     */
    String mobileNo;
    /**
     * Defaults to true when the launching intent carries no "FromBackwards" extra.
     */
    boolean fromBackwards;
    /**
     * Set to 1 by parsexml when the scanned text is not parseable XML. onActivityResult reads it
     * and puts it back to 0.
     */
    int invalidAadharFormat = 0;


    /**
     * getControls must run before the listeners are attached, because it assigns the two views.
     * Any exception during setup is reported as a toast instead of crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_aadhar);

        try{
            getControls();

            spManager = new SharedPreferenceManager(ScanAadharActivity.this);

            if (getIntent() != null){
                if (getIntent().getStringExtra("otpMobileNo") != null){
                    mobileNo = getIntent().getStringExtra("otpMobileNo");
                }

                fromBackwards = getIntent().getBooleanExtra("FromBackwards", true);
            }


            btnScanAadhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBarcodeScanner();
                }
            });

            btnSkipAadhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Routing: an empty candidate code goes to the new-candidate home, and a code
                    // starting with "C" goes to the candidate home, both with the mobile number
                    // and FromBackwards=true. Every other code, including one starting with "T",
                    // opens the employee home with no extras. finish() takes this screen out of
                    // the back stack.
                    if (spManager.getCandidateCode().equalsIgnoreCase("")){
                        Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                        intent.putExtra("otpMobileNo", mobileNo);
                        intent.putExtra("FromBackwards", true);
                        startActivity(intent);
                        finish();

                    } else if (spManager.getCandidateCode().startsWith("C")){
                        Intent intent = new Intent(ScanAadharActivity.this, HomeCandidateActivity.class);
                        intent.putExtra("otpMobileNo", mobileNo);
                        intent.putExtra("FromBackwards", true);
                        startActivity(intent);
                        finish();

                    } else if(spManager.getCandidateCode().startsWith("T")) {
                        Intent intent = new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class);
                        startActivity(intent);
                        finish();

                    }else {
                        Intent intent = new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

        } catch(Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }


    /**
     * Binds the scan and skip views from activity_scan_aadhar. The skip control is a TextView, not
     * a Button.
     */
    private void getControls() {
        btnScanAadhar = (Button) findViewById(R.id.btnScanAadhar);
        btnSkipAadhar = (TextView) findViewById(R.id.btnSkipAadhar);
    }


    /**
     * Starts ZXing's scan flow in CustomScannerActivity with orientation unlocked and no barcode
     * image saved. The result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    public void startBarcodeScanner() {

        new IntentIntegrator(ScanAadharActivity.this)
                .setOrientationLocked(false)
                .setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        // Only the scanner's request code is handled. A null intent, or null contents as on a
        // cancelled scan, leaves the screen unchanged.
        switch (requestCode){
            case IntentIntegrator.REQUEST_CODE:
                if (data != null) {

                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Forces portrait once a result returns, since the scanner was started with
                    // orientation unlocked.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String aadharDetails = result.getContents();
                    if (aadharDetails == null) {
                        break;
                    }

                    parsexml(aadharDetails);


                    // The server call and the "Scan Complete." toast happen only when parsexml did
                    // not flag the XML as invalid. The flag is then cleared so the next scan
                    // starts fresh.
                    if (invalidAadharFormat != 1){

                        Toast.makeText(ScanAadharActivity.this, "Scan Complete.", Toast.LENGTH_SHORT).show();
                        aadharScannedInfo();
                    }
                    invalidAadharFormat = 0;
                }

                break;

            default:
                break;
        }
    }


    /**
     * Parses the whole string as XML. It returns null on any configuration, SAX or IO failure, and
     * parsexml treats null as an invalid QR format.
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Scanned content is untrusted: keep document type declarations and entities out
        try {
            // If the parser rejects this feature, the exception is swallowed and parsing continues
            // with only entity expansion turned off.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Reads the string through a character stream, so the parser does no byte-encoding
            // detection.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return doc;

    }

    /**
     * Under the DOM standard, getAttribute returns an empty string rather than null when an
     * attribute is absent. So on a successful parse every field below is assigned, and missing
     * attributes become "".
     */
    public void parsexml(String scandata) {

        Document doc = getDomElement(scandata); //returns a Document object.

        if (doc == null){
            Toast.makeText(this, "Invalid aadhar card QrCode format.", Toast.LENGTH_SHORT).show();
            invalidAadharFormat = 1;

        } else {

            Element root_element = doc.getDocumentElement();
            if (root_element.getAttribute("uid") != null) {
                aadharNumber = (root_element.getAttribute("uid"));
            }
            if (root_element.getAttribute("name") != null) {
                name = (root_element.getAttribute("name"));

            }
            if (root_element.getAttribute("gender") != null) {
                gender = (root_element.getAttribute("gender"));

            }
            if (root_element.getAttribute("yob") != null) {
                yob = (root_element.getAttribute("yob"));

            }
            if (root_element.getAttribute("co") != null) {
                careof = (root_element.getAttribute("co"));

            }
            if (root_element.getAttribute("house") != null) {
                house = (root_element.getAttribute("house"));

            }
            if (root_element.getAttribute("loc") != null) {
                loc = (root_element.getAttribute("loc"));

            }

            if (root_element.getAttribute("gname") != null) {
                guardian = (root_element.getAttribute("gname"));
            }

            if (root_element.getAttribute("lm") != null) {
                landmark = (root_element.getAttribute("lm"));

            }
            if (root_element.getAttribute("vtc") != null) {
                village = (root_element.getAttribute("vtc"));

            }
            if (root_element.getAttribute("po") != null) {
                postoffice = (root_element.getAttribute("po"));

            }
            if (root_element.getAttribute("dist") != null) {
                dist = (root_element.getAttribute("dist"));

            }
            if (root_element.getAttribute("state") != null) {
                state = (root_element.getAttribute("state"));
            }
            if (root_element.getAttribute("pc") != null) {
                pincode = (root_element.getAttribute("pc"));
            }
            if (root_element.getAttribute("dob") != null) {
                dateofbirth = (root_element.getAttribute("dob"));
            }

            // Writes to the private "Candidate" preferences file. commit() is synchronous, so the
            // values are stored before onActivityResult goes on to the server call.
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Candidate", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("Initialized", true);
            editor.putBoolean("isAadharCardScanned", true);

            editor.putString("CandidateName", name);
            // A non-empty gname wins. Otherwise a care-of value starting with "S/O" has that
            // prefix removed: for example, "S/O ABC" becomes " ABC", leading space kept. Any other
            // care-of value, such as "D/O ABC", gives "".
            editor.putString("FatherName", guardian.equalsIgnoreCase("") ? (careof.startsWith("S/O") ? careof.replace("S/O", "") : "") : guardian);
            editor.putString("DOB", dateofbirth);
            // Absent parts leave empty slots. For example, house "12", loc "", vtc "V", po "P" and
            // dist "D" give "12, , V, P, D".
            editor.putString("PermanentAddress", house + ", " + loc + ", " + village + ", " + postoffice + ", " + dist);
            editor.putString("PermanentLandmark", landmark);
            editor.putString("PermanentPincode", pincode);
            editor.putString("AadharNumber", aadharNumber);
            editor.commit();

        }


    }

    /**
     * Posts EMPID and ISAADHARSCANNED=1 and expects a JSON array whose first object carries either
     * "Error" or "Msg".
     */
    public void aadharScannedInfo(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationURLs.AADHAR_SCANNED_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {

                    try {

                        JSONArray jsonArray = new JSONArray(response);

                        // An "Error" key shows "Record not found." and leaves the user on this
                        // screen.
                        if (jsonArray.getJSONObject(0).has("Error")){
                            Toast.makeText(ScanAadharActivity.this, "Record not found.", Toast.LENGTH_SHORT).show();

                        } else
                        {
                            String msg = jsonArray.getJSONObject(0).getString("Msg");

                            // The message is compared case-insensitively with the exact text
                            // "Updated successfully.". On a match, routing follows the same rules
                            // as the skip button.
                            if (msg.equalsIgnoreCase("Updated successfully.")){

                                if (spManager.getCandidateCode().equalsIgnoreCase("")){
                                    Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                                    intent.putExtra("otpMobileNo", mobileNo);
                                    intent.putExtra("FromBackwards", true);
                                    startActivity(intent);
                                    finish();

                                } else if (spManager.getCandidateCode().startsWith("C")){
                                    Intent intent = new Intent(ScanAadharActivity.this, HomeCandidateActivity.class);
                                    intent.putExtra("otpMobileNo", mobileNo);
                                    intent.putExtra("FromBackwards", true);
                                    startActivity(intent);
                                    finish();

                                } else if(spManager.getCandidateCode().startsWith("T")) {
                                    Intent intent = new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class);
                                    startActivity(intent);
                                    finish();

                                }else {
                                    Intent intent = new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // When the message does not match, only an empty candidate code
                                // leads to the new-candidate home. Any other code stays on this
                                // screen.
                                if (spManager.getCandidateCode().equalsIgnoreCase("")){
                                    Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                                    intent.putExtra("otpMobileNo", mobileNo);
                                    intent.putExtra("FromBackwards", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed body, or an empty array that makes getJSONObject(0) throw,
                        // is only printed, and no navigation happens.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only printed, so the user stays here and can scan
                // again or skip.
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Sent as form parameters. EMPID comes from the candidate ID held by
                // SharedPreferenceManager.
                Map<String, String> params = new HashMap<>();
                params.put("EMPID", spManager.getCandidateID());
                params.put("ISAADHARSCANNED", "1");

                return params;
            }
        };

        // Queued through the application-wide request queue, tagged with TAG.
        Application.getInstance().addToRequestQueue(stringRequest, TAG);
    }


    /**
     * Back is disabled, so the user can leave this screen only by a scan that succeeds on the
     * server or by skipping.
     */
    @Override
    public void onBackPressed() {
    }
}

/*
 * Decides at app start whether to stop for an app update or to download reference lists, store
 * them in the local database and send the user to a start screen. onCreate checks connectivity and
 * calls getCurrentVersionOnPlayStore. That method reads a server version on a background thread,
 * then either shows the update dialog or asks the generated dispatcher to run getMobileData once
 * both location permissions are held. getMobileData sends a GET with a token header. Its response
 * goes to parseJSONObject, which splits it by top-level key, rewrites the matching tables and then
 * chooses the next activity from shared preferences. The three helper fields are set in onCreate,
 * and every later step uses them.
 */
package com.fentevo.rremsapp.base.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.BankDetailInfo;
import com.fentevo.rremsapp.base.models.City;
import com.fentevo.rremsapp.base.models.DocumentSubType;
import com.fentevo.rremsapp.base.models.DocumentType;
import com.fentevo.rremsapp.base.models.KeySkills;
import com.fentevo.rremsapp.base.models.QueryType;
import com.fentevo.rremsapp.base.models.Reason;
import com.fentevo.rremsapp.base.models.Recruiter;
import com.fentevo.rremsapp.base.models.Relationinfo;
import com.fentevo.rremsapp.base.models.State;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerDelete;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerInsert;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.VolleyErrorList;
import com.fentevo.rremsapp.base.webservices.ServiceRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Marks the class for PermissionsDispatcher, whose generated dispatcher class in this package
 * calls the annotated methods below, so those methods must not be private.
 */
@RuntimePermissions
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Connectivity checker, dialog helper and preference reader; all three are null until onCreate
     * assigns them.
     */
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    SharedPreferenceManager spManager;

    /**
     * Passed with the data request when it is added to the application's request queue.
     */
    public static final String TAG = SplashScreenActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Covers only the setup and the start of the version check; the background task and
        // network callbacks run later, so their exceptions are not caught here.
        try {
            spManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);
            if (cd.isConnectingToInternet()) {
                //Check version and call API for populating lists
                getCurrentVersionOnPlayStore();
            } else {
                // With no connection the only path is this dialog, whose button finishes the
                // activity; no version check or data load is started.
                alertDialogManager.showDialog("Internet Connection Status!", "Please enable internet and try again!", false, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        SplashScreenActivity.this.finish();
                    }
                }, null);
            }

        } catch (Exception e) {
            // A setup failure leaves the splash screen open with only a toast and no navigation.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getCurrentVersionOnPlayStore() {
        // If getPackageInfo throws, the catch below only prints the stack trace, so neither the
        // update dialog nor the data load ever starts.
        try {
            String currentVersion = null;
            // versionName of the installed package, compared number by number with the server's value.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Copied into a final local so the anonymous task can capture it.
            final String finalCurrentVersion = currentVersion;
            // doInBackground runs the service call off the main thread; onPostExecute runs back on
            // the UI thread, where dialogs and the permission request can be started.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String newVersion = null;
                    try {
                        // Calls the stored procedure with the single parameter pair @Type = "EMS"
                        // and expects a JSON array of rows.
                        String JsonResponse = ServiceRequestResponse.getJSONString("SP_AndroidVersion",
                                new String[]{"@Type"},
                                new String[]{"EMS"},
                                null, null);
                        JSONArray jsonArray = new JSONArray(JsonResponse);
                        // Only the first row's AndroidVersion is read; an empty array, a missing
                        // field or any other exception leaves newVersion null.
                        JSONObject jOb = jsonArray.getJSONObject(0);
                        newVersion = jOb.getString("AndroidVersion");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return newVersion;
                }

                @Override
                protected void onPostExecute(String onlineVersion) {
                    super.onPostExecute(onlineVersion);
                    // A null or blank result means no version was read, so the code goes straight
                    // to the permission-checked data load.
                    if (onlineVersion != null && !onlineVersion.trim().isEmpty()) {
                        // Only a server version above the installed one shows the update dialog
                        // and skips the data load; a lower one, or "1.0" against "1.0.0", loads.
                        if (isNewerVersion(onlineVersion, finalCurrentVersion)) {
                            showAlertDialog();
                        } else {
                            // Passes forceDelete as true, so parseJSONObject empties each table it
                            // has new rows for before inserting.
                            SplashScreenActivityPermissionsDispatcher.getMobileDataWithPermissionCheck(SplashScreenActivity.this, true);
                        }
                    } else {
                        SplashScreenActivityPermissionsDispatcher.getMobileDataWithPermissionCheck(SplashScreenActivity.this, true);
                    }
                }
            }.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the dot-separated numbers in turn (a missing part counts as 0, other characters in a
     * part are skipped): true when the online version is the higher one.
     */
    static boolean isNewerVersion(String online, String current) {
        // Splits on a literal dot; the regex needs the escape because a bare "." matches any
        // character.
        String[] a = online.trim().split("\\."), b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The "0" prefix lets a part with no digits, such as "" or "beta", parse as 0, and
            // "3b" reads as 3. Example: "2.10" against "2.9" gives 2 = 2 at i = 0, then 10 > 9 at
            // i = 1, so the result is true.
            long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
            long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Reached only when every part is equal, so an equal version never counts as newer.
        return false;
    }

    public void showAlertDialog() {
        // Both buttons call finishAffinity, so the app closes either way. Data loading and
        // navigation happen only when the installed version is not older or no server version
        // was read.
        alertDialogManager.showDialogWithButtonTitle("UPDATE", "NOT NOW", "Update App!", "New Version of App is available in Google Play Store. You are using an older version of app!", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                // The market scheme opens the store listing for this app's own package name;
                // NEW_TASK starts it in its own task.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName()));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
                // Closes this activity and the ones below it in the same task affinity, so the app
                // does not stay on the splash screen behind the store.
                finishAffinity();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                finishAffinity();
            }
        });
    }

    @NeedsPermission({ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public void getMobileData(final boolean forceDelete) {
        // Checked again because this method can run later, after the permission dialogs, when the
        // connection may have changed.
        if (!cd.isConnectingToInternet()) {
            alertDialogManager.showDialog("Internet Connection Status!", "Please enable internet and try again!", false, new ICustomClickListener() {
                @Override
                public void onClick() {
                    SplashScreenActivity.this.finish();
                }
            }, null);
        } else {
            final String url = ApplicationURLs.GET_DATA;

            // The listener bodies run when Volley delivers the result, after this method has
            // returned.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // A null or empty body is ignored: nothing is parsed or stored, and no
                        // navigation happens, so the splash screen stays open.
                        if (response != null && !response.equalsIgnoreCase("")) {
                            List<String> jsonKeys = new ArrayList<>();
                            // Collects every top-level key first. Key order changes nothing,
                            // because each known key fills its own list.
                            JSONObject jsonObj = new JSONObject(response);
                            Iterator<?> keys = jsonObj.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                jsonKeys.add(key);
                            }
                            parseJSONObject(jsonObj, jsonKeys, forceDelete);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a malformed top-level object reaches here; errors inside one array
                        // are caught per key in parseJSONObject.
                        Toast.makeText(SplashScreenActivity.this, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error handling is left to VolleyErrorList; nothing in this class navigates
                    // after a failed request.
                    VolleyErrorList.getVolleyErrorStatus(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // Every request carries the value from ApplicationConfiguration.GetToken in a
                    // header named "Token".
                    params.put("Token", ApplicationConfiguration.GetToken());
                    return params;
                }

            };

            Application.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    @OnShowRationale({ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        // The positive button lets the dispatcher show the system permission prompt; the negative
        // button cancels, which ends in showDeniedForLocation.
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

    @OnPermissionDenied({ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    void showDeniedForLocation() {
        // Only a toast: the data load does not run and the user stays on the splash screen.
        Application.showToast("Location permission denied.");
    }

    @OnNeverAskAgain({ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    void showNeverAskForLocation() {
        // The button opens this app's system details page so the permissions can be granted there;
        // nothing in this class retries the load on return.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), "Location permission denied with never ask again.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", SplashScreenActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the dispatcher, which runs the pending getMobileData call or one of
        // the two denial handlers.
        SplashScreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Turns each known top-level array into model objects, refreshes the matching tables, then
     * starts the next screen and finishes the splash.
     */
    public void parseJSONObject(final JSONObject jsonObject, final List<String> jsonKeys, final boolean forceDelete) {

        final List<State> listState = new ArrayList<>();
        final List<City> listCity = new ArrayList<>();
        final List<KeySkills> listKeySkill = new ArrayList<>();
        final List<Recruiter> listRecruiter = new ArrayList<>();
        final List<Reason> listReason = new ArrayList<>();
        final List<QueryType> listQuery = new ArrayList<>();
        final List<Relationinfo> listRelation = new ArrayList<>();
        final List<DocumentType> listDocumentType = new ArrayList<>();
        final List<DocumentSubType> listSubDocument = new ArrayList<>();
        final List<BankDetailInfo> listBank = new ArrayList<>();

        // Each key has its own try. getJSONArray throws for a value that is not an array, and that
        // key is then skipped while the others still parse. If one row fails partway through an
        // array, the rows already added stay in the list and are saved.
        for (String key : jsonKeys) {
            try {
                JSONArray arr = jsonObject.getJSONArray(key);

                // Key matching ignores case; keys outside the ten known names are read as arrays
                // but used for nothing.
                if (key.equalsIgnoreCase("StateMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        State state = new State();
                        state.STATE_CODE = jObj.getString("StateCode");
                        state.STATE_NAME = jObj.getString("StateName");
                        listState.add(state);
                    }
                }
                if (key.equalsIgnoreCase("CityMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        City city = new City();
                        // The city code comes from DestinationCode, and STATE_CODE links each city
                        // to a state row.
                        city.CITY_CODE = jObj.getString("DestinationCode");
                        city.CITY_NAME = jObj.getString("DestinationName");
                        city.STATE_CODE = jObj.getString("StateCode");
                        listCity.add(city);
                    }
                }
                if (key.equalsIgnoreCase("KeySkills")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        KeySkills keySkills = new KeySkills();
                        keySkills.KEY_SKILL_ID = jObj.getString("KeySkillID");
                        keySkills.KEY_SKILL = jObj.getString("KeySkill");
                        listKeySkill.add(keySkills);
                    }
                }
                if (key.equalsIgnoreCase("RecruiterDetails")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        Recruiter recruiter = new Recruiter();
                        recruiter.RECRUITER_ID = jObj.getString("RecruiterID");
                        recruiter.RECRUITER_CODE = jObj.getString("RecruiterCode");
                        recruiter.RECRUITER_NAME = jObj.getString("RecruiterName");
                        listRecruiter.add(recruiter);
                    }
                }
                if (key.equalsIgnoreCase("ReasonMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        Reason reason = new Reason();
                        reason.REASON_ID = jObj.getString("ReasonID");
                        reason.REASON = jObj.getString("Reason");
                        reason.REASON_TYPE = jObj.getString("ReasonType");
                        listReason.add(reason);
                    }
                }
                if (key.equalsIgnoreCase("QueryTypeMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        QueryType query = new QueryType();
                        query.QUERY_TYPE_MASTER_ID = jObj.getString("QueryTypeMasterID");
                        query.QUERY_TYPE = jObj.getString("QueryType");
                        listQuery.add(query);
                    }
                }
                if (key.equalsIgnoreCase("RelationMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        Relationinfo relation = new Relationinfo();
                        relation.RelationID = jObj.getString("RelationID");
                        relation.Relation = jObj.getString("Relation");
                        listRelation.add(relation);
                    }
                }
                if (key.equalsIgnoreCase("DocumentTypeMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        DocumentType docType = new DocumentType();
                        // getInt throws on a value that cannot be read as a number, which stops
                        // this array at that row.
                        docType.DOCUMENT_TYPE_ID = jObj.getInt("DocumentTypeID");
                        docType.DOCUMENT_TYPE = jObj.getString("DocumentType");
                        listDocumentType.add(docType);
                    }
                }
                if (key.equalsIgnoreCase("DocumentTypeSubMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        DocumentSubType docSubType = new DocumentSubType();
                        docSubType.DOCUMENT_TYPE_ID = jObj.getInt("DocumentTypeID");
                        docSubType.DOCUMENT_SUB_TYPE_ID = jObj.getInt("DocSubTypeID");
                        docSubType.DOCUMENT_SUB_TYPE = jObj.getString("DocumentSubType");
                        listSubDocument.add(docSubType);
                    }
                }
                if (key.equalsIgnoreCase("BankMaster")) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jObj = arr.getJSONObject(i);
                        BankDetailInfo bankDetailInfo = new BankDetailInfo();
                        bankDetailInfo.BANK_ID = jObj.getInt("BankID");
                        bankDetailInfo.BANK_CODE = jObj.getString("BankCode");
                        bankDetailInfo.BankName = jObj.getString("BankName");
                        // IFSCCode is filled from the IFSCPrefix field.
                        bankDetailInfo.IFSCCode = jObj.getString("IFSCPrefix");
                        listBank.add(bankDetailInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Deletes only the tables that got new rows, so a key missing from the response leaves its
        // old rows in place. Three table names differ from the JSON keys: RecruiterDetails maps to
        // "Recruiters", DocumentTypeMaster to "DocumentMaster" and DocumentTypeSubMaster to
        // "SubDocumentMaster".
        if (forceDelete) {
            DataBaseHandlerDelete dbDelete = new DataBaseHandlerDelete(SplashScreenActivity.this);
            if (listState.size() > 0) {
                dbDelete.deleteByTableName("StateMaster");
            }
            if (listCity.size() > 0) {
                dbDelete.deleteByTableName("CityMaster");
            }
            if (listKeySkill.size() > 0) {
                dbDelete.deleteByTableName("KeySkills");
            }
            if (listRecruiter.size() > 0) {
                dbDelete.deleteByTableName("Recruiters");
            }
            if (listReason.size() > 0) {
                dbDelete.deleteByTableName("ReasonMaster");
            }
            if (listQuery.size() > 0) {
                dbDelete.deleteByTableName("QueryTypeMaster");
            }
            if (listRelation.size() > 0) {
                dbDelete.deleteByTableName("RelationMaster");
            }
            if (listDocumentType.size() > 0) {
                dbDelete.deleteByTableName("DocumentMaster");
            }
            if (listSubDocument.size() > 0) {
                dbDelete.deleteByTableName("SubDocumentMaster");
            }
            if (listBank.size() > 0) {
                dbDelete.deleteByTableName("BankMaster");
            }
        }

        // Rows are inserted only into an empty table. With forceDelete true, the deletes above
        // emptied every table that has new rows. With false, a table that already has rows keeps
        // them, and the fresh list is dropped.
        DataBaseHandlerInsert dbInsert = new DataBaseHandlerInsert(SplashScreenActivity.this);
        DataBaseHandlerSelect dbSelect = new DataBaseHandlerSelect(SplashScreenActivity.this);
        if (listState.size() > 0) {
            if (dbSelect.getTableSize("StateMaster") == 0) {
                dbInsert.insertState(listState);
            }
        }
        if (listCity.size() > 0) {
            if (dbSelect.getTableSize("CityMaster") == 0) {
                dbInsert.insertCity(listCity);
            }
        }
        if (listKeySkill.size() > 0) {
            if (dbSelect.getTableSize("KeySkills") == 0) {
                dbInsert.insertKeySkills(listKeySkill);
            }
        }
        if (listRecruiter.size() > 0) {
            if (dbSelect.getTableSize("Recruiters") == 0) {
                dbInsert.insertRecruiter(listRecruiter);
            }
        }
        if (listReason.size() > 0) {
            if (dbSelect.getTableSize("ReasonMaster") == 0) {
                dbInsert.insertReason(listReason);
            }
        }
        if (listQuery.size() > 0) {
            if (dbSelect.getTableSize("QueryTypeMaster") == 0) {
                dbInsert.insertQueryType(listQuery);
            }
        }
        if (listRelation.size() > 0) {
            if (dbSelect.getTableSize("RelationMaster") == 0) {
                dbInsert.insertRelationType(listRelation);
            }
        }
        if (listDocumentType.size() > 0) {
            if (dbSelect.getTableSize("DocumentMaster") == 0) {
                dbInsert.insertDocumentType(listDocumentType);
            }
        }
        if (listSubDocument.size() > 0) {
            if (dbSelect.getTableSize("SubDocumentMaster") == 0) {
                dbInsert.insertSubDocumentType(listSubDocument);
            }
        }
        if (listBank.size() > 0) {
            if (dbSelect.getTableSize("BankMaster") == 0) {
                dbInsert.insertBankMaster(listBank);
            }
        }

        listState.clear();
        listCity.clear();
        listKeySkill.clear();
        listRecruiter.clear();
        listReason.clear();
        listQuery.clear();
        listRelation.clear();
        listDocumentType.clear();
        listSubDocument.clear();
        listBank.clear();

        //Navigation work on the basis of candidate id or shared preference
        if (spManager.getSharedPreferenceExistence()) {
            // A code starting with "C" opens the candidate home. A code starting with "T", or any
            // other non-empty code, opens the employee home. An empty code opens the new-candidate
            // home. No stored preferences at all leads to the login type screen.
            if (spManager.getCandidateCode().startsWith("C")) {
                Intent i = new Intent(SplashScreenActivity.this, HomeCandidateActivity.class);
                // Both candidate screens get FromBackwards set to true; the employee and login
                // screens are started without it.
                i.putExtra("FromBackwards", true);
                startActivity(i);
                finish();
            } else if (spManager.getCandidateCode().startsWith("T")) {
                navToNextActivity(HomeEmpolyeeActivity.class);
            } else if (spManager.getCandidateCode().equalsIgnoreCase("")) {
                Intent i = new Intent(SplashScreenActivity.this, HomeNewCandidateActivity.class);
                i.putExtra("FromBackwards", true);
                startActivity(i);
                finish();
            } else {
                navToNextActivity(HomeEmpolyeeActivity.class);
            }
        } else {
            navToNextActivity(LoginTypeActivity.class);
        }

    }


    /**
     * Starts the given activity and finishes the splash, so Back does not return to it.
     */
    public void navToNextActivity(Class<?> className) {
        Intent i = new Intent(this, className);
        startActivity(i);
        finish();
    }
}

/*
 * Downloads the candidate's appointment letter as a PDF into the RRIMS folder on external storage,
 * then lists, opens and deletes the copies saved there. Tapping download runs a connectivity
 * check, a storage-permission check and a Volley GET. Its JSON reply carries an error, a message
 * or a DownloadURL, which Ion writes to a time-stamped file, and the folder is listed again
 * afterwards. Listing runs in PDFReaderOfferLetterTask, whose result replaces the PdfAdapter.
 * Long-clicking a row starts a multi-select action mode; delete passes the permission check, a
 * confirm dialog and DeleteTask. Adapter clicks reach the activity through the static instance set
 * in onStart.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.PDFInfo;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.PDFClass;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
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
public class AppointmentLetterActivity extends AppCompatActivity {

    Button download_offer_letter;

    Button button_open_pdf;

    RecyclerView recycler_view_appointment_letter;

    String JSONResponse = "";
    SharedPreferenceManager sharedManager;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    LinearLayoutManager layoutManagerPDF;
    PdfAdapter pdfAdapter;
    /**
     * Set in onStart and read by PdfAdapter's click handlers and by the action-mode and delete
     * paths, which act only while it is non-null.
     */
    public static AppointmentLetterActivity instance;
    /**
     * Non-null only while the multi-select bar is open: onListItemSelect starts it and
     * onDestroyActionMode clears it, and row taps toggle selection only in that window.
     */
    public ActionMode mActionMode;
    Dialog progressDialog;
    /**
     * Assigned only in getDownloadURL, before the download finishes, so the open button works only
     * after a download has been started from this activity instance.
     */
    File mediaFile;
    /**
     * Kept so onStop can cancel a folder listing that is still running.
     */
    AsyncTask PDFReader;
    /**
     * Serves as both the download target and the folder scanned by PDFReaderOfferLetterTask;
     * getDownloadURL creates it if it is missing.
     */
    File filepay = new File(Environment.getExternalStorageDirectory() + "/RRIMS");
    /**
     * Tag under which the Volley request is queued, so onDestroy can cancel it by the same value.
     */
    String tag_string_req = AppointmentLetterActivity.class.getSimpleName();
    String path, pdfname;
    /**
     * True from onStart until onPause or onStop; showDialog only shows the progress dialog while
     * it is true.
     */
    boolean isActivityOnFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_letter);

        // Any exception thrown while wiring the screen is caught at the end and shown as a toast.
        try {
            getControls();

            /*For progress dialog*/
            progressDialog = ProgressDialogManager.getInstance().progressDialog(AppointmentLetterActivity.this);

            // The action bar can be absent depending on the theme, so the title and up arrow are
            // set only when it exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Appointment Letter");
            }

            /*Shared Preference*/
            sharedManager = new SharedPreferenceManager(AppointmentLetterActivity.this);

            /*Alert Dialog*/
            alertDialogManager = new AlertDialogManager(AppointmentLetterActivity.this);

        /*Network connectivity*/
            cd = new ConnectionDetector(AppointmentLetterActivity.this);

            // Opens the most recently downloaded file in any app that accepts application/pdf.
            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mediaFile is null until a download has been started here, so the user is
                    // told to download first.
                    if (mediaFile == null) {
                        Application.showToast("Please download the appointment letter first.");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri photoURI = Uri.fromFile(mediaFile);
                    intent.setDataAndType(photoURI, "application/pdf");
                    // If no app can handle the PDF intent, startActivity throws and the error is
                    // only printed.
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            download_offer_letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When cd.isConnectingToInternet() returns false, the permission check and
                    // request are skipped and a dialog is shown instead.
                    if (cd.isConnectingToInternet()) {
                        // Runs getDownloadURL at once if the storage permission is already held,
                        // or after the user grants it via onRequestPermissionsResult.
                        AppointmentLetterActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(AppointmentLetterActivity.this);
                    } else {
                        /*To show alert dialog if internet is not available*/
                        alertDialogManager.showDialog("No Internet Connection", "Please enable internet and try again.", false, null, null);
                    }
                }
            });

            try {
                // Lists letters saved earlier as soon as the screen opens, with the same
                // permission gating as the download.
                AppointmentLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(AppointmentLetterActivity.this, AppointmentLetterActivity.this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }
        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }


    /**
     * Must run before the listeners in onCreate are attached, because the three view fields are
     * null until it has run.
     */
    private void getControls() {
        download_offer_letter = (Button) findViewById(R.id.download_offer_letter);
        button_open_pdf = (Button) findViewById(R.id.button_open_pdf);
        recycler_view_appointment_letter = (RecyclerView) findViewById(R.id.recycler_view_appointment_letter);
    }

    /**
     * Sends a GET to ApplicationURLs.GET_DOWNLOAD_URLS with the candidate ID, document type and
     * token as HTTP headers, and reads the first object of the JSON array in the reply. An Error
     * key shows a dialog, a non-empty Res is shown as a toast, and otherwise DownloadURL is
     * fetched with Ion into a new file under filepay.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void getDownloadURL() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_DOWNLOAD_URLS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes on every reply path, including
                // bad JSON.
                dismissDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array shows nothing at all.
                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.has("Error")) {
                                /*To show alert dialog if error*/
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null, null);
                            } else {
                                // Only an empty Res leads to a download; any other Res text is
                                // shown to the user instead.
                                if (jsonObject.getString("Res").equalsIgnoreCase("")) {
                                    // mkdir creates just this one level under the external storage
                                    // root.
                                    if (!filepay.exists()) {
                                        filepay.mkdir();
                                    }

                                    // The name starts with Appointment_Letter_ and the candidate
                                    // ID, the same prefix the listing task filters on, so the new
                                    // file appears in the list. The timestamp from getCurrentDate
                                    // keeps repeat downloads as separate files.
                                    pdfname = "Appointment_Letter_" + sharedManager.getCandidateID() + "_" + getCurrentDate() + ".pdf";
                                    mediaFile = new File(filepay, pdfname);
                                    path = mediaFile.getAbsolutePath();

                                    // Ion reads from DownloadURL, writes the body to path, and
                                    // reports the file or an exception through setCallback.
                                    Ion.with(AppointmentLetterActivity.this)
                                            .load(jsonObject.getString("DownloadURL"))
                                            .progress(new ProgressCallback() {
                                                @Override
                                                public void onProgress(long downloaded, long total) {
                                                    // Dismisses the activity's progress dialog each time
                                                    // Ion reports progress.
                                                    progressDialog.dismiss();
                                                }
                                            })
                                            .write(new File(path))
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    // On failure the error is toasted and the list is
                                                    // not refreshed.
                                                    if (e != null) {
                                                        Application.showToast("Exception: " + e.getMessage());
                                                        return;
                                                    }
                                                    Application.showToast("Download complete");
                                                    try {
                                                        // Lists the folder again so the new file shows up;
                                                        // this path runs only after getDownloadURL already
                                                        // held the permission.
                                                        AppointmentLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(AppointmentLetterActivity.this, AppointmentLetterActivity.this);
                                                    } catch (Exception e1) {
                                                        Application.showToast("Can't have permission to read storage.");
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(AppointmentLetterActivity.this, jsonObject.getString("Res"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not a JSON array, or lacks Res or DownloadURL, ends here
                        // as a toast.
                        Application.showToast("Exception: " + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // Every Volley error, whether timeout, server status or no network, shows the same
                // no-internet dialog.
                alertDialogManager.showDialog("No Internet Connection", "Please enable internet and try again.", false, null, null);
            }
        }) {
            // Volley calls getHeaders when it builds the request, so the candidate ID and token
            // are read at send time rather than when the request is created.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("EmpID", sharedManager.getCandidateID());
                params.put("Type", "AppointMentLetter");
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * To get information before run time permission is given
     *
     * @param request
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForCamera(final PermissionRequest request) {
        // Called when the system expects an explanation before asking again; the dialog lets the
        // user continue or stop.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                // proceed shows the system permission prompt again.
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                // cancel abandons this permission request.
                request.cancel();
            }
        });
    }

    /**
     * To display toast if permission is denied
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForCamera() {
        // Runs after the user refuses the storage permission, so the action that needed it is not
        // performed.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * To display alert dialog if permission is rejected twice by never ask/default
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForCamera() {
        // Once the user chose never ask again, the system prompt cannot be shown, so the positive
        // button opens this app's details page in Settings.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: Uri with this app's package name selects which app's settings page
                // opens.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher runs the waiting @NeedsPermission method or the
        // denied or never-ask handler.
        AppointmentLetterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Formats the current device-local time as day, month, year, then 24-hour hours, minutes and
     * seconds, all joined by underscores, so the text can be used in a file name.
     */
    public String getCurrentDate() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");

        return dateFormat.format(cal.getTime());
    }

    /**
     * Starts the listing task on filepay's path and keeps the handle so onStop can cancel it.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void PDFReaderOfferLetter(Context context) {
        PDFReader = new PDFReaderOfferLetterTask(context).execute(filepay.getAbsolutePath());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing the action mode also clears the selection through onDestroyActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // The reader task is only started once the storage permission is granted
        if (PDFReader != null && !PDFReader.isCancelled()) {
            PDFReader.cancel(true);
        }
        // Stops showDialog from showing the dialog while the screen is not visible.
        isActivityOnFront = false;
    }

    /**
     * Toggles one row, then opens or closes the action mode to match the selection count and
     * updates its title. For example, a long-click on row 2 makes the count 1, starts the mode and
     * sets the title to 1 selected; tapping row 2 again makes the count 0 and finishes the mode.
     */
    public void onListItemSelect(int position, final ArrayList<PDFInfo> pdfLists) {
        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = this.startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflates the contextual menu that holds the delete action.
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // when the action menu is first created, push "delete" to the app bar
                    if (Build.VERSION.SDK_INT < 11) {
                        // Below API level 11 the delete item is set to stay out of the bar through
                        // MenuItemCompat; from 11 on it is placed in the bar when there is room.
                        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    } else {
                        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Delete goes through the permission check before the confirm dialog is shown;
                    // pdfLists is the adapter's own list, so positions in the selection match it.
                    if (item.getItemId() == R.id.action_delete)
                        AppointmentLetterActivityPermissionsDispatcher.deleteOfferPdfWithPermissionWithPermissionCheck(AppointmentLetterActivity.this, pdfLists);
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // remove selection
                    if (instance != null) {
                        // Clears the highlights and nulls mActionMode, so the next long-click can
                        // start a fresh mode.
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }
                }
            });
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }
        // Covers both a newly started mode and an existing one whose count changed.
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(pdfAdapter.getSelectedCount()) + " selected");
        }
    }

    /**
     * Asks for confirmation; the files are deleted only if the user presses the positive button,
     * and the null negative listener leaves everything unchanged.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void deleteOfferPdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        if (instance != null) {
            alertDialogManager.showDialog("Delete file(s)", "Do you really want to delete the file(s)?", true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    deleteOfferPDFS(pdfLists, AppointmentLetterActivity.this);
                }
            }, null);

        }
    }

    /**
     * Lets onDestroyActionMode reset the field, so onListItemSelect sees that no mode is open.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Deletes the file behind each selected row and removes those rows from list, returning a
     * status message or null.
     */
    public String deleteRows(ArrayList<PDFInfo> list) {
        String msg = null;
        // Keys are adapter positions held in ascending order, so the loop runs from the highest
        // position down.
        SparseBooleanArray selected = pdfAdapter.getSelectedIds();//Get selected ids

        //Loop all selected ids
        for (int i = (selected.size() - 1); i >= 0; i--) {
            // selectView stores only true values, so every stored key is a selected row.
            if (selected.valueAt(i)) {
                //If current id is selected remove the item via key
                File file = new File(list.get(selected.keyAt(i)).PdfAbsolutePath);
                // A row whose file is already gone is still removed from the list below.
                if (file.exists()) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            msg = "Deleted successfully.";
                        } else {
                            msg = "Unable to delete the file.";
                        }
                    }
                }
                // Removes by int index; going from high to low keeps the lower indices valid. For
                // example, with rows 1 and 3 selected in five, row 3 goes first and row 1 still
                // points at the same item.
                list.remove(selected.keyAt(i));//Remove selected items following the ids

            }
        }
        // Holds the outcome of the last file handled, which is the lowest selected position; it is
        // null if no selected path was an existing file.
        return msg;
    }

    /**
     * Scans a folder off the UI thread and hands the matching files to a new PdfAdapter.
     */
    class PDFReaderOfferLetterTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {

        Context context;

        public PDFReaderOfferLetterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) {
                return;
            }
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(String... params) {
            ArrayList<PDFInfo> pdfList = new ArrayList<PDFInfo>();
            File file = new File(params[0]);
            // listFiles returns null when the folder does not exist or cannot be read, and that
            // gives an empty list.
            File[] files = file.listFiles();
            if (files != null) {
                pdfList.clear();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    // Subfolders are skipped; only plain files become rows.
                    if (f.isFile()) {
                        PDFInfo pdfInfo = new PDFInfo();
                        pdfInfo.PdfSimpleName = f.getName();
                        pdfInfo.PdfAbsolutePath = f.getAbsolutePath();
                        // File.length is in bytes; the adapter turns it into KB for display.
                        pdfInfo.PdfSize = f.length();
                        pdfInfo.PdfAbsoluteFile = f.getAbsoluteFile();
                        pdfInfo.PdfCreationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(f.lastModified()));

                        // Only files named with this candidate's Appointment_Letter_ prefix are
                        // listed, matching the names getDownloadURL writes.
                        if (pdfInfo.PdfSimpleName.startsWith("Appointment_Letter_" + sharedManager.getCandidateID())) {
                            pdfList.add(pdfInfo);
                        }
                    }
                }
            }
            return pdfList;
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> pdfLists) {
            super.onPostExecute(pdfLists);
            // Each listing builds a new adapter, which starts with an empty selection and reverses
            // the list it is given.
            pdfAdapter = new PdfAdapter(context, pdfLists);
            recycler_view_appointment_letter.setAdapter(pdfAdapter);
            layoutManagerPDF = new LinearLayoutManager(context);
            recycler_view_appointment_letter.setLayoutManager(layoutManagerPDF);
            pdfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the confirmed deletion through DeleteTask so the progress dialog brackets it.
     */
    public void deleteOfferPDFS(ArrayList<PDFInfo> list, Context context) {
        new DeleteTask(context).execute(list);
    }

    /**
     * Passes the list through a background step and does the file and row removal in onPostExecute
     * on the UI thread.
     */
    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, ArrayList<PDFInfo>> {

        Context context;

        public DeleteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown only while the activity is in front, because showDialog checks
            // isActivityOnFront.
            showDialog();
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(ArrayList<PDFInfo>... params) {
            // The rows go on the UI thread, in onPostExecute, where the adapter reads the list
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> list) {
            super.onPostExecute(list);
            dismissDialog();
            String s = deleteRows(list);
            // With no message, nothing is toasted, the list is not refreshed and the action mode
            // stays open.
            if (s != null) {
                /*To notify the user*/
                Application.showToast(s);
                /*To show the changes of the deleted*/
                pdfAdapter.notifyDataSetChanged();
                // Closing the mode triggers onDestroyActionMode, which clears the selection that
                // now points at removed positions.
                mActionMode.finish();
            }
        }
    }

    /**
     * Shows one card per saved PDF and keeps a position-keyed set of selected rows, which
     * deleteRows reads.
     */
    class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {

        Context context;
        ProgressDialog progressDialog;
        ArrayList<PDFInfo> pdfList;
        /**
         * Holds only true entries, so its size is the number of selected rows.
         */
        private SparseBooleanArray mSelectedItemsIds;
        AlertDialogManager alertDialogManager;

        /**
         * Constructor of Adapter
         *
         * @param context Context
         * @param pdfList List Array
         */
        public PdfAdapter(final Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place, not a copy; deleteRows later indexes this same
            // reversed list.
            Collections.reverse(pdfList);
            mSelectedItemsIds = new SparseBooleanArray();
            alertDialogManager = new AlertDialogManager(context);
        }

        /**
         * View holder class
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date, text_pay_slip_pdf_size;
            ImageView image_pay_slip_pdf;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;
                image_pay_slip_pdf = (ImageView) itemView.findViewById(R.id.image_pay_slip_pdf);
                text_pay_slip_pdf_name = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_size);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the card itself; the layout's
            // root must be a CardView for the cast.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.commoncardpayslip_offer_appo, parent, false);

            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CardView cv = holder.cardView;
            final PDFInfo info = pdfList.get(position);
            holder.text_pay_slip_pdf_name.setText("Name: " + info.PdfSimpleName);
            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + info.PdfCreationDate);
            // Divides bytes by 1000, so a 153600-byte file shows as Size: 153.6 KB.
            holder.text_pay_slip_pdf_size.setText("Size: " + String.valueOf(info.PdfSize / 1000f) + " KB");

            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the action mode is open, a tap toggles selection instead of opening
                    // the file.
                    if (AppointmentLetterActivity.instance != null && AppointmentLetterActivity.instance.mActionMode != null) {
                        /*To select multiple files*/
                        AppointmentLetterActivity.instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    } else {
                        /*To show pdf into intent*/
                        PDFClass.viewPDFUsingIntent(context, info.PdfAbsoluteFile);
                    }
                }
            });

            cv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    /*For long click the pdf*/
                    if (AppointmentLetterActivity.instance != null) {
                        // getAdapterPosition is read at click time, so the position is current
                        // even after rows above have been removed.
                        AppointmentLetterActivity.instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                    // Returning true consumes the long-click, so the normal click does not fire as
                    // well.
                    return true;
                }
            });

            // Selected rows get a colored background and all others are transparent, which is why
            // every selection change rebinds the list.
            cv.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);

        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        public void toggleSelection(int position) {
            // Flips the stored state; a missing key counts as false.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        public void removeSelection() {
            // Replaces the set instead of clearing it, then redraws every row to drop the
            // highlights.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        //Put or delete selected position into SparseBooleanArray
        public void selectView(int position, boolean value) {
            // A false value removes the key rather than storing false, which keeps
            // getSelectedCount equal to size.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        //Get total selected count
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        //Return all selected ids
        public SparseBooleanArray getSelectedIds() {
            // Returns the live array, not a copy, so deleteRows sees the current selection.
            return mSelectedItemsIds;
        }

    }

    /**
     * Shows the dialog only while the activity is in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            progressDialog.show();
        }
    }

    /**
     * Dismiss dialog
     */
    public void dismissDialog() {
        // Safe to call when no dialog exists or it is already hidden, which happens when the Ion
        // progress callback has dismissed it first.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this activity for the adapter's click handlers and action-mode checks.
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cancels any Volley request still queued under tag_string_req, so its listeners do not
        // run after the activity is gone.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen, just like back.
            case android.R.id.home:
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once, without the default back handling.
        finish();
    }
}

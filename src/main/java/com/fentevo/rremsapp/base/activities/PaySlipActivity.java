/*
 * Lets a user pick a month and year, fetch that pay slip from the server and save it as a PDF in
 * an RRIMS folder on external storage, then lists, opens and deletes the saved PDFs. The download
 * button checks connectivity and the spinners, then goes through the generated permission
 * dispatcher to downloadPaySlip. That method's Volley response hands a URL to Ion, and when Ion
 * finishes writing the file the folder scan (PDFReaderPaySlipTask) runs again and rebuilds the
 * RecyclerView adapter. Long-pressing a row starts an action mode that tracks selected positions
 * in the adapter; its delete action asks for confirmation, then DeleteTask removes the files and
 * rows. The static instance field, the shared mActionMode and the isActivityOnFront flag link the
 * adapter's click handlers and the dialogs back to the live activity.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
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

@RuntimePermissions
public class PaySlipActivity extends AppCompatActivity {


    Spinner spinner_month, spinner_year;
    Button button_open_pdf;

    /**
     * Maps the month names in monthList to their numbers 1 to 12; it turns the spinner's text into
     * the Month header value sent to the server.
     */
    HashMap<String, Integer> monthsMap;
    /**
     * monthList starts with the placeholder "Month" at index 0, so each real month sits at the
     * index equal to its own number.
     */
    List<String> monthList, yearList;

    /**
     * Progress dialog for the pay slip request and download; it is shown only while
     * isActivityOnFront is true.
     */
    Dialog pDialog;


    SharedPreferenceManager spManager;

    AlertDialogManager alertDialogManager;
    ConnectionDetector connectionDetector;
    /**
     * Folder that downloads are written to and that the reader task scans; it is built once, when
     * the activity object is created.
     */
    File filepay = new File(Environment.getExternalStorageDirectory() + "/RRIMS");

    /**
     * Set to the target file when a download starts and null until then, which the open button
     * checks.
     */
    File mediaFile;
    String path, pdfname;

    /**
     * Static handle the adapter's click listeners use to reach this activity; assigned in onCreate
     * and onStart.
     */
    public static PaySlipActivity instance;

    /**
     * Dialog owned by DeleteTask while a delete runs.
     */
    ProgressDialog progressDialog;

    /**
     * Replaced by a new adapter each time the reader task finishes, which drops any earlier
     * selection.
     */
    public PaySlipAdapter pdfAdapter;
    RecyclerView recycler_view_pay_slip_pdf;

    /**
     * PDFReader holds the latest folder scan so that onStop can cancel it.
     */
    AsyncTask PDFReader,downloadPaySlipTask;

    LinearLayoutManager layoutManagerPDF;


    /**
     * Tag put on the Volley request so that onDestroy can cancel it by the same tag.
     */
    String tag_string_req = "PaySlipActivity";

    Button button_download_pay_slip;

    /**
     * True from onCreate or onStart until onPause, onStop or onDestroy; only onCreate and onStart
     * set it true again.
     */
    boolean isActivityOnFront = false;

    /**
     * Non-null while the row-selection action mode is open; adapter clicks check it to choose
     * between selecting a row and opening the file.
     */
    public  ActionMode mActionMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_slip);

        // Any exception during setup ends in the outer catch and is shown as a toast with its
        // message.
        try {

            getControls();

            instance=this;

            isActivityOnFront = true;
            alertDialogManager = new AlertDialogManager(this);
            connectionDetector = new ConnectionDetector(this);
            spManager = new SharedPreferenceManager(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Pay Slip");
            }

            monthList = new ArrayList<String>();

            monthList.add("Month");
            monthList.add("January");
            monthList.add("February");
            monthList.add("March");
            monthList.add("April");
            monthList.add("May");
            monthList.add("June");
            monthList.add("July");
            monthList.add("August");
            monthList.add("September");
            monthList.add("October");
            monthList.add("November");
            monthList.add("December");


            yearList = new ArrayList<String>();


            // The year list covers the current year and the two before it: with current year Y the
            // entries are Y-2, Y-1, Y, in ascending order.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            Calendar BeforeTwoyer = Calendar.getInstance();
            BeforeTwoyer.add(Calendar.YEAR, -2);
            int twoyear = BeforeTwoyer.get(Calendar.YEAR);

            for (int i = twoyear; i <= thisYear; i++) {
                yearList.add(Integer.toString(i));
            }


            monthsMap = new HashMap<String, Integer>();

            monthsMap.put("January", 1);
            monthsMap.put("February", 2);
            monthsMap.put("March", 3);
            monthsMap.put("April", 4);
            monthsMap.put("May", 5);
            monthsMap.put("June", 6);
            monthsMap.put("July", 7);
            monthsMap.put("August", 8);
            monthsMap.put("September", 9);
            monthsMap.put("October", 10);
            monthsMap.put("November", 11);
            monthsMap.put("December", 12);


            ArrayAdapter<String> monthadapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, monthList);
            monthadapter
                    .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

            spinner_month.setAdapter(monthadapter);


            ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, yearList);
            yearAdapter
                    .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

            spinner_year.setAdapter(yearAdapter);


            // getCurrentMonth returns 1 to 12, which is already the right index because of the
            // placeholder at 0. In March Calendar.MONTH is 2, so the index is 3, which is "March".
            spinner_month.setSelection(getCurrentMonth());

            // Selects the current year by looking up its string, which is always the last entry of
            // yearList.
            spinner_year.setSelection(yearAdapter.getPosition(String
                    .valueOf(getCurrentYear())));


            // Runs the download only when online and when both spinners hold real values; the
            // dispatcher then asks for storage permission if it is not yet granted.
            button_download_pay_slip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!connectionDetector.isConnectingToInternet()) {
                        alertDialogManager.showDialog(
                                getResources().getString(
                                        R.string.internet_connection_error_title),
                                getResources()
                                        .getString(R.string.internet_connection_error),
                                false, null, null);
                    } else if (validate()) {
                        // The selected month name is mapped to its number and sent as text, so
                        // "March" becomes "3". validate has already ruled out the placeholder, so
                        // the map lookup finds a value.
                        PaySlipActivityPermissionsDispatcher.
                                downloadPaySlipWithPermissionCheck(PaySlipActivity.this,
                                        String.valueOf(monthsMap.get(spinner_month.getSelectedItem().
                                                toString())),
                                        spinner_year.getSelectedItem().toString());
                    }
                }
            });


            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mediaFile points at the last file whose download was started; this handler
                    // does not check that the file exists.
                    if (mediaFile == null) {
                        Application.showToast("Please download the pay slip first.");
                        return;
                    }
                    Intent pdfViewer = new Intent(Intent.ACTION_VIEW);
                    // Hands the PDF to a viewer app through ACTION_VIEW; if no activity can be
                    // started, the exception is only printed.
                    pdfViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = Uri.fromFile(mediaFile);
                    pdfViewer.setDataAndType(uri, "application/pdf");

                    try {
                        startActivity(pdfViewer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Scans the folder at startup so saved pay slips appear at once; onStart runs the same
            // scan, so a first launch scans twice.
            try {
                PaySlipActivityPermissionsDispatcher
                        .PDFReaderPaySlipWithPermissionCheck(this, this);
            } catch (Exception ex) {
                Application.showToast("Can't have permission to read storage.");
            }



        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }


    }

    /**
     * Binds the view fields; it must run after setContentView and before any code that touches
     * these views.
     */
    private void getControls() {


        spinner_month = (Spinner) findViewById(R.id.spinner_month);
        spinner_year = (Spinner) findViewById(R.id.spinner_year);

        button_open_pdf = (Button) findViewById(R.id.button_open_pdf);

        button_download_pay_slip = (Button) findViewById(R.id.button_download_pay_slip);

        recycler_view_pay_slip_pdf= (RecyclerView) findViewById(R.id.recycler_view_pay_slip_pdf);

    }

    /**
     * Rescans the folder whenever the activity becomes visible again, which picks up files changed
     * while it was away.
     */
    @Override
    protected void onStart() {
        super.onStart();
        instance=this;
        isActivityOnFront = true;
        try {
            PaySlipActivityPermissionsDispatcher
                    .PDFReaderPaySlipWithPermissionCheck(this, this);
        } catch (Exception ex) {
            Application.showToast("Can't have permission to read storage.");
        }
    }

    /**
     * Returns true only when neither spinner shows its placeholder text; otherwise it toasts which
     * selection is missing.
     */
    boolean validate() {
        boolean status = false;

        if (spinner_month.getSelectedItem().toString()
                .equalsIgnoreCase("Month")) {
            Application.showToast("Please select month.");
        } else if (spinner_year.getSelectedItem().toString()
                .equalsIgnoreCase("Year")) {
            Application.showToast("Please select year.");
        } else {
            status = true;
        }

        return status;
    }


    /**
     * Gets the dialog from ProgressDialogManager and shows it only while the activity is in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Dismisses the dialog only if it exists and is showing, so repeated calls have no effect.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    /**
     * Runs after storage permission is granted: it asks for confirmation and starts DeleteTask on
     * yes. The instance check skips the dialog when no activity has been registered.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void deletePdfWithPermission(final ArrayList<PDFInfo> pdfLists) {

        if (instance != null) {
            alertDialogManager
                    .showDialog("Delete file(s)",
                            "Do you really want to delete the file(s)?",
                            true, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                    deletePDFS(pdfLists, PaySlipActivity.this);

                                }
                            }, null);
        }

    }


    /**
     * The dispatcher calls this when an explanation is due: proceed re-requests the permission,
     * and cancel sends the flow to the denied handler.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForCamera(final PermissionRequest request) {

        Application.showToast(getResources().getString(
                R.string.app_read_write_permission_rational));

        alertDialogManager.showDialog(
                getResources().getString(R.string.app_permission),
                getResources().getString(
                        R.string.app_read_write_permission_rational), true,
                new ICustomClickListener() {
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

    /**
     * Only shows a toast; the action that needed the permission is dropped.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForCamera() {

        Application.showToast(getResources().getString(
                R.string.app_read_write_permission_denied));

    }

    /**
     * Once the user has chosen never to be asked again, this dialog offers to open this app's
     * system settings page so the permission can be granted there.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForCamera() {

        alertDialogManager.showDialog(
                getResources().getString(R.string.app_permission),
                getResources().getString(
                        R.string.app_read_write_permission_never_ask_again),
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {

                        Intent intent = new Intent();

                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(),
                                null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PaySlipActivityPermissionsDispatcher.onRequestPermissionsResult(this,
                requestCode, grantResults);
    }

    /**
     * Calendar.MONTH is 0-based, so 1 is added to get 1 to 12.
     */
    public int getCurrentMonth() {

        Calendar cal = Calendar.getInstance();


        return cal.get(Calendar.MONTH) + 1;
    }

    public int getCurrentYear() {

        Calendar cal = Calendar.getInstance();

        return cal.get(Calendar.YEAR);
    }


    /**
     * Used in pay slip file names: the pattern has only digits and underscores, and it changes
     * once per second.
     */
    public String getCurrentDate() {

        Calendar cal = Calendar.getInstance();


        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd_MM_yyyy_HH_mm_ss");

        return dateFormat.format(cal.getTime());
    }


    /**
     * Scans filepay in a background task; the result replaces the list's adapter.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void PDFReaderPaySlip(Context context) {

        String pathname[] = {filepay.getAbsolutePath()};

        PDFReader = new PDFReaderPaySlipTask(context).execute(pathname);
    }

    /**
     * Finishing the action mode clears the selection. Cancelling the scan means AsyncTask calls
     * onCancelled instead of onPostExecute, so no adapter is installed on a stopped activity.
     */
    @Override
    public void onStop() {
        super.onStop();

        isActivityOnFront = false;
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (PDFReader != null && !PDFReader.isCancelled()) {
            PDFReader.cancel(true);

        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Toggles the row at position, opens the action mode on the first selection and closes it when
     * the last one is cleared, then shows the count as the title; two selected rows give "2
     * selected". pdfLists is the adapter's own list, so the delete action removes rows from the
     * shown data.
     */
    public void onListItemSelect(final int position, final ArrayList<PDFInfo> pdfLists) {

        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Older platforms go through MenuItemCompat; newer ones show the delete item
                    // always.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItem.SHOW_AS_ACTION_NEVER);
                    else
                        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            PaySlipActivityPermissionsDispatcher.
                                    deletePdfWithPermissionWithPermissionCheck(PaySlipActivity.this, pdfLists);
                            break;
                        default:
                            break;
                    }

                    // The mode is not closed here; DeleteTask finishes it after a delete that
                    // produced a message.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Ending the mode clears all highlights and nulls mActionMode, so the next
                    // long press starts a new mode.
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }

                }
            });
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set the number of selected items on actionBar
            mActionMode.setTitle(String.valueOf(pdfAdapter.getSelectedCount()) + " selected");
    }

    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Deletes the files behind the selected positions and removes their rows from list. It walks
     * the selection from the highest index down so that removals do not shift indices still to
     * come: with {1, 3} selected, row 3 goes first, then row 1. Returns the message for the last
     * file handled, or null when none of the selected paths was an existing file. A row is removed
     * even when its file is missing or could not be deleted.
     */
    public String deleteRows(ArrayList<PDFInfo> list) {
        File file = null;
        String msg = null;

        SparseBooleanArray selected = pdfAdapter.getSelectedIds();//Get selected ids on click

        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {//Get boolean value and check if it is selected
                file = new File(list.get(selected.keyAt(i)).PdfAbsolutePath);   //Get PDFInfo at position selected
                if (file.exists() && file.isFile()) {
                    if (file.delete())
                        msg = "Deleted successfully.";
                    else
                        msg = "Unable to delete the file.";
                }
                list.remove(selected.keyAt(i));//Remove selected PDFInfo  from list
            }
        }
        return msg;
    }


    /**
     * Lists the given folder on a worker thread, keeps files whose name starts with Pay_Slip_ plus
     * this candidate's ID, and installs them in a new adapter on the UI thread.
     */
    class PDFReaderPaySlipTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {

        Context context;

        public PDFReaderPaySlipTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) {

            }
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(String... params) {
            ArrayList<PDFInfo> pdfList = new ArrayList<>();
            File file = new File(params[0]);
            // listFiles returns null when the path is missing or is not a folder, which leaves the
            // list empty.
            File[] files = file.listFiles();
            // Collect this candidate's pay slip files from the folder
            if (files != null) {
                pdfList.clear();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isFile()) {
                        PDFInfo pdf = new PDFInfo();
                        pdf.PdfSimpleName = f.getName();
                        pdf.PdfAbsolutePath = f.getAbsolutePath();
                        pdf.PdfSize = f.length();
                        pdf.PdfAbsoluteFile = f.getAbsoluteFile();
                        // The file's last-modified time is what the row shows as its creation
                        // date.
                        pdf.PdfCreationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(f.lastModified()));
                        // Keeps only files that follow the naming used in downloadPaySlip and
                        // belong to the current candidate.
                        if (pdf.PdfSimpleName.startsWith("Pay_Slip_"+spManager.getCandidateID())) {
                            pdfList.add(pdf);
                        }
                    }
                }
            }
            return pdfList;
        }


        @Override
        protected void onPostExecute(ArrayList<PDFInfo> pdfInfos) {
            super.onPostExecute(pdfInfos);
            // Every scan builds a new adapter and layout manager, and the adapter reverses
            // pdfInfos in place.
            pdfAdapter = new PaySlipAdapter(context, pdfInfos);
            recycler_view_pay_slip_pdf.setAdapter(pdfAdapter);

            layoutManagerPDF = new LinearLayoutManager(context);

            recycler_view_pay_slip_pdf.setLayoutManager(layoutManagerPDF);

            pdfAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Runs the delete through DeleteTask so that a progress dialog is shown around it.
     */
    public void deletePDFS(ArrayList<PDFInfo> list, Context context) {

        new DeleteTask(context).execute(list);
    }

    /**
     * Shows a non-cancelable dialog, then does the actual delete on the UI thread in
     * onPostExecute.
     */
    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, ArrayList<PDFInfo>> {
        Context context;

        public DeleteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Deleting, Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(ArrayList<PDFInfo>... params) {
            // The rows go on the UI thread, in onPostExecute, where the adapter reads the list
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> list) {
            super.onPostExecute(list);
            progressDialog.dismiss();
            String s = deleteRows(list);
            // A null message from deleteRows skips the toast, the list refresh and closing the
            // action mode.
            if (s != null) {
                Application.showToast(s);
                pdfAdapter.notifyDataSetChanged();
                mActionMode.finish();
            }
        }
    }


    /**
     * Adapter for saved pay slip PDFs. It owns the selection state as a map from row position to
     * true, with unselected positions absent.
     */
    class PaySlipAdapter extends
            RecyclerView.Adapter<PaySlipAdapter.ViewHolder> {

        Context context;
        ProgressDialog progressDialog;
        AlertDialogManager alertDialogManager;
        private SparseBooleanArray mSelectedItemsIds;

        ArrayList<PDFInfo> pdfList;

        public PaySlipAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place, so this same reversed list object is what later
            // deletes index into.
            Collections.reverse(pdfList);
            mSelectedItemsIds = new SparseBooleanArray();
            alertDialogManager = new AlertDialogManager(context);

        }


        class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView image_pay_slip_pdf;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date,
                    text_pay_slip_pdf_size;

            /**
             * Expects the row root to be a CardView, as inflated in onCreateViewHolder.
             */
            public ViewHolder(CardView itemView) {
                super(itemView);

                cardView = itemView;

                image_pay_slip_pdf = (ImageView) itemView
                        .findViewById(R.id.image_pay_slip_pdf);

                text_pay_slip_pdf_name = (TextView) itemView
                        .findViewById(R.id.text_pay_slip_pdf_name);

                text_pay_slip_pdf_creation_date = (TextView) itemView
                        .findViewById(R.id.text_pay_slip_pdf_creation_date);

                text_pay_slip_pdf_size = (TextView) itemView
                        .findViewById(R.id.text_pay_slip_pdf_size);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // The root of the inflated layout must be a CardView, or this cast fails.
            CardView cardView = (CardView) LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.commoncardpayslip_offer_appo, parent, false);

            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final CardView cv = holder.cardView;

            final PDFInfo info = pdfList.get(position);

            holder.text_pay_slip_pdf_name.setText("Name: " + info.PdfSimpleName);

            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + info.PdfCreationDate);

            // Size is bytes divided by 1000, so 2500 bytes shows "2.5 KB".
            holder.text_pay_slip_pdf_size.setText("Size: " + String.valueOf(info.PdfSize / 1000f) + " KB");


            // In selection mode a tap toggles the row; otherwise it opens the file. The position
            // is read from the holder at click time, not the one captured at bind.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instance != null && instance.mActionMode != null)
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    else
                        PDFClass.viewPDFUsingIntent(context, info.PdfAbsoluteFile);
                }
            });

            // A long press always toggles selection, which opens the action mode on the first
            // pick. Returning true consumes the event, so no click follows.
            cv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (instance != null)
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    return true;
                }
            });
            // Sets the highlight colour on selected rows and a transparent background on the rest,
            // since recycled views keep their old background.
            cv.setBackgroundColor(mSelectedItemsIds
                    .get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);

        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        /**
         * Flips one row; SparseBooleanArray.get returns false for keys that are absent.
         */
        public void toggleSelection(int position) {
            selectView(position, !mSelectedItemsIds.get(position));
        }

        /**
         * Replaces the map instead of clearing it, then redraws all rows.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();

        }

        /**
         * Unselected rows are deleted from the map, so its size equals the selected count.
         */
        public void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }


    }


    /**
     * Asks the server for a pay slip's download link and saves the file. All inputs travel as
     * request headers on a GET: EmpID, Type, Token, Month and Year.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void downloadPaySlip(final String month, final String year) {

        showDialog();

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                ApplicationURLs.GET_DOWNLOAD_URLS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissDialog();
                        try {

                            // The body must be a JSON array, and only its first object is read. A
                            // body that fails to parse ends in the empty catch, with no message
                            // shown.
                            if (response != null) {
                                JSONArray jsonArray = new JSONArray(response);

                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.
                                            getJSONObject(0);

                                    // An Error key takes precedence: its text is shown and nothing
                                    // is downloaded.
                                    if (jsonObject.has("Error")) {

                                        alertDialogManager.showDialog(
                                                getResources().getString(
                                                        R.string.
                                                                forget_password_otp_status),
                                                jsonObject.getString("Error"),
                                                false, null, null);

                                    } else {

                                        // An empty Res means the link is ready; any other Res text
                                        // is shown as a toast instead.
                                        if (jsonObject.getString("Res")
                                                .equalsIgnoreCase("")) {

                                            // mkdir creates only the last folder level.
                                            if (!filepay.exists()) {
                                                filepay.mkdir();
                                            }

                                            // The name is Pay_Slip_, the candidate ID, an
                                            // underscore and the per-second timestamp, so each
                                            // download gets its own file and the reader's prefix
                                            // filter finds it.
                                            pdfname =
                                                    "Pay_Slip_" + spManager.getCandidateID() +
                                                            "_" + getCurrentDate() +
                                                            ".pdf";

                                            mediaFile = new File(filepay, pdfname);
                                            path = mediaFile.getAbsolutePath();
                                            showDialog();
                                            // Ion writes the file from DownloadURL asynchronously,
                                            // and its progress callback may dismiss the dialog
                                            // while bytes arrive.
                                            Ion.with(PaySlipActivity.this)
                                                    .load(jsonObject.getString("DownloadURL"))
                                                    .progress(new ProgressCallback() {
                                                        @Override
                                                        public void onProgress(long downloaded, long total) {
                                                            if (progressDialog != null) {
                                                                dismissDialog();
                                                            }
                                                        }
                                                    })


                                                    .write(new File(path))
                                                    .setCallback(new FutureCallback<File>() {
                                                        @Override
                                                        public void onCompleted(Exception e,
                                                                                File file) {
                                                            // On failure the error is toasted and the list is
                                                            // not rescanned.
                                                            if (e != null) {
                                                                Application.showToast("Exception: " + e.getMessage());
                                                                return;
                                                            }
                                                            Application.showToast("Download complete");
                                                            try {
                                                                // A finished download triggers a rescan so that the
                                                                // new file appears in the list.
                                                                PaySlipActivityPermissionsDispatcher
                                                                        .PDFReaderPaySlipWithPermissionCheck
                                                                                (PaySlipActivity.this, PaySlipActivity.this);
                                                            } catch (Exception ex) {
                                                                Application.showToast("Can't have permission to read storage.");
                                                            }
                                                        }
                                                    });


                                            // This runs right after the download is queued, so the
                                            // dialog shown before it closes without waiting for
                                            // the file.
                                            dismissDialog();

                                        } else {

                                            Toast.makeText(PaySlipActivity.this,
                                                    jsonObject.getString("Res"),
                                                    Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                }
                            }
                        }catch (JSONException ex){

                        }

                    }

                }, new Response.ErrorListener() {
            // Any network or HTTP failure shows the generic connection dialog.
            @Override
            public void onErrorResponse(VolleyError error) {


                dismissDialog();
                alertDialogManager.showDialog(
                        getResources().getString(
                                R.string.internet_connection_error_title),
                        getResources()
                                .getString(R.string.internet_connection_error),
                        false, null, null);

            }
        }
        ) {

            // Volley calls this when it sends the request; month and year are the arguments
            // captured by downloadPaySlip.
            @Override
            public Map<String, String> getHeaders() throws
                    AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("EmpID", spManager
                        .getCandidateID());
                params.put("Type", "PaySlip");
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("Month", month);
                params.put("Year", year);

                return params;
            }
        };
        // Queued under the activity tag so that onDestroy can cancel it.
        Application.getInstance().addToRequestQueue(stringRequest,tag_string_req);

    }


    @Override
    protected void onPause() {
        super.onPause();


        // Clearing the flag keeps showDialog from opening a dialog while the activity is in the
        // background.
        isActivityOnFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActivityOnFront = false;
        // Cancels any pay slip request still queued under this activity's tag.
        Application.getInstance().cancelPendingRequests(tag_string_req);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow just closes the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity without calling the superclass handler.
        finish();
    }

}

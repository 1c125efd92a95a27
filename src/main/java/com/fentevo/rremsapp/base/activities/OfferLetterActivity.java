/*
 * Downloads an offer-letter PDF for the stored candidate ID and manages the copies kept on the
 * device. The download button checks connectivity and storage write permission, then sends a GET
 * whose headers carry the candidate ID, the type and a token. Ion then saves the returned URL's
 * file, with a timestamped name, in the RRIMS folder on external storage. At startup and after
 * each finished download, a background task lists that folder's matching PDFs into a RecyclerView.
 * A long press starts a contextual action mode, in which taps toggle selection and the delete
 * action removes the chosen files and rows, using the static instance, the shared action mode and
 * the adapter's selection array.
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

/**
 * PermissionsDispatcher builds a companion dispatcher from the annotations below. Each call
 * through it to a NeedsPermission method runs that method only once WRITE_EXTERNAL_STORAGE is
 * granted; otherwise it asks for the permission and routes the outcome to the rationale, denied or
 * never-ask method.
 */
@RuntimePermissions
public class OfferLetterActivity extends AppCompatActivity {
    LinearLayoutManager layoutManagerPDF;
    /**
     * Set in onStart so the adapter's click listeners can reach the live activity for selection
     * handling; a null check guards every use.
     */
    public static OfferLetterActivity instance;
    /**
     * Non-null only while the contextual selection mode is open; the adapter reads it to decide
     * whether a tap toggles selection or opens the PDF.
     */
    public ActionMode mActionMode;
    Button download_offer_letter, button_open_pdf;
    SharedPreferenceManager sharedManager;
    /**
     * Tag given to every Volley request queued here, so onDestroy can cancel whatever is still
     * pending by this tag.
     */
    String tag_string_req = OfferLetterActivity.class.getSimpleName();
    Dialog progressDialog;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    String JSONResponse = "";
    /**
     * Shared folder for both saving downloads and listing them, so the reader task and the
     * download must agree on this one path.
     */
    File filepay = new File(Environment.getExternalStorageDirectory() + "/RRIMS");
    /**
     * Assigned as soon as a download starts, before the bytes are written, and read by the open
     * button; it stays null until the first download in this activity instance.
     */
    File mediaFile;
    RecyclerView recycler_view_offer_letter;
    String path, pdfname;
    PdfAdapter pdfAdapter;
    /**
     * Kept so onStop can cancel the folder scan if it is still running when the screen leaves
     * view.
     */
    AsyncTask PDFReader;
    /**
     * True from onStart until onPause or onStop; only showDialog reads it.
     */
    boolean isActivityOnFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_letter);

        try {
            // Get Controls from layout file
            getControls();
            // The dialog must exist before any click can trigger showDialog or dismissDialog, so
            // it is built right after the views are found.
            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Offer Letter");
            }
            sharedManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);

            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a download started in this activity instance sets mediaFile, so files
                    // listed from earlier sessions are opened through the list instead.
                    if (mediaFile == null) {
                        Application.showToast("Please download the offer letter first.");
                        return;
                    }
                    Intent pdf_intent = new Intent(Intent.ACTION_VIEW);
                    pdf_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdf_intent.setDataAndType(Uri.fromFile(mediaFile), "application/pdf");
                    // If no app can handle the PDF view intent, or the start fails in any other
                    // way, the exception is printed and nothing else happens.
                    try {
                        startActivity(pdf_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            download_offer_letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (cd.isConnectingToInternet()) {
                            // Goes through the dispatcher so getDownloadURL runs only after
                            // storage write permission is in place.
                            OfferLetterActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(OfferLetterActivity.this);
                        } else {
                            alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null,
                                    null);
                        }
                    } catch (Exception e) {
                        alertDialogManager.showDialog(getResources().getString(R.string.offer_letter_title), getResources().getString(R.string.offer_letter_message), false, null, null);
                    }
                }
            });
            
            try {
                // Fills the list with letters already on the device as soon as the screen opens,
                // again behind the storage permission check.
                OfferLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(OfferLetterActivity.this, OfferLetterActivity.this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    private void getControls() {
        download_offer_letter = (Button) findViewById(R.id.download_offer_letter);
        button_open_pdf = (Button) findViewById(R.id.button_open_pdf);
        recycler_view_offer_letter = (RecyclerView) findViewById(R.id.recycler_view_offer_letter);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getDownloadURL() {

        showDialog();

        // The reply is expected to be a JSON array. The first object carries "Error" on failure;
        // otherwise an empty "Res" together with "DownloadURL" means the file can be fetched. Any
        // other "Res" text is shown to the user as a toast.
        StringRequest strReq = new StringRequest(Request.Method.GET, ApplicationURLs.GET_DOWNLOAD_URLS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so every reply path, including one that ends in a parse
                // failure with no message, leaves no spinner open.
                dismissDialog();
                if (response != null) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array falls through with no message and no download.
                        if (jsonArray.length() != 0) {

                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            if (jsonObject.has("Error")) {
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null,
                                        null);
                            } else {
                                if (jsonObject.getString("Res").equalsIgnoreCase("")) {

                                    if (!filepay.exists()) {
                                        // mkdir creates only the last folder level, which is
                                        // enough here because the parent is the external storage
                                        // root.
                                        filepay.mkdir();
                                    }
                                    // With a candidate ID of 42 the name becomes
                                    // "Offer_Letter_42_" followed by the
                                    // day_month_year_hour_minute_second stamp from getCurrentDate
                                    // and ".pdf". The reader task later filters on this same
                                    // prefix.
                                    pdfname = "Offer_Letter_" + sharedManager.getCandidateID() + "_" + getCurrentDate() + ".pdf";
                                    mediaFile = new File(filepay, pdfname);

                                    path = mediaFile.getAbsolutePath();

                                    // Ion streams the file straight to the path. The progress
                                    // callback closes the waiting dialog as soon as bytes begin to
                                    // arrive, and it may be called many times.
                                    Ion.with(OfferLetterActivity.this).load(jsonObject.getString("DownloadURL")).progress(new ProgressCallback() {
                                        @Override
                                        public void onProgress(long downloaded, long total) {
                                            progressDialog.dismiss();
                                        }
                                    }).write(new File(path)).setCallback(new FutureCallback<File>() {

                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            // A failed transfer shows the generic offer-letter
                                            // alert and skips the list refresh.
                                            if (e != null) {
                                                alertDialogManager.showDialog(getResources().getString(R.string.offer_letter_title), getResources().getString(R.string.offer_letter_message), false, null, null);
                                                return;
                                            }
                                            Application.showToast("Download complete");

                                            try {
                                                // Rescans the folder so the newly saved file appears
                                                // in the list.
                                                OfferLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(OfferLetterActivity.this, OfferLetterActivity.this);
                                            } catch (Exception ex) {
                                                Application.showToast("Can't have permission to read storage.");
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(OfferLetterActivity.this, jsonObject.getString("Res"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    } catch (JSONException e1) {
                        e1.getMessage();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Closing the progressbar dialog
                dismissDialog();
                alertDialogManager.showDialog(getResources().getString(R.string.offer_letter_title), getResources().getString(R.string.offer_letter_message), false, null, null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EmpID", sharedManager.getCandidateID());
                params.put("Type", "OfferLetter");
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    } // getDownloadURL function

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForCamera(final PermissionRequest request) {
        Application.showToast(getResources().getString((R.string.app_read_write_permission_rational)));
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

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForCamera() {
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
        // Forwarding the result lets the dispatcher run the pending NeedsPermission method or the
        // matching denied or never-ask handler.
        OfferLetterActivityPermissionsDispatcher.onRequestPermissionsResult(OfferLetterActivity.this, requestCode, grantResults);
    }

    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        // Underscores keep the stamp valid in file names, and second resolution gives each
        // download its own name unless two happen within the same second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        return dateFormat.format(cal.getTime());
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void PDFReaderOfferLetter(Context ctx) {
        // The folder path is passed as the single task argument and is read back as strings[0].
        PDFReader = new PDFReaderOfferLetterTask(ctx).execute(filepay.getAbsolutePath());
    }

    class PDFReaderOfferLetterTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {
        Context context;

        public PDFReaderOfferLetterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) {
            }
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(String... strings) {
            ArrayList<PDFInfo> pdfInfoArrayList = new ArrayList<PDFInfo>();

            File directory = new File(strings[0]);
            File[] files = directory.listFiles();

            if (files != null) {
                pdfInfoArrayList.clear();
                for (int i = 0; i < files.length; i++) {
                    File fileName = files[i];
                    if (fileName.isFile()) {
                        PDFInfo pdfInfo = new PDFInfo();
                        pdfInfo.PdfSimpleName = fileName.getName();
                        pdfInfo.PdfAbsolutePath = fileName.getAbsolutePath();
                        pdfInfo.PdfSize = fileName.length();
                        pdfInfo.PdfAbsoluteFile = fileName.getAbsoluteFile();

                        // This display format differs from the file-name stamp; it formats the
                        // last-modified time, not the time in the name.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        pdfInfo.PdfCreationDate = sdf.format(new Date(fileName.lastModified()));

                        if (pdfInfo.PdfSimpleName.startsWith("Offer_Letter_" + sharedManager.getCandidateID())) {
                            pdfInfoArrayList.add(pdfInfo);
                        }
                    }
                }
            }
            return pdfInfoArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> pdfInfoArrayList) {
            super.onPostExecute(pdfInfoArrayList);
            pdfAdapter = new PdfAdapter(context, pdfInfoArrayList);
            recycler_view_offer_letter.setAdapter(pdfAdapter);
            layoutManagerPDF = new LinearLayoutManager(context);
            recycler_view_offer_letter.setLayoutManager(layoutManagerPDF);
            pdfAdapter.notifyDataSetChanged();
        }
    } // PDFReaderOfferLetterTask class

    class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
        Context context;
        ArrayList<PDFInfo> pdfList;
        ProgressDialog progressDialog;
        AlertDialogManager alertDialogManager;

        private SparseBooleanArray mSelectedItemsIds;

        /**
         * Collections.reverse works in place, so the caller's list and pdfList are the same
         * reordered object. Selection positions, deleteRows and the click handlers all index into
         * that one reversed order.
         */
        public PdfAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            Collections.reverse(pdfList);
            mSelectedItemsIds = new SparseBooleanArray();
            alertDialogManager = new AlertDialogManager(context);
        }

        @Override
        public PdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.commoncardpayslip_offer_appo, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CardView cv = holder.cardView;

            final PDFInfo pdfInfo = pdfList.get(position);
            TextView textPDFName = holder.text_pay_slip_pdf_name;
            textPDFName.setText("Name: " + pdfInfo.PdfSimpleName);
            TextView textPDFCrDt = holder.text_pay_slip_pdf_creation_date;
            textPDFCrDt.setText("Creation Date: " + pdfInfo.PdfCreationDate);
            TextView textPDFSize = holder.text_pay_slip_pdf_size;
            // Divides by 1000, not 1024; for example, 153600 bytes shows as "Size: 153.6 KB".
            textPDFSize.setText("Size: " + String.valueOf((float) pdfInfo.PdfSize / 1000) + " KB");

            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While an action mode is open, a tap changes the selection instead of opening
                    // the file.
                    if (instance != null && instance.mActionMode != null) {
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    } else {
                        PDFClass.viewPDFUsingIntent(context, pdfInfo.PdfAbsoluteFile);
                    }
                }
            });

            cv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (instance != null) {
                        // A long press always goes through selection, so it is what opens the
                        // action mode from the normal list.
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                    return true;
                }
            });

            // A selected row gets the highlight colour, and any other row is made transparent so
            // recycled views do not keep an old highlight.
            cv.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView image_pay_slip_pdf;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date, text_pay_slip_pdf_size;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;
                image_pay_slip_pdf = (ImageView) itemView.findViewById(R.id.image_pay_slip_pdf);
                text_pay_slip_pdf_name = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = (TextView) itemView.findViewById(R.id.text_pay_slip_pdf_size);
            }
        }

        public void toggleSelection(int position) {
            // SparseBooleanArray.get returns false for positions never stored, so an unselected
            // row flips to selected.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        // Remove selection after unchecked
        public void removeSelection() {
            // Swapping in a new array clears every selection at once; the full refresh then
            // repaints the highlights.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Put or delete selected position into SparseBooleanArray
        public void selectView(int position, boolean value) {
            // Unselected positions are deleted rather than stored as false, so size() equals the
            // number of selected rows.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        // Get total selected count
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        // Return all selected ids
        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }
    } // PdfAdapter class

    /**
     * Called from both tap and long press. The first selection opens the action mode, and removing
     * the last one finishes it. While a mode remains open its title shows the count, for example
     * "2 selected".
     */
    public void onListItemSelect(int position, ArrayList<PDFInfo> pdfList) {
        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Below API 11 the delete item is pushed into the overflow through the compat
                    // helper; from API 11 on it is always shown as an action.
                    if (Build.VERSION.SDK_INT < 11) {
                        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    } else {
                        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.action_delete)
                        OfferLetterActivityPermissionsDispatcher.deleteOfferPdfWithPermissionWithPermissionCheck(OfferLetterActivity.this, pdfList);
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Ending the mode, whether by the user, by onStop or after a delete, clears
                    // the highlights and nulls mActionMode so the next long press can start a new
                    // mode.
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }
                }
            });
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(pdfAdapter.getSelectedCount()) + " selected");
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void deleteOfferPdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        // The user must confirm first; declining does nothing and leaves the selection in place.
        if (instance != null) {
            alertDialogManager.showDialog("Delete file(s)", "Do you really want to delete the file(s)?", true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    // DeleteTask shows its progress dialog, then removes the selected rows and files
                    deleteOfferPDFS(pdfLists, OfferLetterActivity.this);
                }
            }, null);
        }
    }

    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    /**
     * Walks the selected positions from the highest down, because SparseBooleanArray keeps keys in
     * ascending order. With positions 1 and 3 selected, row 3 is removed first, so row 1 keeps its
     * index. Removing 1 first would shift the old row 3 to index 2. The returned message comes
     * from the last existing file handled, and it stays null if none of the selected files existed
     * on disk.
     */
    public String deleteRows(ArrayList<PDFInfo> pdfLists) {
        String result = null;
        SparseBooleanArray selected = pdfAdapter.getSelectedIds();

        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                PDFInfo selectedItem = pdfLists.get(selected.keyAt(i));
                File file = new File(selectedItem.PdfAbsolutePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        if ((file.delete())) {
                            result = "Deleted successfully.";
                        } else {
                            result = "Unable to delete the file.";
                        }
                    }
                }
                // Removed by int index, so the row leaves the list even when its file was already
                // gone.
                pdfLists.remove(selected.keyAt(i));
            }
        }

        return result;
    }

    public void deleteOfferPDFS(ArrayList<PDFInfo> pdfLists, Context context) {
        // The list handed in is the adapter's own list, so the rows removed in deleteRows
        // disappear from the adapter directly.
        new DeleteTask(context).execute(pdfLists);
    }

    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, ArrayList<PDFInfo>> {
        Context context;

        public DeleteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(ArrayList<PDFInfo>... arrayLists) {
            // The rows go on the UI thread, in onPostExecute, where the adapter reads the list
            return arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> pdfLists) {
            super.onPostExecute(pdfLists);
            dismissDialog();
            String resultMessage = deleteRows(pdfLists);
            if (resultMessage != null) {
                Application.showToast(resultMessage);
                pdfAdapter.notifyDataSetChanged();
                mActionMode.finish();
            }
        }
    }

    /**
     * Showing is gated on the started flag so no dialog opens on an activity that is not in front;
     * dismissing is not, so a reply that comes while the screen is hidden still closes it. The
     * flag is set true only in onStart.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        // The null check also covers the case where onCreate failed before the dialog was built.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing here runs onDestroyActionMode, which resets the selection before the screen is
        // hidden.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        if (PDFReader != null && !PDFReader.isCancelled()) {
            PDFReader.cancel(true);
        }

        isActivityOnFront = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A newer instance of this activity takes over the static reference when it starts.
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
        // Drops any download-URL request still queued under this activity's tag; the Ion transfer
        // and the delete task are not touched here.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow closes this screen rather than going to a parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen directly.
        finish();
    }
}

/*
 * Shows an employee's monthly PF contributions fetched from the server. onCreate binds the views
 * and hides the tab bar, then, if a connection is found, calls getPFDetail. getPFDetail queues one
 * Volley GET tagged with tag_string_req and shows a progress dialog while it runs. The reply is a
 * JSON array with one object per month; each object becomes an ESICInfo row in esicInfos, shown
 * through the inner PfinfoAdapter, while the header texts take the PF number, UAN and financial
 * year. An empty, error or unparsable reply shows the no-record layout instead. The lifecycle
 * methods keep isActivityOnFront current so the dialog is shown only while the screen is in front,
 * and onDestroy cancels the queued request.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fentevo.rremsapp.base.models.ESICInfo;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PFInfoActivity extends AppCompatActivity {

    AlertDialogManager alertDialogManager;
    ConnectionDetector cd;
    SharedPreferenceManager spManager;
    /**
     * Rows parsed from the reply. The list is created empty in onCreate before getPFDetail runs,
     * and the adapter gets this same list object, so both read the same rows.
     */
    List<ESICInfo> esicInfos;
    PfinfoAdapter adapter;
    RecyclerView recycler_view_esic_pf;
    TextView  text_employee_esi,text_financial_year,text_employee_UAN;
    /**
     * Progress dialog from the last showDialog call. It stays null if showDialog ran while the
     * screen was not in front, which dismissDialog allows for.
     */
    Dialog pDialog;
    /**
     * Controls whether the progress dialog is shown. It is set true in onStart and false from
     * onPause on.
     */
    boolean isActivityOnFront;
    /**
     * llNoRecordFound replaces the list on an empty, error or unparsable reply. llTabBar stays
     * hidden until at least one row has been parsed.
     */
    LinearLayout llNoRecordFound,llTabBar;
    /**
     * Volley tag for this screen's request. onDestroy cancels pending work by this tag.
     */
    String tag_string_req="PFInfoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfinfo);

        // Any exception during setup is caught and shown as a toast, so the screen still opens,
        // but fields set after the failing step stay unset.
        try {
            getControls();
            // Set here as well as in onStart because onCreate runs first, and getPFDetail below
            // calls showDialog, which shows nothing while this is false.
            isActivityOnFront = true;
            llTabBar.setVisibility(View.GONE);
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("PF Info");
            }
            spManager = new SharedPreferenceManager(this);
            esicInfos = new LinkedList<>();
            // Without a connection no request is made and only the alert appears, so the list
            // stays empty and the tab bar stays hidden.
            if(cd.isConnectingToInternet()){
                getPFDetail();
            }else{
                alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),getResources().getString(R.string.internet_connection_error),false,null,null);
            }
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Finds the header texts, the two layouts and the list by id in activity_pfinfo. It must run
     * after setContentView, or every lookup returns null.
     */
    private void getControls() {
        text_financial_year     = (TextView) findViewById(R.id.text_financial_year);
        text_employee_esi       = (TextView) findViewById(R.id.text_employee_esi);
        text_employee_UAN       = (TextView) findViewById(R.id.text_employee_UAN);
        llNoRecordFound         = (LinearLayout) findViewById(R.id.llNoRecordFound);
        llTabBar                = (LinearLayout) findViewById(R.id.llTabBar);
        recycler_view_esic_pf   = (RecyclerView) findViewById(R.id.recycler_view_esic_pf);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // b is true for the Up arrow, which closes the screen; for any other item it is whatever
        // the default handling returns.
        boolean b = true;
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    /* Get PF Detail */
    public void getPFDetail() {
        // The dialog opens first and both listeners close it as their first step, so it goes away
        // whether the call succeeds or fails.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApplicationURLs.GET_ESICPF_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        try {
                            // A null reply, or any reply whose text contains Error, is not parsed
                            // and goes to the no-record layout. A reply of [] passes this check
                            // but has length 0, so it takes the no-record branch below.
                            if(response != null && !response.contains("Error")){
                                JSONArray jsonArr = new JSONArray(response);
                                if (jsonArr.length() > 0) {
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject jsonObject = jsonArr.getJSONObject(i);

                                        ESICInfo info = new ESICInfo();

                                        info.Month              = jsonObject.getString("MonthName");
                                        info.Year               = jsonObject.getString("Year");
                                        info.Wages              = jsonObject.getString("Wages");
                                        info.EmployeeContr      = jsonObject.getString("EmployeeContr");
                                        info.EmployerContr      = jsonObject.getString("EmployerContr");
                                        info.NetAmount          = jsonObject.getString("NetAmount");
                                        // The keys are spelled FinacialYearFrom and FinacialYearTo
                                        // and must match the response exactly. getString throws
                                        // JSONException for a missing key, which ends the parse
                                        // and shows the no-record view instead of the list.
                                        info.FinancialYearFrom  = jsonObject.getString("FinacialYearFrom");
                                        info.FinancialYearTo    = jsonObject.getString("FinacialYearTo");

                                        // These header texts are rewritten for every row, so after
                                        // the loop they show the PF and UAN values of the last
                                        // row.
                                        text_employee_esi.setText("PF No.: "+jsonObject.getString("EMP_ESIC_PF"));
                                        text_employee_UAN.setText("UAN No.: "+jsonObject.getString("EMP_UANNo"));
                                        esicInfos.add(info);
                                    }
                                    // After the loop at least one row has been added, so this
                                    // holds. The financial-year line uses the first row only: From
                                    // 2017 and To 2018 show as Financial Year: 2017 - 2018.
                                    if(esicInfos.size() > 0){
                                        llTabBar.setVisibility(View.VISIBLE);
                                        text_financial_year.setVisibility(View.VISIBLE);
                                        text_employee_esi.setVisibility(View.VISIBLE);
                                        text_employee_UAN.setVisibility(View.VISIBLE);
                                        ESICInfo esicInfo = esicInfos.get(0);
                                        text_financial_year.setText("Financial Year: "+esicInfo.FinancialYearFrom+" - "+esicInfo.FinancialYearTo);
                                        // The adapter and a vertical LinearLayoutManager are
                                        // attached only once rows exist, so an empty reply leaves
                                        // the RecyclerView with no adapter.
                                        adapter = new PfinfoAdapter(PFInfoActivity.this,esicInfos);
                                        recycler_view_esic_pf.setLayoutManager(new LinearLayoutManager(PFInfoActivity.this));
                                        recycler_view_esic_pf.setAdapter(adapter);
                                    }

                                } else {
                                    llTabBar.setVisibility(View.GONE);
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            }else{
                                llTabBar.setVisibility(View.GONE);
                                llNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            llTabBar.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog closes. The tab bar stays hidden
                // and the no-record layout is not shown.
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                params.put("Type", "PF");
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
     }

    // Show dialog
    public void showDialog() {
        // The dialog is built and shown only while the screen is in front. Each call builds a new
        // dialog from ProgressDialogManager and stores it in pDialog.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    //Dismiss dialog
    public void dismissDialog() {
        // The null check covers the case where showDialog never built a dialog, and isShowing
        // keeps an already closed dialog from being dismissed again.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same as the Up arrow in onOptionsItemSelected.
        finish();
    }

    /**
     * Binds each ESICInfo row to one card from esiccardcommonlist. docList is the list object
     * passed in, not a copy, so it is the activity's esicInfos.
     */
    class PfinfoAdapter extends RecyclerView.Adapter<PfinfoAdapter.ViewHolder> {

        Context context;
        List<ESICInfo> docList;

        public PfinfoAdapter(Context context,List<ESICInfo> documents) {
            this.context = context;
            this.docList = documents;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast needs the root view of esiccardcommonlist to be a CardView. Inflating with
            // attachToRoot false leaves it to the RecyclerView to add the card.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.esiccardcommonlist, parent, false);
            return new ViewHolder(cardView);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {


            // Each card shows only month, year, wages, both contributions and net amount; the
            // financial-year fields appear only in the header.
            ESICInfo  esicInfo = docList.get(position);
            holder.txt_month.setText(esicInfo.Month);
            holder.txt_year.setText(esicInfo.Year);
            holder.txt_wages.setText(esicInfo.Wages);
            holder.txt_emp_contr.setText(esicInfo.EmployeeContr);
            holder.txt_emplr_contr.setText(esicInfo.EmployerContr);
            holder.txt_net_amount.setText(esicInfo.NetAmount);

        }

        @Override
        public int getItemCount() {
            return docList.size();
        }

        /**
         * Finds the six text views once per card, so onBindViewHolder does not search the layout
         * on every bind.
         */
        class  ViewHolder extends RecyclerView.ViewHolder {

            TextView txt_month,txt_year,txt_wages,txt_emp_contr,txt_emplr_contr,txt_net_amount;

            public ViewHolder(View itemView) {
                super(itemView);

                txt_month       = (TextView)  itemView.findViewById(R.id.txt_month);
                txt_year        = (TextView)  itemView.findViewById(R.id.txt_year);
                txt_wages       = (TextView)  itemView.findViewById(R.id.txt_wages);
                txt_emp_contr   = (TextView)  itemView.findViewById(R.id.txt_emp_contr);
                txt_emplr_contr = (TextView)  itemView.findViewById(R.id.txt_emplr_contr);
                txt_net_amount  = (TextView)  itemView.findViewById(R.id.txt_net_amount);


            }


        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set again when the screen comes back to the front, so a later showDialog call can show
        // the dialog.
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
        // The fetch is queued only from onCreate and not repeated on return, so it is not
        // cancelled here: a reply arriving while the screen is away is still delivered.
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
        // Cancels any request still queued under this screen's tag, so Volley does not deliver its
        // reply to the destroyed screen.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }
}

/*
 * Fetches the employee's ESIC contribution records once, at creation, and lists them by month.
 * onCreate checks connectivity and calls getESICDetail. That method sends a GET request with the
 * token, the stored employee ID and type ESIC in its headers. The response listener turns each
 * JSON object into an ESICInfo, fills the two header lines and passes the list to the inner
 * adapter for the recycler view. An empty, error-marked or unparsable reply shows the no-record
 * view instead, and a progress dialog gated by a lifecycle flag covers the request.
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

public class ESICInfoActivity extends AppCompatActivity {

    TextView text_financial_year, text_employee_esi;
    LinearLayout llNoRecordFound, llTabBar;
    RecyclerView recycler_view_esic_pf;
    Dialog pDialog;
    EsicinfoAdapter adapter;
    /**
     * Starts empty in onCreate and is filled only by the response listener, in server order; the
     * adapter shares this same list.
     */
    List<ESICInfo> esicInfos;
    /**
     * Used both to queue the request and to cancel it in onDestroy.
     */
    String tag_string_req = "ESICActivity";

    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    /**
     * Read by showDialog; set true in onCreate and onStart, and cleared in onPause, onStop and
     * onDestroy.
     */
    boolean isActivityOnFront;
    SharedPreferenceManager spManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esicinfo);
        try {
            getControls();
            // onStart has not run yet, so the flag is set here to let showDialog display the
            // progress dialog for the request made below.
            isActivityOnFront = true;
            // The tab bar stays hidden until records arrive.
            llTabBar.setVisibility(View.GONE);

            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("ESIC Info");
            }
            spManager = new SharedPreferenceManager(this);
            esicInfos = new LinkedList<>();

            // Without a connection no request is made and only an alert is shown, so the list
            // stays empty.
            if (cd.isConnectingToInternet()) {
                getESICDetail();
            } else {
                alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                        getResources().getString(R.string.internet_connection_error), false, null, null);
            }

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls() {
        text_financial_year = (TextView) findViewById(R.id.text_financial_year);
        text_employee_esi = (TextView) findViewById(R.id.text_employee_esi);
        llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);
        llTabBar = (LinearLayout) findViewById(R.id.llTabBar);
        recycler_view_esic_pf = (RecyclerView) findViewById(R.id.recycler_view_esic_pf);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void getESICDetail() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                ApplicationURLs.GET_ESICPF_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dismissDialog();
                try {
                    // A reply containing the text Error anywhere is treated as no data and is not
                    // parsed.
                    if (response != null && !response.contains("Error")) {
                        JSONArray jsonArr = new JSONArray(response);
                        if (jsonArr.length() > 0) {
                            // Each element must have all eight fields read below plus EMP_ESIC_PF;
                            // a missing one throws JSONException, and the catch shows the
                            // no-record view without setting the adapter.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObject = jsonArr.getJSONObject(i);

                                ESICInfo esicInfo = new ESICInfo();
                                esicInfo.Month = jsonObject.getString("MonthName");
                                esicInfo.Year = jsonObject.getString("Year");
                                esicInfo.Wages = jsonObject.getString("Wages");
                                esicInfo.EmployeeContr = jsonObject.getString("EmployeeContr");
                                esicInfo.EmployerContr = jsonObject.getString("EmployerContr");
                                esicInfo.NetAmount = jsonObject.getString("NetAmount");
                                esicInfo.FinancialYearFrom = jsonObject.getString("FinacialYearFrom");
                                esicInfo.FinancialYearTo = jsonObject.getString("FinacialYearTo");
                                // Overwritten on every pass, so the ESI number shown comes from
                                // the last element.
                                text_employee_esi.setText("ESINo: " + jsonObject.getString("EMP_ESIC_PF"));

                                esicInfos.add(esicInfo);
                            }

                            // A non-empty array adds at least one entry, so this passes whenever
                            // the loop finished without an exception.
                            if (esicInfos.size() > 0) {
                                llTabBar.setVisibility(View.VISIBLE);
                                text_financial_year.setVisibility(View.VISIBLE);
                                text_employee_esi.setVisibility(View.VISIBLE);

                                // The financial-year line is taken from the first record only,
                                // formatted as From - To.
                                ESICInfo esicInfo = esicInfos.get(0);
                                text_financial_year.setText("Financial Year: " + esicInfo.FinancialYearFrom + " - " + esicInfo.FinancialYearTo);

                                // The adapter gets the same list object, so it shows exactly the
                                // entries collected above.
                                adapter = new EsicinfoAdapter(ESICInfoActivity.this, esicInfos);

                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ESICInfoActivity.this);
                                recycler_view_esic_pf.setLayoutManager(mLayoutManager);
                                recycler_view_esic_pf.setAdapter(adapter);
                            }

                        } else {
                            // An empty array shows the no-record view.
                            llTabBar.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llTabBar.setVisibility(View.GONE);
                        llNoRecordFound.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException ex) {
                    // A parse failure is shown the same way as an empty reply.
                    llTabBar.setVisibility(View.GONE);
                    llNoRecordFound.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog; the no-record view is not
                // shown, so the list area stays blank.
                dismissDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                // Type is sent as ESIC to select the kind of record this screen lists.
                params.put("Type", "ESIC");
                return params;
            }

        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Creates a new dialog on each call and keeps it in pDialog; does nothing while the screen is
     * not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and on stop; only onCreate and onStart set it true again.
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
        // Cancels requests queued under this screen's tag once it is destroyed.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Binds one ESICInfo from the given list to each card, using the list's size as the item
     * count.
     */
    class EsicinfoAdapter extends RecyclerView.Adapter<EsicinfoAdapter.ViewHolder> {
        Context context;
        List<ESICInfo> docList;

        public EsicinfoAdapter(Context context, List<ESICInfo> docList) {
            this.context = context;
            this.docList = docList;
        }

        @Override
        public EsicinfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout's root view must be a CardView, or this cast throws.
            CardView pf_cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.esiccardcommonlist, parent, false);
            return new ViewHolder(pf_cardView);
        }

        @Override
        public void onBindViewHolder(EsicinfoAdapter.ViewHolder viewHolder, int position) {
            // Month, year and the four amounts are shown exactly as the strings the server sent,
            // with no formatting.
            ESICInfo esicInfo = docList.get(position);
            viewHolder.txt_month.setText(esicInfo.Month);
            viewHolder.txt_year.setText(esicInfo.Year);
            viewHolder.txt_wages.setText(esicInfo.Wages);
            viewHolder.txt_emp_contr.setText(esicInfo.EmployeeContr);
            viewHolder.txt_emplr_contr.setText(esicInfo.EmployerContr);
            viewHolder.txt_net_amount.setText(esicInfo.NetAmount);
        }

        @Override
        public int getItemCount() {
            return docList.size();
        }

        /**
         * Looks up the six text views once per card, so binding only has to set their text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_month, txt_year, txt_wages, txt_emp_contr, txt_emplr_contr, txt_net_amount;

            public ViewHolder(View itemView) {
                super(itemView);
                txt_month = (TextView) itemView.findViewById(R.id.txt_month);
                txt_year = (TextView) itemView.findViewById(R.id.txt_year);
                txt_wages = (TextView) itemView.findViewById(R.id.txt_wages);
                txt_emp_contr = (TextView) itemView.findViewById(R.id.txt_emp_contr);
                txt_emplr_contr = (TextView) itemView.findViewById(R.id.txt_emplr_contr);
                txt_net_amount = (TextView) itemView.findViewById(R.id.txt_net_amount);
            }
        }
    }
}

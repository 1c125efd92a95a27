/*
 * Shows the entries of one leave application in a dialog with no title bar. onCreate reads the
 * application id from the arguments, and onCreateView inflates the layout and sends a GET request
 * whose headers carry the token and that id. The response listener parses a JSON array into
 * LeaveType items and gives them to a new inner adapter. If nothing is parsed, an alert shows the
 * server's Error text or the no-record message. Pausing or stopping cancels the queued request by
 * its tag, so a late response is not delivered to a hidden dialog.
 */
package com.fentevo.rremsapp.base.dialogfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.LeaveType;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationDetailReportFragment extends DialogFragment
{
    RecyclerView recycler_view_leave;
    List<LeaveType> listLeaveReport = new ArrayList<>();
    // Progress Dialog
    ProgressDialog pDialog;
    AlertDialogManager alertDialog;
    boolean isActivityOnFront;

    // Tag used to cancel the request
    String tag_string_req = "LeaveAppDetailReport";
    /**
     * Stays null if the dialog was created without an arguments bundle.
     */
    String leaveApplicationID;

    public LeaveApplicationDetailReportFragment()
    {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The opener must store the id under exactly this key, or the header is sent without a
            // usable id.
            leaveApplicationID = getArguments().getString("LeaveApplicationID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave_application_report, container, false);
        // Called here because the window feature has to be requested before the dialog's content
        // is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        recycler_view_leave = (RecyclerView) view.findViewById(R.id.recycler_view_leave);

        // Created before the request is sent because the response listener needs it for the
        // empty-result alert.
        alertDialog = new AlertDialogManager(getActivity());
        isActivityOnFront = true;

        // Every time the view is created, a new request is sent.
        getLeaveDetailReport();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);



    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getLeaveDetailReport()
    {
        StringRequest getReport = new StringRequest(Request.Method.GET, ApplicationURLs.GET_LEAVE_DETAIL_REPORT, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Clearing first makes a repeated response replace the rows instead of adding to
                // them.
                listLeaveReport.clear();
                // Default text, kept when parsing yields no rows and no Error entry.
                String message = getResources().getString(R.string.no_record);

                if (response != null)
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        // Only the first element is checked for an Error key. An empty array makes
                        // getJSONObject(0) throw JSONException, which is caught below, so the list
                        // stays empty and the no-record alert appears.
                        if (jsonArray.getJSONObject(0).has("Error"))
                        {
                            message = jsonArray.getJSONObject(0).getString("Error");
                        }
                        else
                        {
                            if (jsonArray.length() == 0)
                            {
                            }
                            else
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    LeaveType info = new LeaveType();
                                    // getString throws on a missing key and ends the loop. If the
                                    // third object lacks "Status", the first two rows are still
                                    // shown.
                                    info.LEAVE_DATE = jsonObject.getString("LeaveDate");
                                    info.LEAVE_TYPE = jsonObject.getString("LeaveType");
                                    info.LEAVE_STATUS = jsonObject.getString("Status");
                                    info.APPLIED_DATE = jsonObject.getString("AppliedDate");

                                    listLeaveReport.add(info);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                    // Each successful response sets a new vertical layout manager and adapter
                    // instead of reusing earlier ones.
                    if (listLeaveReport.size() > 0)
                    {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        recycler_view_leave.setLayoutManager(linearLayoutManager);
                        notifyDataChanged(listLeaveReport);
                    }
                    else
                    {
                        // Shows the server's Error text when one came back, otherwise the
                        // no-record string.
                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), message, false, null, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("LeaveApplicationID", leaveApplicationID);
                return headers;
            }
        };

        // The tag lets onPause and onStop cancel this request by name.
        Application.getInstance().addToRequestQueue(getReport, tag_string_req);
    }

    /**
     * Creates a new adapter each call. The adapter keeps the list reference rather than a copy, so
     * a later clear of listLeaveReport changes what it shows.
     */
    public void notifyDataChanged(List<LeaveType> listLeaveDate) {

        LeaveDetailReport_Recycler_Adapter leaveAdapter = new LeaveDetailReport_Recycler_Adapter
                (getActivity(), listLeaveDate
                );
        recycler_view_leave.setAdapter(leaveAdapter);
        leaveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityOnFront = false;
        // Cancelling here means a response that arrives while the dialog is paused is not
        // delivered, so the listener does not call getResources on a fragment that may be
        // detaching.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Binds each LeaveType to a card with four labelled lines and reads the shared list at bind
     * time.
     */
    class LeaveDetailReport_Recycler_Adapter extends RecyclerView.Adapter<LeaveDetailReport_Recycler_Adapter.ViewHolder> {

        List<LeaveType> listLeave;
        Context context;

        public LeaveDetailReport_Recycler_Adapter(Context context, List<LeaveType> docList) {
            this.context = context;
            this.listLeave = docList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The template's root must be a CardView, or this cast throws.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_detail_report_template, parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final LeaveType info = listLeave.get(position);

            // The labels are fixed English text joined to each value, not string resources.
            holder.text_view_leave_date .setText("Leave Date: " + info.LEAVE_DATE);
            holder.text_view_leave_type .setText("Leave Type: " + info.LEAVE_TYPE);
            holder.text_view_leave_status .setText("Leave Status: " + info.LEAVE_STATUS);
            holder.text_view_applied_date .setText("Applied Date: " + info.APPLIED_DATE);

        }

        @Override
        public int getItemCount() {
            return listLeave.size();
        }


        /**
         * Looks up the four text views once per card, so binding only has to set their text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView text_view_leave_date, text_view_leave_type, text_view_leave_status, text_view_applied_date;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;

                text_view_leave_date = (TextView)cardView.findViewById(R.id.text_view_leave_date);
                text_view_leave_type = (TextView)cardView.findViewById(R.id.text_view_leave_type);
                text_view_leave_status = (TextView)cardView.findViewById(R.id.text_view_leave_status);
                text_view_applied_date = (TextView)cardView.findViewById(R.id.text_view_applied_date);
            }
        }
    }

}

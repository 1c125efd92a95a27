/*
 * Fetches notifications for the signed-in user and lists them. onCreate builds one progress dialog
 * and starts the request at once. The response fills notificationList, and only when that list is
 * non-empty does the RecyclerView get a layout manager and a new NotificationAdapter. The adapter
 * reads the same list instance, and each notification is shown on a card whose background
 * alternates by row.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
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
import com.fentevo.rremsapp.base.models.Notification;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView rvNotification;
    LinearLayoutManager llm;
    SharedPreferenceManager spMan;
    public static final String TAG = NotificationActivity.class.getSimpleName();
    /**
     * The adapter shares this list by reference. It is cleared at the start of every response, so
     * results never pile up across calls.
     */
    List<Notification> notificationList = new ArrayList<>();
    NotificationAdapter nAdapter;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        try {
            rvNotification = (RecyclerView) findViewById(R.id.rvNotification);
            spMan = new SharedPreferenceManager(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Notification");
            }

            // The dialog is created once here and reused by getNotificationData, so that method
            // must not run before this line.
            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);
            getNotificationData();
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void getNotificationData() {
        progressDialog.show();
        // Any stored type other than "Employee", ignoring case, is sent as "Candidate". For
        // example, "employee" gives "Employee" and an empty string gives "Candidate". The value is
        // captured now and used later when the headers are built.
        String CANTYPE = spMan.getCandidateType().equalsIgnoreCase("Employee") ? "Employee" : "Candidate";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationURLs.GET_NOTIFICATION_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing means a failed parse still drops older entries.
                        notificationList.clear();
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    // Each element must hold "EntryDate" and a key spelled
                                    // "Notifiaction". If either is missing, a JSONException ends
                                    // the loop, leaving the items read so far in the list but
                                    // showing no adapter.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Notification info = new Notification();
                                        info.DATE = jsonObject.getString("EntryDate");
                                        info.NOTIFICATION = jsonObject.getString("Notifiaction");
                                        notificationList.add(info);
                                    }

                                }

                                // A fresh layout manager and adapter are created on every
                                // successful fetch instead of updating the existing adapter.
                                if (notificationList.size() > 0) {
                                    llm = new LinearLayoutManager(NotificationActivity.this);
                                    rvNotification.setLayoutManager(llm);
                                    nAdapter = new NotificationAdapter(NotificationActivity.this, notificationList);
                                    rvNotification.setAdapter(nAdapter);
                                    nAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(NotificationActivity.this, "No notifications for you.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                error.getMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                // The EmployeeID header carries the stored candidate code, and the Type header
                // carries the value captured above.
                params.put("EmployeeID", spMan.getCandidateCode());
                params.put("Type", CANTYPE);
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Back only finishes this screen, matching the Up arrow in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds each Notification to a card inflated from cardnotification. It holds the list it was
     * given rather than a copy.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        List<Notification> notifyList;
        Context context;

        public NotificationAdapter(Context context, List<Notification> notifyList) {
            this.context = context;
            this.notifyList = notifyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnotification, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Notification info = notifyList.get(position);
            CardView cv = holder.cardview;

            // A JSON null reaches this point as the text "null" and is shown as blank, in either
            // the date or the message.
            holder.txtDate.setText(info.DATE.equalsIgnoreCase("null") ? "" : info.DATE);
            holder.txtNotification.setText(info.NOTIFICATION.equalsIgnoreCase("null") ? "" : info.NOTIFICATION);

            // Alternate row background colours
            if (position % 2 == 0)
                cv.setBackgroundColor(Color.LTGRAY);
            else
                cv.setBackgroundColor(Color.WHITE);
        }

        @Override
        public int getItemCount() {
            return notifyList.size();
        }

        /**
         * Keeps the card and its two text views so that binding does not look them up again for
         * each row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardview;
            TextView txtDate, txtNotification;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardview = itemView;
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtNotification = (TextView) itemView.findViewById(R.id.txtNotification);
            }
        }
    }
}

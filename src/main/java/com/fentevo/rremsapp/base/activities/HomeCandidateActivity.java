/*
 * Candidate home screen: it wires a navigation drawer and a grid of cards, each of which opens
 * another screen, and fills the drawer header with the candidate's name, code and email from
 * shared preferences. The profile picture runs in both directions through Volley. Each onStart
 * fetches the picture with getProfilePic. Tapping the header image goes through
 * HomeCandidateActivityPermissionsDispatcher for READ_EXTERNAL_STORAGE, then browseImage opens the
 * picker. onActivityResult decodes, transforms and resizes the chosen image, then passes it to
 * updateProfilePic as base64. Every request carries tag_string_req, so onDestroy can cancel
 * whatever is still queued.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.BitmapFactoryClass;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.StoreImageClass;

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
public class HomeCandidateActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static handle to this activity, reassigned in both onCreate and onStart so it points at the
     * latest instance.
     */
    public static HomeCandidateActivity instance;
    Toolbar toolbar;
    SharedPreferenceManager spManager;
    /**
     * Set by the first back press and reset by a delayed task 2000 ms later; a second press inside
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    DrawerLayout drawer;
    /**
     * True from onStart until onPause or onStop; onDestroy also clears it.
     */
    boolean isActivityOnFront = false;
    AlertDialogManager alertDialogManager;
    ImageView img_candidate_profile_pic;
    /**
     * Shared Volley tag for both profile-picture requests, so onDestroy can cancel them as one
     * group.
     */
    String tag_string_req = "HomeCandidateActivity";
    /**
     * Request code passed to startActivityForResult in browseImage and matched again in
     * onActivityResult.
     */
    private static final int RESULT_BROWSE_IMAGE=699;
    CardView btnCandidateHome,btnDocumentInfo,btnBankDetail,btnJobSearch,btnLogout,btnUploadResume,btnEmployeeReference,btnNotification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_candidate);
        // All setup sits in one try, so an exception part-way shows a toast and leaves every later
        // step undone, such as listeners that were never attached.
        try {

            instance=this;
            alertDialogManager = new AlertDialogManager(this);
            spManager=new SharedPreferenceManager(this);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Must run before the setOnClickListener calls below, which dereference the card
            // fields it assigns.
            getControls();

            if (getSupportActionBar() != null){
                getSupportActionBar().setTitle("RRIMS eCare");
                getSupportActionBar().setSubtitle("Home");
            }

            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            // Makes the toolbar toggle icon match the drawer's current open or closed state.
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            View navHeader =navigationView.getHeaderView(0);
            img_candidate_profile_pic=navHeader.findViewById(R.id.img_candidate_profile_pic);
            img_candidate_profile_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the dispatcher rather than browseImage directly, so the storage
                    // permission is checked, explained or requested before the picker opens.
                    HomeCandidateActivityPermissionsDispatcher.browseImageWithPermissionCheck(HomeCandidateActivity.this);

                }
            });
            TextView text_candidate_name = navHeader.findViewById(R.id.text_candidate_name);
            TextView text_candidate_email = navHeader.findViewById(R.id.text_candidate_email);

            // For example, a name X with code 12 is shown as "X [ 12 ]".
            text_candidate_name.setText(spManager.getCandidateName()+" [ "+spManager.getCandidateCode()+" ]");
            text_candidate_email.setText(spManager.getCandidateEmail());
            navigationView.getMenu();

            // When the launching intent carries FromBackwards=true, UpdateInfoActivity opens
            // straight away on top of this screen. The default of false keeps normal launches on
            // home.
            if(getIntent()!=null && getIntent().getBooleanExtra("FromBackwards",false))
                navigationOfActivity(UpdateInfoActivity.class);

            btnCandidateHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(UpdateInfoActivity.class);
                }
            });
            btnDocumentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(DocumentInfoActivity.class);

                }
            });
            btnBankDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(BankInfoActivity.class);

                }
            });
            btnJobSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(JobSearchActivity.class);

                }
            });
            // Logout asks for confirmation first; the null second listener gives the dialog no
            // cancel action. On confirm it clears both preference sets and opens
            // LoginTypeActivity, then finishes so Back cannot return here.
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            spManager.removeSharedPreference();
                            spManager.removeAttendanceSharedPreference();

                            Intent i = new Intent(HomeCandidateActivity.this, LoginTypeActivity.class);
                            startActivity(i);
                            finish();

                        }
                    }, null);
                }
            });
            btnEmployeeReference.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(ReferenceActivity.class);

                }
            });
            btnUploadResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(UploadResumeActivity.class);
                }
            });
            btnNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(NotificationActivity.class);
                }
            });
        } catch (Exception ex) {
            Application.showToast("Exception: "+ex.getMessage());
        }
    }
    /**
     * Three cases in order: an open drawer is closed, a second press within 2 s exits, and
     * otherwise a toast starts the 2 s window.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Application.showToast("Please click BACK again to exit");
            // The reset is posted on a Handler created on the main thread, so it runs on the UI
            // thread after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }
    /**
     * Binds the eight card buttons; onCreate calls it before any listener is set on them.
     */
    private void getControls(){
        btnCandidateHome=findViewById(R.id.btnCandidateHome);
        btnDocumentInfo=findViewById(R.id.btnDocumentInfo);
        btnBankDetail=findViewById(R.id.btnBankDetail);
        btnJobSearch=findViewById(R.id.btnJobSearch);
        btnLogout=findViewById(R.id.btnLogout);
        btnUploadResume=findViewById(R.id.btnUploadResume);
        btnEmployeeReference=findViewById(R.id.btnEmployeeReference);
        btnNotification=findViewById(R.id.btnNotification);
    }
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        // Fetching here rather than only in onCreate refreshes the header image every time the
        // screen comes back to the foreground.
        getProfilePic();
        instance=this;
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
        // Cancelling by tag stops Volley from delivering responses that would write to the views
        // of a destroyed activity.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Closes the drawer if it is open, then starts the target. This activity is not finished, so
     * Back returns to home.
     */
    public void navigationOfActivity(Class<?> nextActivity) {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        Intent intent = new Intent(this, nextActivity);

        startActivity(intent);
    }
    /**
     * Maps drawer items to the same targets as the cards. Returning true marks the item as
     * handled, and unknown ids return false.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_candidate_bank_info:
                navigationOfActivity(BankInfoActivity.class);
                break;
            case R.id.nav_candidate_basic_info:
                navigationOfActivity(UpdateInfoActivity.class);
                break;
            case R.id.nav_candidate_document_info:
                navigationOfActivity(DocumentInfoActivity.class);
                break;
            case R.id.nav_candidate_job_search:
                navigationOfActivity(JobSearchActivity.class);
                break;
            case R.id.nav_candidate_logout:
                // Same confirm-then-clear flow as the logout card: both preference sets are
                // removed before LoginTypeActivity starts and this activity finishes.
                alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        spManager.removeSharedPreference();
                        spManager.removeAttendanceSharedPreference();
                        Intent i = new Intent(HomeCandidateActivity.this, LoginTypeActivity.class);
                        startActivity(i);
                        finish();

                    }
                }, null);
                break;
            case R.id.nav_candidate_upload_resume:
                navigationOfActivity(UploadResumeActivity.class);
                break;
            case R.id.nav_employee_reference:
                navigationOfActivity(ReferenceActivity.class);
                break;
            case R.id.nav_notification:
                navigationOfActivity(NotificationActivity.class);
                break;
            default:
                return false;
        }

        return true;
    }
    /**
     * GET request whose response is expected to be a JSON array. The first element's ProfilePic
     * string is decoded from base64 into the header image. An empty array shows a toast, parse
     * failures are only printed, and network errors reach an empty listener.
     */
    public void getProfilePic() {
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET, ApplicationURLs.GET_EMPLOYEE_PROFILE_PIC,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    JSONArray jsonArr = new JSONArray(response);
                                    if (jsonArr.length() > 0 ) {
                                        img_candidate_profile_pic.setImageBitmap(BitmapFactoryClass.base64StringToBitmap(jsonArr.getJSONObject(0).getString("ProfilePic")));
                                    } else {
                                        Application.showToast("Cannot get profile pic at this time.");
                                    }
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {

                    // Candidate id, type and token travel as HTTP headers on this GET, not as
                    // query parameters.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        Map<String, String>  params = new HashMap<String, String>();

                        params.put("CandidateEmpID", spManager.getCandidateID());
                        params.put("CandidateType", spManager.getCandidateType());
                        params.put("Token", ApplicationConfiguration.GetToken());

                        return params;
                    }

                };

        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * POST that sends the image as a form field; the reply is read as an array whose first object
     * decides the toast. An "Error" key shows that text. Otherwise State true shows the
     * profile_pic_updated string and State false shows "Res". A null response shows nothing.
     */
    public void updateProfilePic(final String imageBase64){
        StringRequest stringRequest =
                new StringRequest(
                        Request.Method.POST,
                        ApplicationURLs.UPDATE_PROFILE_PIC,
                        new Response.Listener<String>() {
                            @Override public void onResponse(String response) {
                                String msg = getResources().getString(R.string.profile_pic_updated);

                                if (response != null) {
                                    try {
                                        JSONObject jObj = new JSONArray(response).getJSONObject(0);

                                        if(!jObj.has("Error")) {
                                            if (jObj.getBoolean("State")) {
                                                Application.showToast(msg);
                                            } else {
                                                Application.showToast(jObj.getString("Res"));
                                            }
                                        } else {
                                            Application.showToast(jObj.getString("Error"));
                                        }
                                    } catch (JSONException e) {
                                        e.getMessage();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                    // Volley form-encodes this map as the POST body. imageBase64 is final so this
                    // anonymous override can capture it.
                    @Override protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        // the POST parameters:
                        params.put("EMP_ID",spManager.getCandidateID() );
                        params.put("CANIDATE_TYPE",spManager.getCandidateType());
                        params.put("PROFILE_PIC",imageBase64);

                        return params;
                    }
                };

        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }
    /**
     * Reached only through the dispatcher once READ_EXTERNAL_STORAGE is held. It opens a picker
     * over external image media and returns through onActivityResult.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void browseImage()
    {
        Intent picSelect = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picSelect, RESULT_BROWSE_IMAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this activity's own picker request with non-null data is
        // handled; anything else passes through untouched.
        if (requestCode == RESULT_BROWSE_IMAGE && resultCode == RESULT_OK && data != null )
        {
            try
            {

                Uri selectedImage = data.getData();
                // Queries the DATA column for a file path to the chosen image.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // When a path exists the file is decoded directly; when it is null the image is
                // read through the content resolver stream instead.
                Bitmap profileImg = picturePath != null ? BitmapFactory.decodeFile(picturePath)
                        : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                // Redraws the full-size bitmap through a matrix. With a path, the matrix comes
                // from StoreImageClass.rotate(picturePath); without one, an identity Matrix leaves
                // the pixels as they are. The final true enables filtering.
                Bitmap rotatedBitmap = Bitmap
                        .createBitmap(profileImg, 0, 0, profileImg.getWidth(), profileImg.getHeight(),
                                picturePath != null ? StoreImageClass.rotate(picturePath) : new Matrix(), true);
                // Passes 400 to StoreImageClass.getResizedBitmap. The result is both the preview
                // and the uploaded image.
                Bitmap scaledImg = StoreImageClass.getResizedBitmap(rotatedBitmap, 400);
                img_candidate_profile_pic.setImageBitmap(scaledImg);

                // The header shows the new image before the upload finishes, so a failed POST
                // still leaves it on screen until the next getProfilePic in onStart.
                updateProfilePic(BitmapFactoryClass.ByteToBase64StringConversion(StoreImageClass.convertBitmapToByteArray(scaledImg)));

            }
            catch (Exception e)
            {
                // Any failure in the decode chain is only printed; the old image stays and nothing
                // is uploaded.
                e.printStackTrace();
            }
        }
    }
    /**
     * Rationale dialog: the positive action re-requests the permission through request.proceed(),
     * and the negative action calls request.cancel(), which ends in showDeniedForCamera.
     */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForCamera(final PermissionRequest request) {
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

    /**
     * A plain denial only shows a toast, and the user can tap the image again to be asked once
     * more.
     */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * Once "never ask again" is set, the system request dialog is no longer shown. This dialog
     * instead opens this package's app-details settings screen, where the permission can be
     * granted by hand.
     */
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showNeverAskForCamera() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }

    /**
     * Forwards grant results to the dispatcher, which either continues to browseImage or picks the
     * denial handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeCandidateActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

/*
 * Home screen for a new candidate: it wires the toolbar, the navigation drawer and a set of card
 * buttons. Each card and most drawer items open a screen through navigationOfActivity, which
 * closes the drawer and starts the chosen activity on top of this one. Both logout entries ask for
 * confirmation, then clear the stored preferences, open LoginTypeActivity and finish. Back first
 * closes an open drawer, otherwise it needs a second press within 2 seconds to exit. A static
 * instance and isActivityOnFront follow the lifecycle for use by other code.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;

public class HomeNewCandidateActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static reference to the latest instance, set again in onStart each time the activity becomes
     * visible, and cleared when that instance is destroyed.
     */
    public static HomeNewCandidateActivity instance;
    private static final int RESULT_BROWSE_IMAGE =699;
    /**
     * Set by the first back press and reset by a delayed runnable 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    DrawerLayout drawer;
    CardView btnCandidateHome,btnDocumentInfo,btnBankDetail,btnLogout,btnJobSearch;
    ImageView img_candidate_profile_pic;
    /**
     * True from onStart until the next onPause or onStop.
     */
    boolean isActivityOnFront = false;
    MenuItem action_logout;
    AlertDialogManager alertDialogManager;
    SharedPreferenceManager spManager;
    String tag_string_req = "HomeNewCandidateActivity";
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new_candidate);

        // Any exception during setup is shown as a toast, and the rest of the setup after the
        // failing step is skipped.
        try {
            instance = this;
            alertDialogManager = new AlertDialogManager(HomeNewCandidateActivity.this);
            spManager = new SharedPreferenceManager(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Must run before the setOnClickListener calls below, which dereference the card
            // fields it fills.
            getControls();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("RRIMS eCare");
                getSupportActionBar().setSubtitle("Home");
            }

            // Assigned before navigationOfActivity is first called below, because that method and
            // onBackPressed both read drawer.
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                    toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
            toggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // The extra defaults to false when absent. When true, UpdateInfoActivity opens
            // immediately on top, and this home screen stays beneath it in the back stack.
            if (getIntent() != null && getIntent().getBooleanExtra("FromBackwards", false)) {
                navigationOfActivity(UpdateInfoActivity.class);
            }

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

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirm callback is given; the null last argument means no separate
                    // action is passed for the other choice.
                    alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            // Both preference sets are cleared before the login screen starts.
                            // finish removes this screen so back from the login screen does not
                            // return here.
                            spManager.removeSharedPreference();
                            spManager.removeAttendanceSharedPreference();
                            Intent i = new Intent(HomeNewCandidateActivity.this, LoginTypeActivity.class);
                            startActivity(i);
                            finish();
                        }
                    },null);
                }
            });
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    private void getControls() {
        btnCandidateHome= (CardView) findViewById(R.id.btnCandidateHome);
        btnDocumentInfo= (CardView) findViewById(R.id.btnDocumentInfo);
        btnBankDetail= (CardView) findViewById(R.id.btnBankDetail);
        btnJobSearch= (CardView) findViewById(R.id.btnJobSearch);
        btnLogout= (CardView) findViewById(R.id.btnLogout);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press without starting the exit countdown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Application.showToast("Please click BACK again to exit");
            // The Handler is created on the UI thread here, so the reset runs there. For example,
            // presses at 0 s and 1.5 s exit. With presses at 0 s and 2.5 s, the second press only
            // repeats the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        // Reassigned on every start so the reference points at whichever instance became visible
        // most recently.
        instance = this;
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
        // Clears the reference only if it still points here. An older instance destroyed after a
        // newer one has started therefore leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Known item ids return true so the item is treated as handled, and unknown ids return
        // false.
        if (id == R.id.nav_candidate_basic_info) {
            navigationOfActivity(UpdateInfoActivity.class);
        } else if (id == R.id.nav_candidate_bank_info) {
            navigationOfActivity(BankInfoActivity.class);
        } else if (id == R.id.nav_candidate_document_info) {
            navigationOfActivity(DocumentInfoActivity.class);
        } else if (id == R.id.nav_candidate_job_search) {
            navigationOfActivity(JobSearchActivity.class);
        } else if (id == R.id.nav_candidate_logout) {
            // Same confirm-and-logout flow as the logout card.
            alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    spManager.removeSharedPreference();
                    spManager.removeAttendanceSharedPreference();
                    Intent i = new Intent(HomeNewCandidateActivity.this, LoginTypeActivity.class);
                    startActivity(i);
                    finish();
                }
            },null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The drawer is closed first so it is shut when the user comes back. The home screen is not
     * finished, so back from the opened screen returns here.
     */
    public void navigationOfActivity(Class<?> nextActivity){
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        Intent intent = new Intent(HomeNewCandidateActivity.this, nextActivity);
        startActivity(intent);
    }
}

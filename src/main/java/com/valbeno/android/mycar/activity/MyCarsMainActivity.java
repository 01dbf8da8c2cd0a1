/*
 * Runs the main drawer screen: each drawer id either maps to a fragment class that is swapped into
 * the content frame, or is passed to DefaultMenuOptionsHandler as an action. Fragments are tagged
 * by their id, so an instance the FragmentManager still holds is reused instead of rebuilt.
 * mCurrentViewId records the shown entry and drives the options menu and back handling; it is
 * saved and restored when the activity is recreated. When the remote database is active, the first
 * screen waits for any running sync to end. The ad banner is re-evaluated after every navigation.
 */
package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valbeno.android.mycar.activity.app.AbstractDrawerActivity;
import com.valbeno.android.mycar.activity.app.ApplicationCloseProbe;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;
import com.valbeno.android.mycar.activity.fragment.CarListFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsAboutFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsProFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsReleaseNotesFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsSettingsFragment;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.activity.main.CoreTabsFragment;
import com.valbeno.android.mycar.activity.main.CustomizeDataListFragment;
import com.valbeno.android.mycar.activity.reminder.RemindersListFragment;
import com.valbeno.android.mycar.activity.service.bill.RecurrentBillJobIntentService;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class MyCarsMainActivity
        extends AbstractDrawerActivity
{
    /**
     * Log tag, used when a fragment class cannot be instantiated.
     */
    private final static String TAG = "MyCarsMainActivity";

    /* View ID to display when finish to create layout */
    private int                     mCurrentViewId;
    /**
     * Banner view found in onCreate; manageAds shows or hides it, and it is paused, resumed and
     * destroyed along with the activity lifecycle.
     */
    private AdView                  mAdView;
    /**
     * Registered on mFirebaseAuth in onResume and removed in onPause, so it only receives events
     * while the activity is in the foreground.
     */
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private final ProgressDialog mProgressDialog = null;

    /**
     * Prefix for fragment tags; the view id is appended (for example "MainActivity" followed by
     * the nav_home id), so each drawer entry has its own tag and findFragmentByTag can locate an
     * existing instance.
     */
    private final static String FRAGMENT_TAG = "MainActivity";

    /**
     * Display navigator activity
     */
    private void enableDisplay()
    {
        // Goes through onNavItemSelected so that showing home also clears the back stack and
        // reapplies ads; if home is already the current id, only manageAds runs.
        onNavItemSelected(R.id.nav_home);
    }

    private int getCurrentViewId()
    {
        // Stays 0 until a fragment entry is first shown or the id is restored from saved state, so
        // no menu id matches before then.
        return mCurrentViewId;
    }

    /**
     * Return main fragment class for provided item id
     *
     * @param itemId Menu item Id
     * @return Fragment class for provided menu item or NULL if it is no Fragment base menu item
     */
    private Class getFragment(int itemId)
    {
        // A null result means the id is not a screen; onNavItemSelected then treats it as a menu
        // action.
        Class fragmentInstance = null;

        switch (itemId)
        {
            // Pathway
            case R.id.nav_home:
                fragmentInstance = CoreTabsFragment.class;
                break;
            // Parameters and administration
            case R.id.nav_customize_data:
                fragmentInstance = CustomizeDataListFragment.class;
                break;
            case R.id.nav_vehicles:
                fragmentInstance = CarListFragment.class;
                break;
            case R.id.nav_events:
                fragmentInstance = RemindersListFragment.class;
                break;
            // Tools
            case R.id.nav_settings:
                fragmentInstance = MyCarsSettingsFragment.class;
                break;
            // information
            case R.id.nav_go_pro:
                fragmentInstance = MyCarsProFragment.class;
                break;
            case R.id.nav_about:
                fragmentInstance = MyCarsAboutFragment.class;
                break;
            case R.id.nav_release_notes:
                fragmentInstance = MyCarsReleaseNotesFragment.class;
                break;
            default:
                break;
        }

        return fragmentInstance;
    }

    /**
     * Manage application ads
     */
    private void manageAds()
    {
        // The state is read again on every call, so a change made through MyCarsState (such as
        // disabling ads after a load failure) applies on the next navigation.
        MyCarsStateEnum mySavedState = MyCarsState.getState(this);

        if (MyCarsStateEnum.PRO_ADS.equals(mySavedState))
        {
            if (MyCarsStateEnum.PRO_ADS.equals(mySavedState))
            {
                // Registered globally with MobileAds before the request, so devices on this list
                // receive test ads instead of live ones.
                List<String> testDevices = new ArrayList<>();
                testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
                testDevices.add("01498B0C0D00C011");
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDevices)
                        .build();

                MobileAds.setRequestConfiguration(requestConfiguration);

                // Enable AddMob and request a new Ad
                mAdView.setVisibility(View.VISIBLE);

                // If the ad request throws, the banner is hidden, the error is logged and tracked,
                // ads are stored as disabled and the user is told with a toast.
                try
                {
                    // Request an Ad
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } catch (Exception e)
                {
                    mAdView.setVisibility(View.GONE);
                    Log.e("loadAd", "loadAd", e);
                    MyCarTracker.getInstance().trackError("loadAd", e.getMessage(), 1);

                    MyCarsState.setAds(this, false);
                    Toast.makeText(this, "Ads disabled as there is a problem. Please send an email to support@mycars-app.example", Toast.LENGTH_LONG).show();
                }
            } else
            {
                mAdView.setVisibility(View.GONE);
            }
            // There are no ADS to display
        } else
        {
            // Every state other than PRO_ADS hides the banner.
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Checks run in order: an open drawer is closed first; then a non-home screen with an
        // empty back stack returns to home instead of leaving; only otherwise does the default
        // back behaviour run.
        if (isDrawerOpen())
        {
            closeDrawer();
        } else
        // Manage Fragments back stack if user is currently in any Fragment
        if ((mCurrentViewId != R.id.nav_home) && (getSupportFragmentManager().getBackStackEntryCount() == 0))
        {
            onNavItemSelected(R.id.nav_home);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The locale is applied before any view or string is loaded, so they use the chosen
        // language.
        ApplicationCloseProbe.notifyOnResume();
        MyCarsLocale.useLocale(this);

        // Start GA tracker
        MyCarTracker tracker = MyCarTracker.getInstance();

        // The tracker is initialised only when it has not already been started, so the activity
        // being recreated does not initialise it again.
        if (!MyCarTracker.isTrackerStarted())
        {
            tracker.init(getApplicationContext());
        }

        // Display Home button in Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mAdView = findViewById(R.id.adView);
        // The tab layout starts hidden in this activity.
        findViewById(R.id.tab_layout).setVisibility(View.GONE);
        mAuthStateListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth auth)
            {
                ApplicationUtils.isTest();
            }
        };

        // With no remote database and a fresh start, home is shown at once. On recreation only ads
        // are reapplied, because the FragmentManager restores the fragments itself. With a remote
        // database, CheckSyncStatus shows home once syncing is done, whether or not there is saved
        // state.
        if (!RemoteDbHelper.getInstance().isActive())
        {
            if (savedInstanceState == null)
            {
                // Display start view
                enableDisplay();
            } else
            {
                /* Display Ads if user has chosen to do so */
                manageAds();
            }
        } else
        {
            new CheckSyncStatus(this).execute();
        }

        // Refresh recurrent bills
        RecurrentBillJobIntentService.refreshAllRecurrentBills(this);
    }

    /**
     * Waits off the UI thread until RemoteDbHelper reports no sync in progress, then shows home.
     * It is an inner class so onPostExecute can reach the activity's state and enableDisplay.
     */
    private class CheckSyncStatus extends AsyncTask<Void, Void, Void>
    {
        private final Context      ctx;
        private ProgressDialog     dialog;

        private final boolean isSyncInProgress;

        public CheckSyncStatus(Context ctx)
        {
            this.ctx = ctx;
            // The flag is read once, on the calling thread. If a sync starts after construction,
            // no dialog is shown, but doInBackground still waits for it.
            this.isSyncInProgress = RemoteDbHelper.getInstance().isSynchInProgress();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            /* Wait user has finalized SYNC */
            while (RemoteDbHelper.getInstance().isSynchInProgress())
            {
                try
                {
                    // Polls every 10 ms; an interrupt is ignored, so the loop only ends when the
                    // sync flag clears.
                    Thread.sleep(10);
                } catch (InterruptedException e) { /* Not used */ }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // The activity may have finished during a long wait; in that case the UI is not
            // touched.
            if (MyCarsMainActivity.this.isFinishing() || MyCarsMainActivity.this.isDestroyed())
            {
                return;
            }

            if (dialog != null)
            {
                dialog.dismiss();
            }

            MyCarsMainActivity.this.enableDisplay();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (isSyncInProgress)
            {
                // Shows an indeterminate dialog that cannot be cancelled (the last two arguments),
                // with no title, only when a sync was running at construction.
                dialog = ProgressDialog.show(ctx, null, ctx.getText(R.string.progress_please_wait), true, false);
            }
        }
    }

    /**
     * Create option menu dynamically for current fragment
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // The add and capture actions are added only on the home screen; other screens get only
        // what the base class puts in the menu.
        if (getCurrentViewId() == R.id.nav_home)
        {
            MenuItem item;
            SubMenu subMenu;

            // Refuel
            item = menu.add(0, R.id.add_refuel, 1, R.string.add_refuel);
            item.setIcon(MyCarsIcons.getIconAddRefuel(MyCarsIcons.IconTypeE.ACTION_BAR));
            // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so the action goes in the toolbar
            // when there is space.
            MenuItemCompat.setShowAsAction(item, 1);

            // ------------------------------------------------------
            // All add actions: service, reminders...
            // ------------------------------------------------------
            if (!PreferencesHelper.getInstance().getHolder().isToolbarHideAddActionEnabled())
            {
                // The submenu item itself has id 0, and the order values 1 to 3 place refuel, add
                // and capture. Its entries carry the action ids that onOptionsItemSelected sends
                // to DefaultMenuOptionsHandler; the whole submenu is left out when the preference
                // hides add actions.
                subMenu = menu.addSubMenu(0, 0, 2, R.string.add);

                subMenu.add(0, R.id.add_car, 1, R.string.car);
                subMenu.add(0, R.id.add_reminder, 2, R.string.reminder);
                subMenu.add(0, R.id.add_service, 3, R.string.service);
                subMenu.add(0, R.id.add_bill, 4, R.string.bill);
                subMenu.add(0, R.id.add_trip, 5, R.string.trip);
                subMenu.add(0, R.id.add_note, 6, R.string.note);
                subMenu.add(0, R.id.add_recurrent_bill, 7, R.string.recurrent_bill);

                item = subMenu.getItem();
                item.setIcon(MyCarsIcons.getIconAdd());

                MenuItemCompat.setShowAsAction(item, 1);
            }

            // ------------------------------------------------------
            // Capture sub menu
            // ------------------------------------------------------
            subMenu = menu.addSubMenu(0, 0, 3, R.string.menu_capture);

            subMenu.add(0, R.id.export_image, 1, R.string.to_sd_card);
            subMenu.add(0, R.id.export_send_image, 2, R.string.to_sd_card_and_sendto);
            subMenu.add(0, R.id.google_cloud_print, 3, R.string.google_cloud_print);
            item = subMenu.getItem();
            item.setIcon(MyCarsIcons.getIconNewPicture());
            MenuItemCompat.setShowAsAction(item, 1);
        }

        // Returning true keeps the menu displayed even when no items were added.
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Destroy ad views
        if (mAdView != null)
        {
            // The ad view is cleared and destroyed before super.onDestroy, while the view is still
            // attached.
            mAdView.removeAllViews();
            mAdView.destroy();
        }

        // Dismiss progress dialog is necessary
        if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
        {
            mProgressDialog.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onNavItemSelected(int viewId)
    {
        // Selecting the id already shown skips the fragment swap; manageAds still runs at the end.
        Class fragmentClazz;

        // Replace current fragment in navigation drawer layout
        if (mCurrentViewId != viewId)
        {
            // Hide any FAB button
            ((FloatingActionButton) findViewById(R.id.button_fab)).setVisibility(View.GONE);
            ((FloatingActionMenu)findViewById(R.id.menu_fab)).setVisibility(View.GONE);

            // Both floating action controls are hidden on every change of id, before the id is
            // resolved, so they also stay hidden when the id turns out to be a menu action.
            fragmentClazz = getFragment(viewId);

            if (fragmentClazz != null)
            {
                // The id is updated only for fragment entries, so menu actions leave the current
                // screen, and the menu built for it, unchanged.
                mCurrentViewId = viewId;

                // Clear FragmentManager back stack if home fragment is selected
                if (CoreTabsFragment.class.equals(fragmentClazz))
                {
                    FragmentManager fm = getSupportFragmentManager();
                    int backStackCount = fm.getBackStackEntryCount();

                    // The count is taken before popping and each pop runs immediately, so every
                    // entry is removed and home becomes the root.
                    for (int i = 0; i < backStackCount; i++)
                    {
                        fm.popBackStackImmediate();
                    }
                }

                // Get or create fragment instance
                // This is necessary as the system can go to background and
                // fragment is not destroyed or "monkeys" can go back and forth
                Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + viewId);

                // A fragment found under this tag is kept as it is and no transaction is made.
                if (f == null)
                {
                    try
                    {
                        // Class.newInstance needs a public no-argument constructor. If it fails,
                        // the error is logged and the content frame keeps its old fragment,
                        // although mCurrentViewId has already changed.
                        f = (Fragment) fragmentClazz.newInstance();
                        // The replace is not added to the back stack; going back from a non-home
                        // screen is handled in onBackPressed instead.
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f, FRAGMENT_TAG + viewId).commit();
                    } catch (InstantiationException | IllegalAccessException e)
                    {
                        Log.e(TAG, "Fragment new instance", e);
                    }
                }

                // Runs the commit at once, so the new fragment is attached before manageAds and
                // before the menu is rebuilt.
                getSupportFragmentManager().executePendingTransactions();
            } else
            {
                // A new handler is made for each action; it is given the ad view along with the
                // id.
                DefaultMenuOptionsHandler navImpl = new DefaultMenuOptionsHandler(this);

                navImpl.onOptionsItemSelected(viewId, mAdView);
            }
        }

        /* Display Ads if user has chosen to do so */
        manageAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The base drawer activity handles the item first; only items it does not consume go to
        // DefaultMenuOptionsHandler.
        if (super.onOptionsItemSelected(item))
        {
            return true;
        }

        DefaultMenuOptionsHandler navImpl = new DefaultMenuOptionsHandler(this);

        return navImpl.onOptionsItemSelected(item.getItemId(), mAdView);
    }

    @Override
    public void onPause()
    {
        if (mAdView != null)
        {
            mAdView.pause();
        }

        if (mAuthStateListener != null)
        {
            // mFirebaseAuth is inherited from the base activity; removing the listener here
            // matches adding it in onResume.
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the shown id, so that selecting the same entry again is a no-op and the menu
        // and back handling match the restored fragment.
        mCurrentViewId = savedInstanceState.getInt("mCurrentViewId");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdView != null)
        {
            mAdView.resume();
        }

        // Added on every resume and paired with removal in onPause, so the listener is registered
        // at most once at a time.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putInt("mCurrentViewId", mCurrentViewId);
    }

    /**
     * Registered during field initialisation, before the activity is started, as
     * registerForActivityResult requires. RESULT_OK with data sync enabled forces a resync and
     * waits on it; RESULT_CANCELED closes the activity; any other code is ignored.
     */
    ActivityResultLauncher<Intent> mGoogleSignInResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>()
                    {
                        @Override
                        public void onActivityResult(ActivityResult result)
                        {
                            if (result.getResultCode() == Activity.RESULT_OK)
                            {
                                if (PreferencesHelper.getInstance().getHolder().isDataSyncEnabled())
                                {
                                    // Synchronize data with server
                                    RemoteDbHelper.getInstance().forceResync();
                                    // Starts a new waiting task; it shows the progress dialog if
                                    // the forced resync is reported as in progress when the task
                                    // is created.
                                    new CheckSyncStatus(MyCarsMainActivity.this).execute();
                                }
                            } else if (result.getResultCode() == Activity.RESULT_CANCELED)
                            {
                                MyCarsMainActivity.this.finish();
                            }
                        }
                    });

}

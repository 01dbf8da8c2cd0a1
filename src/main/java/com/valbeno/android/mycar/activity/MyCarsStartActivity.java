package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valbeno.android.mycar.activity.app.ApplicationCloseProbe;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.NavigationController;
import com.valbeno.android.mycar.application.NavigationController.AppLaunchState;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.utils.AppUtils;

/**
 * MyCarsStartActivity: Activity that "works" as a middle launcher.
 * It will load the application configuration and it will check what activity loads
 * (wizard, main, update..)
 */
public class MyCarsStartActivity
    extends Activity
{
    // Message carrying the total progress count
    static final int MIGRATION_STARTING_MSG = 700;
    // int real progress value
    static final int MIGRATION_RUNNING_MSG = 701;

    // Progress dialog used show during migrations
    private ProgressDialog mProgressDialog = null;

    // -------------------------------------------------------------------------
    // Private classes
    // -------------------------------------------------------------------------
    /**
     * Background task running the application upgrade migrations
     */
    private class AppMigrationTask
        extends AsyncTask<String, Void, Void>
    {
        private MessageHandler msgHandler;

        /**
         * Constructor.
         */
        public AppMigrationTask()
        {
            // Built in the constructor, so the handler binds to the thread calling execute, the UI
            // thread. The progress dialog must already exist; manageAppUpgrade creates it first.
            msgHandler = new MessageHandler(getProgressDialog());
        }

        @Override
        protected Void doInBackground(String... params)
        {
            Log.i("MyCarsStartActivity", "Background thread starting");
            // Migrations run on the background thread and report progress only through msgHandler
            // messages, which reach the UI thread.
            NavigationController.manageAppUpgradeMigrations(MyCarsStartActivity.this, msgHandler);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The main activity is not started here; only the OK button of the release notes
            // dialog starts it.
            if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
            {
                mProgressDialog.dismiss();
            }

            // Display release notes
            releaseNotes();
        }

    }

    /** Handler to receive messages from backgroud thread */
    private static class MessageHandler
        extends Handler
    {
        // Configuration
        private int totalCount = 0;
        private ProgressDialog progressDialog;

        /**
         * Constructor
         *
         * @param progressDialog Progress dialog to update
         */
        public MessageHandler(ProgressDialog progressDialog)
        {
            this.progressDialog = progressDialog;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // STARTING carries the total step count as an Integer and sets the maximum. RUNNING
            // carries an increment that is added to the progress. For example, STARTING 4 followed
            // by four RUNNING 1 messages fills the bar. Other message codes are ignored.
            if (msg != null)
            {
                if (MIGRATION_STARTING_MSG == msg.what)
                {
                    totalCount = (Integer) msg.obj;
                    progressDialog.setMax(totalCount);
                } else if (MIGRATION_RUNNING_MSG == msg.what)
                {
                    int progress = (Integer) msg.obj;
                    progressDialog.incrementProgressBy(progress);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Normal instance methods
    // -------------------------------------------------------------------------

    /**
     * Migration screen
     */
    private void manageAppUpgrade()
    {
        // Initialize dialog
        mProgressDialog = new ProgressDialog(this);

        // The maximum of 100 holds only until the STARTING message replaces it with the real
        // count. The dialog is not cancelable, so migrations cannot be interrupted from the UI.
        mProgressDialog.setTitle(ApplicationUtils.getFullAppNameVersion(this));
        mProgressDialog.setMessage(getText(R.string.progress_please_wait));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Execute migrations asynchronously
        new AppMigrationTask().execute();
    }

    /**
     * Returns Progress Dialog to inform user
     *
     * @return Progress Dialog to inform user
     */
    ProgressDialog getProgressDialog()
    {
        return mProgressDialog;
    }

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling setContentView(int) to inflate the activity's UI, using
     * findViewById(int) to programmatically interact with widgets in the UI,
     * calling managedQuery(android.net.Uri, String[], String, String[],
     * String) to retrieve cursors for data being displayed, etc.
     * <p>
     * You can call finish() from within this function, in which case onDestroy()
     * will be immediately called after onCreate() without any of the rest of the
     * activity lifecycle (onStart(), onResume(), onPause(), etc) executing.
     * <p>
     * Derived classes must call through to the super class's onCreate(Bundle)
     * method. If they do not, an exception will be thrown.
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being
     *            shut down then this Bundle contains the data it most recently
     *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *            is null.</b>
     *
     * @see Activity#onStart
     * @see Activity#onSaveInstanceState
     * @see Activity#onRestoreInstanceState
     * @see android.os.PersistableBundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ApplicationCloseProbe.notifyOnResume();
        MyCarsLocale.useLocale(this);

        // Start GA tracker
        MyCarTracker tracker = MyCarTracker.getInstance();

        // Initialise the shared tracker only once per process.
        if (!MyCarTracker.isTrackerStarted())
        {
            tracker.init(getApplicationContext());
        }

        // Get application launch status
        AppLaunchState launchState = NavigationController.getAppLaunchState(this, tracker);

        // Display toast if user is coming from a restore with error
        NavigationController.checkOnlineRestoreFailure(this);

        // UPGRADE runs the migrations, then the release notes, then the main screen. INIT opens
        // the wizard. Any other state goes straight to the main screen.
        if (AppLaunchState.UPGRADE.equals(launchState))
        {
            manageAppUpgrade();
        } else if (AppLaunchState.INIT.equals(launchState))
        {
            startActivity(new Intent(this, MyCarsWizardActivity.class));
        } else
        {
            NavigationController.startMainActivity(this);
        }
    }

    /**
     * Display Release Notes screen
     */
    void releaseNotes()
    {
        // Inflate release notes view
        View view = View.inflate(this, R.layout.release_notes, null);
        AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(this);

        aboutDialogBuilder.setInverseBackgroundForced(true);
        aboutDialogBuilder.setIcon(MyCarsIcons.getIconApplication());
        aboutDialogBuilder.setTitle(ApplicationUtils.getFullAppNameVersion(this));
        aboutDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                NavigationController.startMainActivity(MyCarsStartActivity.this);
            }
        });

        // Go Pro is offered only when the market has the pro version and it is not already
        // available on the device.
        if (ApplicationUtils.isMarketWithProAvailable(this)
                && (!AppUtils.getInstance().isMyCarsProAvailable(this)))
        {
            aboutDialogBuilder.setNegativeButton(R.string.menu_go_pro, new DialogInterface.OnClickListener()
            {
                // Go Pro
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MyCarTracker.getInstance().trackEvent("License", "Link", "/goPro", 1);
                    Uri marketUri = ApplicationUtils.getMyCarsProUri();
                    Intent marketIntent = new Intent();

                    marketIntent.setAction(Intent.ACTION_VIEW);
                    marketIntent.setData(marketUri);
                    startActivity(marketIntent);
                }
            });
        }

        aboutDialogBuilder.setView(view);
        aboutDialogBuilder.show();
        MyCarTracker.getInstance().trackEvent("Admin", "Link", "/releaseNotes", 1);
    }
}

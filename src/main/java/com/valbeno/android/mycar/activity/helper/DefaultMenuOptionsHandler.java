/*
 * Routes a selected menu or navigation item id to its action: most ids open an editing or admin
 * screen through launchActivity, the reminder ids hand off to ReminderHelper, and the snapshot ids
 * capture the main view through ActivitySnapshot. Both public overloads share one switch, and the
 * MenuItem form only extracts the id. The boolean result follows the options-menu convention: true
 * when the id was handled, even if a pro check blocked the launch, and false for unknown ids so
 * the caller can fall back to other handling.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.valbeno.android.mycar.activity.BillEditActivity;
import com.valbeno.android.mycar.activity.CarDetailsActivity;
import com.valbeno.android.mycar.activity.NoteEditActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RecurrentBillEditActivity;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.ServiceItemActivity;
import com.valbeno.android.mycar.activity.TripEditActivity;
import com.valbeno.android.mycar.activity.admin.ImportExportActivity;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.TrackerEvents;

public class DefaultMenuOptionsHandler implements TrackerEvents {

    /**
     * Activity used both to start the target screens and to look up the view captured by
     * snapshots.
     */
    private Activity mActivity;

    public DefaultMenuOptionsHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts the target with an explicit intent that carries no extras.
     */
    private void launchActivity(Class<? extends Activity> intentClass) {
        Intent intent = new Intent(mActivity, intentClass);
        mActivity.startActivity(intent);
    }

    public boolean onOptionsItemSelected(int id, View button) {

        switch (id) {

            // Constant ids from MyCarsConstants and resource ids are handled side by side;
            // MENU_ADD_CAR and R.id.add_car open the same screen.
            case MyCarsConstants.MENU_ADD_CAR:
                launchActivity(CarDetailsActivity.class);
                return true;

            case MyCarsConstants.MENU_ADD_EVENT:
                ReminderHelper.addReminder(mActivity);
                return true;

            case R.id.add_reminder:

                ReminderHelper.addReminder(mActivity);
                return true;

            case R.id.add_note:

                launchActivity(NoteEditActivity.class);
                return true;

            case R.id.add_service:

                launchActivity(ServiceItemActivity.class);
                return true;

            case R.id.add_bill:
                launchActivity(BillEditActivity.class);
                return true;

            case R.id.add_recurrent_bill:

                // The screen opens only when checkProRequired returns true, but true is returned
                // either way, so the item still counts as handled.
                if (MyCarsState.checkProRequired(mActivity, button)) {
                    launchActivity(RecurrentBillEditActivity.class);
                }
                return true;

            case R.id.add_trip:

                if (MyCarsState.checkProRequired(mActivity, button)) {
                    launchActivity(TripEditActivity.class);
                }
                return true;

            case R.id.add_refuel:
                launchActivity(RefuelItemActivity.class);
                return true;

            case R.id.nav_import_export:
                launchActivity(ImportExportActivity.class);
                return true;

            case R.id.add_car:
                launchActivity(CarDetailsActivity.class);
                return true;

            // snapshot
            case R.id.export_image:
            case R.id.export_send_image:
            case R.id.google_cloud_print: {
                // Print is the only snapshot action gated by the pro check; when the check fails,
                // the event is consumed and no snapshot is taken.
                if (id == R.id.google_cloud_print && !MyCarsState.checkProRequired(mActivity, button)) {
                    return true;
                }

                // With no main_view in the activity, nothing is captured but the item is still
                // reported as handled; false comes only from processActivitySnapshot itself.
                View view = mActivity.findViewById(R.id.main_view);
                if (view != null) {
                    if (!ActivitySnapshot.processActivitySnapshot(id, mActivity, view)) {
                        return false;
                    }
                }
                return true;
            }

            default:
                return false;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item, View button) {
        return onOptionsItemSelected(item.getItemId(), button);
    }
}

/*
 * Drives the Import/Export screen against a local backup folder: XML and CSV export, full and
 * merge import, cancelling, a missing file, send-to, and the Pro check in front of Dropbox. Here
 * AsyncTasks keep their normal executor, so the run helper polls the progress text with waitFor
 * until the expected message shows. Each test starts with one refuel and a fresh screen, and
 * refuels() reads the database count that the assertions compare. DropboxTest reuses refuels() as
 * well.
 */
package com.valbeno.android.mycar.activity.admin;

import static android.os.Looper.getMainLooper;
import static com.valbeno.android.mycar.activity.admin.AutomaticBackupTest.addRefuel;
import static com.valbeno.android.mycar.activity.reminder.ReminderNotificationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.io.TestFolderProvider;
import com.valbeno.android.mycar.model.FuelTypeE;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private File folder;
    private ImportExportActivity screen;

    @Before
    public void open() throws Exception {
        folder = tmp.newFolder("mycar");
        Uri tree = TestFolderProvider.install(folder);
        PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(tree.toString(), tree.getLastPathSegment());
        addRefuel(ctx, "2024-01-01 10:00:00");
        screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
    }

    /**
     * Counts PETROL refuels of the default car, which are the only refuels the tests add.
     * Package-private and static so DropboxTest can use it too, and the database is closed even if
     * the query throws.
     */
    static int refuels() {
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openReadable();
        try {
            return RefuelDao.getRefuelCount(db, FuelTypeE.PETROL, CarDao.getDefaultCar(db).getName());
        } finally {
            db.close();
        }
    }

    private String progress() {
        TextView text = screen.findViewById(R.id.backup_restore_progress);
        // A missing view gives an empty string rather than an exception, so waitFor keeps polling.
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Clicks an action and idles. For the two imports it accepts the confirmation (export has
     * none), then waits until the progress text contains done.
     */
    private void run(int button, String done) throws Exception {
        screen.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        if (button != R.id.full_export) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> progress().contains(done));
    }

    @Test
    public void exportXmlThenFullImportRestoresTheData() throws Exception {
        // The counts in the message come from setup: the default car and the single refuel.
        run(R.id.full_export, "Data exported: 1 cars, 1 refuels");
        assertTrue(new String(Files.readAllBytes(new File(folder, "mycar_data.xml").toPath())).contains("<refuel>"));

        addRefuel(ctx, "2024-02-01 10:00:00");
        assertEquals(2, refuels());
        run(R.id.full_import, "Data imported");
        // A full import replaces the data, so the second refuel added after the export disappears
        // and the count goes from 2 to 1.
        assertEquals(1, refuels());
    }

    @Test
    public void exportCsvThenFullImportRestoresTheDataAndMergeKeepsBoth() throws Exception {
        ((Spinner) screen.findViewById(R.id.backup_file_type)).setSelection(1);
        run(R.id.full_export, "Data exported");
        assertTrue(new String(Files.readAllBytes(new File(folder, "mycar_data.csv").toPath())).contains("#entity: refuel"));

        addRefuel(ctx, "2024-02-01 10:00:00");
        run(R.id.full_import, "Data imported");
        assertEquals(1, refuels());
        // merging adds what is missing and keeps what is there, without doubles
        addRefuel(ctx, "2024-02-01 10:00:00");
        run(R.id.merge_import, "Data imported");
        // Trace: after the full import there is 1 (January), adding February gives 2, and merging
        // the January-only file keeps February without doubling January, so the count stays 2.
        assertEquals(2, refuels());
    }

    @Test
    public void noOnTheConfirmationOrNoFileChangesNothing() throws Exception {
        run(R.id.full_export, "Data exported");
        addRefuel(ctx, "2024-02-01 10:00:00");
        screen.findViewById(R.id.full_import).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining produces no completion message to wait for, so the loop gives any background
        // work about half a second (20 rounds of 25 ms) before checking that the count is still 2.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(2, refuels());

        // Without the file the import reports a failure and leaves both refuels in place.
        assertTrue(new File(folder, "mycar_data.xml").delete());
        run(R.id.full_import, "Import failed");
        assertEquals(2, refuels());
    }

    @Test
    public void sendToSharesTheExportAndDropboxNeedsPro() throws Exception {
        ((Spinner) screen.findViewById(R.id.backup_target)).setSelection(1);
        run(R.id.full_export, "Data exported");
        // The export is offered through a chooser that wraps an ACTION_SEND whose stream points at
        // the exported file.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("mycar_data.xml"));

        // Without Pro, choosing Dropbox and importing only shows a toast. The processing fragment
        // is still the same instance, which shows no Dropbox job was started.
        Fragment export = screen.getSupportFragmentManager().findFragmentById(R.id.import_export_processing);
        ((Spinner) screen.findViewById(R.id.backup_target)).setSelection(2);
        screen.findViewById(R.id.full_import).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(screen.getString(R.string.pro_mode_required), ShadowToast.getTextOfLatestToast());
        assertSame(export, screen.getSupportFragmentManager().findFragmentById(R.id.import_export_processing));

        // pro, no network: the Dropbox download reports it and the local file is imported
        TestMyCarsApplication.installProUnlock();
        // A null active network means no connection at all.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        addRefuel(ctx, "2024-02-01 10:00:00");
        screen.findViewById(R.id.full_import).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // the pictures question (no wifi), then the import
        assertEquals(screen.getString(R.string.process_pictures_without_wifi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> progress().contains("Data imported"));
        // The Dropbox step reports the missing network in a toast, yet the local file is still
        // imported, so the count drops from 2 to 1.
        assertEquals(screen.getString(R.string.drobox_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(1, refuels());
    }
}

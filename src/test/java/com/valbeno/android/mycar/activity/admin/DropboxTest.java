/*
 * Runs the Import/Export screen and the automatic backup against a local Dropbox-compatible
 * server, checking both what reaches the server and what ends up in the database. Each test starts
 * with a fresh server, a temporary folder exposed as the app's backup folder, one refuel, and
 * AsyncTasks that run inline. Because of that, idling the main looper is enough for a job to
 * finish, and the importExport helper reads the progress text straight afterwards without polling.
 * The tests cover export followed by restore, a download that fails, and a backup on app close
 * whose pictures are uploaded only once wifi appears.
 */
package com.valbeno.android.mycar.activity.admin;

import static android.os.Looper.getMainLooper;
import static com.valbeno.android.mycar.activity.admin.AutomaticBackupTest.addRefuel;
import static com.valbeno.android.mycar.activity.admin.AutomaticBackupTest.alarm;
import static com.valbeno.android.mycar.activity.admin.AutomaticBackupTest.closeTheApp;
import static com.valbeno.android.mycar.activity.admin.AutomaticBackupTest.runJob;
import static com.valbeno.android.mycar.activity.admin.ImportExportTest.refuels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dropbox.core.oauth.DbxCredential;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.app.network.WifiCheckAlarm;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.backup.dropbox.DropboxManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.PictureDao;
import com.valbeno.android.mycar.io.TestFolderProvider;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.server.dropbox.DropboxServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * The Dropbox jobs (Import/Export with target Dropbox, the automatic Dropbox backup) against the Dropbox server's
 * stand-in, with Pro and a stored credential (what the finished sign-in stores).
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * Positions in the backup_target spinner: 0 writes to the local backup folder and 2 uses
     * Dropbox (ImportExportTest uses 1 for send-to).
     */
    private static final int BACKUP_FOLDER = 0;
    private static final int DROPBOX = 2;

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so backup
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private DropboxServerStandIn server;
    private File folder;

    @Before
    public void linkedProUserWithBackupFolder() throws Exception {
        // The port comes from the app's own server root URL resource, so the app's Dropbox
        // requests reach this server without any other configuration.
        server = DropboxServerStandIn.start(Uri.parse(ctx.getString(R.string.dropbox_server_root_url)).getPort());
        folder = tmp.newFolder("mycar");
        Uri tree = TestFolderProvider.install(folder);
        // Points the app's backup folder at the temporary folder, using the tree URI that
        // TestFolderProvider serves for it.
        PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(tree.toString(), tree.getLastPathSegment());
        TestMyCarsApplication.installProUnlock();
        DropboxManager.storeCredentials(new DbxCredential("token"));
        // AsyncTasks run synchronously on the calling thread, so a job has already finished by the
        // time importExport reads the progress text.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Baseline of one refuel, which later assertions count against.
        addRefuel(ctx, "2024-01-01 10:00:00");
    }

    @After
    public void closeServer() {
        // Releases the server, because every test's setup starts a new one on the same port.
        server.close();
    }

    /** Import/Export: picks the target, taps the button (an import is confirmed, pictures without wifi: no). */
    private String importExport(int target, int button) {
        // Builds a new activity on each call, so each step of a test starts from a freshly set-up
        // screen.
        ImportExportActivity screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.backup_target)).setSelection(target);
        screen.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        if (button != R.id.full_export) {
            DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("impexp_dialog");
            ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // After the confirmation, the latest alert is the question about processing pictures
            // without wifi; answering no limits the import to the data file.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // The progress view collects the job's messages, so callers search it for resource strings
        // or exception names.
        return ((TextView) screen.findViewById(R.id.backup_restore_progress)).getText().toString();
    }

    @Test
    public void exportToDropboxThenAFullImportFromDropboxBringsTheDataBack() throws Exception {
        File local = new File(folder, "mycar_data.xml");
        assertTrue(importExport(DROPBOX, R.id.full_export).contains(ctx.getString(R.string.dropbox_backup)));
        // The uploaded copy must match the local export byte for byte.
        assertArrayEquals(Files.readAllBytes(local.toPath()), server.getFile("/mycar_data.xml"));
        // A successful upload records a non-empty Dropbox backup date.
        assertFalse(PreferencesHelper.getInstance().getHolder().getDropboxBackupDate().isEmpty());

        addRefuel(ctx, "2024-02-01 10:00:00");
        // Adding a second refuel and deleting the local file means the only source of a one-refuel
        // state is the file downloaded from Dropbox, so a count of 1 shows the restore worked.
        local.delete();
        String progress = importExport(DROPBOX, R.id.full_import);
        assertTrue(progress, progress.contains(ctx.getString(R.string.dropbox_restore)));
        assertTrue(progress, progress.contains(ctx.getString(R.string.data_import_ok)));
        assertEquals(1, refuels());
    }

    @Test
    public void aFileMissingOnTheServerLeavesTheBackupFileAndTheDataUnchanged() throws Exception {
        // This export goes only to the local folder, so the server has no file and the Dropbox
        // download is bound to fail.
        importExport(BACKUP_FOLDER, R.id.full_export);
        byte[] backup = Files.readAllBytes(new File(folder, "mycar_data.xml").toPath());
        addRefuel(ctx, "2024-02-01 10:00:00");

        String progress = importExport(DROPBOX, R.id.full_import);
        // The failure shows up as the download exception's class name together with the
        // import-failed message.
        assertTrue(progress, progress.contains("DownloadErrorException") && progress.contains(ctx.getString(R.string.data_import_ko)));
        assertFalse(progress, progress.contains(ctx.getString(R.string.dropbox_restore)));
        // The failed download must neither overwrite the local backup nor change the database,
        // which keeps both refuels.
        assertArrayEquals(backup, Files.readAllBytes(new File(folder, "mycar_data.xml").toPath()));
        assertEquals(2, refuels());
    }

    @Test
    public void closingTheAppUploadsTheDataFileThenThePicturesOnWifi() throws Exception {
        // Registers a refuel picture in the database and places its bytes under images/, then
        // marks an image backup as needed so the automatic backup has pictures to send.
        PictureImpl picture = new PictureImpl();
        picture.setName("photo.jpg");
        picture.setTargetType(PictureTypeE.REFUEL);
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        PictureDao.createPicture(db, picture);
        db.close();
        File images = new File(folder, "images");
        images.mkdir();
        Files.write(new File(images, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        PreferencesHelper.getInstance().getHolder().setImageBackupRequired(true);

        // With no wifi network, closing the app uploads only the data file and leaves the picture
        // on the device.
        closeTheApp();
        assertArrayEquals(Files.readAllBytes(new File(folder, "mycar_data.xml").toPath()), server.getFile("/mycar_data.xml"));
        assertNull(server.getFile("/images/photo.jpg"));

        // Makes a connected wifi network the active one, which is what the wifi check looks for.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        alarm(WifiCheckAlarm.class).send();
        shadowOf(getMainLooper()).idle();
        // The wifi alarm leads to job 1001, which runs here by hand and uploads the picture bytes.
        runJob(1001, BackupImageJobIntentService.class);
        assertArrayEquals(new byte[]{1, 2, 3}, server.getFile("/images/photo.jpg"));
    }
}

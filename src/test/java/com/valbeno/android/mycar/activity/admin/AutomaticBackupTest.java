/*
 * Exercises automatic backups end to end. closeTheApp() pauses an activity, fires the alarm that
 * the pause scheduled and runs the enqueued job itself through runJob(). alarm() finds a scheduled
 * alarm by the component its intent targets, and addRefuel() and grantFolder() prepare data and a
 * granted folder. Each test then checks the files, notifications, alarms and jobs left behind, so
 * the steps must run in the order closeTheApp() uses.
 */
package com.valbeno.android.mycar.activity.admin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.dropbox.core.oauth.DbxCredential;
import com.valbeno.android.mycar.activity.FolderPermissionActivity;
import com.valbeno.android.mycar.activity.MyCarsOpenSourceLicensesActivity;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.service.OnlineBackupRetryAlarm;
import com.valbeno.android.mycar.activity.service.OnlineBackupRetryJobIntentService;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.backup.OnlineBackupAgent;
import com.valbeno.android.mycar.backup.dropbox.DropboxManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.io.TestFolderProvider;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.utils.DateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class AutomaticBackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A new process: JobIntentService keeps its job queues (and their context) in a static map. */
    @Before
    public void newProcess() throws Exception {
        // Reads the private static field by name through reflection, so this depends on androidx
        // keeping that name. Clearing the map drops enqueuers bound to an earlier test's
        // application.
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
    }

    /**
     * Public and static so other tests reuse it; the date must be in the database format. The
     * odometer grows with each call: 1000 km plus 500 for each petrol refuel the default car
     * already has, e.g. 1000 and then 1500.
     */
    public static void addRefuel(Context ctx, String date) throws Exception {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        try {
            RefuelItemVO r = new RefuelItemVO();
            r.setCarName(CarDao.getDefaultCar(db).getName());
            r.setRefuelDate(DateUtils.parseDBDate(date));
            r.setDistanceUser(1000 + RefuelDao.getRefuelCount(db, FuelTypeE.PETROL, r.getCarName()) * 500);
            r.setQuantityUser(40);
            r.setPrice(1.5);
            r.setFuelType(FuelTypeE.PETROL);
            r.setRefuelType(RefuelTypeE.FULL);
            RefuelDao.createRefuel(db, r, true);
        } finally {
            db.close();
        }
    }

    /**
     * Returns the first scheduled alarm whose intent targets receiver by class name, or null when
     * none is scheduled.
     */
    static PendingIntent alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a.operation;
            }
        }
        return null;
    }

    /** What the system does with a job the app enqueued: runs it (here on the test thread). */
    static void runJob(int id, Class<? extends JobIntentService> service) throws Exception {
        // Fails unless the job with this id is pending for exactly this service. Cancelling it
        // leaves nothing pending, so a later check sees only what the run schedules.
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertEquals(service.getName(), jobs.getPendingJob(id).getService().getClassName());
        jobs.cancel(id);
        // onHandleWork is protected, so it is called by reflection on a created service with an
        // empty intent.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(service), new Intent());
    }

    /** The app closes: its activity pauses, the close alarm fires and the system runs the backup job. */
    static void closeTheApp() throws Exception {
        // The licenses screen is built only to be paused. The next line requires that pause to
        // have scheduled the backup alarm, since alarm() returns null otherwise.
        Robolectric.buildActivity(MyCarsOpenSourceLicensesActivity.class).setup().pause();
        alarm(BackupAlarm.class).send();
        // Idling delivers the broadcast, so its receiver enqueues job 1000 before runJob looks for
        // it.
        shadowOf(getMainLooper()).idle();
        runJob(1000, BackupJobIntentService.class);
    }

    private File grantFolder() throws Exception {
        File folder = tmp.newFolder("mycar");
        Uri tree = TestFolderProvider.install(folder);
        // Stores the tree URI and its last path segment as the backup folder, as if the user had
        // picked it.
        PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(tree.toString(), tree.getLastPathSegment());
        return folder;
    }

    @Test
    public void closingTheAppAsksForTheFolderThenBacksUpIntoIt() throws Exception {
        addRefuel(ctx, "2024-01-01 10:00:00");
        closeTheApp();

        // No folder is granted in this test, and closing the app leaves this notification asking
        // for one.
        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(262146);
        assertNotNull(notification);
        // Tapping the notification is simulated by building the activity from its content intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<FolderPermissionActivity> controller = Robolectric.buildActivity(FolderPermissionActivity.class, tap).setup();
        // Confirming the dialog starts the system folder picker for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        File folder = tmp.newFolder("mycar");
        Uri tree = TestFolderProvider.install(folder);
        // Delivering RESULT_OK with the tree URI grants the folder, and the activity then
        // finishes.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(controller.get().isFinishing());

        // runJob asserts that job 1000 is pending, so granting the folder must have enqueued the
        // backup again; running it writes the data XML into the folder.
        runJob(1000, BackupJobIntentService.class);
        String xml = new String(Files.readAllBytes(new File(folder, "mycar_data.xml").toPath()));
        assertTrue(xml.contains("<refuel>"));
    }

    @Test
    public void resumingCancelsTheBackupAndNoAlarmWhenAutomaticBackupIsOff() {
        // Pausing schedules the close alarm, resuming cancels it, and a pause with
        // use_automatic_backup_b off schedules none.
        ActivityController<MyCarsOpenSourceLicensesActivity> app =
                Robolectric.buildActivity(MyCarsOpenSourceLicensesActivity.class).setup().pause();
        assertNotNull(alarm(BackupAlarm.class));
        app.resume();
        assertNull(alarm(BackupAlarm.class));
        // commit() writes synchronously, so the next pause reads the new value.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("use_automatic_backup_b", false).commit();
        app.pause();
        assertNull(alarm(BackupAlarm.class));
    }

    @Test
    public void backsUpOnlyChangedDataAndTheGoogleCopyIsEncryptedAndRestores() throws Exception {
        File folder = grantFolder();
        addRefuel(ctx, "2024-01-01 10:00:00");
        closeTheApp();
        assertTrue(new File(folder, "mycar_data.xml").exists());
        // A second close with no data change must not add files to the folder.
        int files = folder.list().length;
        closeTheApp();
        assertEquals(files, folder.list().length);

        // The copy kept for the Google backup is a zip in the app's files directory, and its entry
        // keeps the XML's name.
        File zip = new File(ctx.getFilesDir(), "mycars_data.zip");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("mycar_data.xml", in.getNextEntry().getName());
            // ISO-8859-1 maps every byte to a char, so any content decodes; the plain tag must not
            // appear, which shows the entry is not plain XML.
            assertFalse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("<refuel>"));
        }
        // Deleting the folder copy and resetting the database leave the zip as the only source the
        // restore can use.
        new File(folder, "mycar_data.xml").delete();
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        db.resetAll(true);
        db.close();
        // the agent's restore: the zip comes back from the Google backup, then is decrypted and imported
        Robolectric.setupBackupAgent(OnlineBackupAgent.class).onRestore(BackupDataInputBuilder.newBuilder().build(),
                1, ParcelFileDescriptor.open(new File(ctx.getFilesDir(), "restore_state"),
                        ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
        // Exactly the one refuel comes back.
        db = new MyCarDbAdapter(ctx).openReadable();
        assertEquals(1, RefuelDao.getRefuelCount(db, FuelTypeE.PETROL, CarDao.getDefaultCar(db).getName()));
        db.close();
    }

    @Test
    public void dropboxAutoBackupIsProAndRetriesWhenOffline() throws Exception {
        grantFolder();
        addRefuel(ctx, "2024-01-01 10:00:00");
        // Dropbox credentials are stored and the network is removed, so an upload cannot reach the
        // service.
        DropboxManager.storeCredentials(new DbxCredential("token"));
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        closeTheApp();
        // Without the pro unlock, no Dropbox retry is scheduled.
        assertNull(alarm(OnlineBackupRetryAlarm.class));

        TestMyCarsApplication.installProUnlock();
        // A new refuel changes the data, so this close backs up again instead of skipping
        // unchanged data.
        addRefuel(ctx, "2024-02-01 10:00:00");
        closeTheApp();
        PendingIntent retry = alarm(OnlineBackupRetryAlarm.class);
        retry.send();
        shadowOf(getMainLooper()).idle();
        // The fired alarm is cancelled, so the final check can only see an alarm that the retry
        // job schedules itself.
        ctx.getSystemService(AlarmManager.class).cancel(retry);
        // Job 1002 runs the retry service while still offline, so it must schedule the retry alarm
        // again.
        runJob(1002, OnlineBackupRetryJobIntentService.class);
        assertNotNull(alarm(OnlineBackupRetryAlarm.class));
    }
}

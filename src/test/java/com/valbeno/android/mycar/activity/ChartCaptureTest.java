/*
 * Exercises the image exports of chart 0 in ChartLineBarActivity against a temporary folder served
 * by TestFolderProvider and set as the internal memory folder preference. Export writes one
 * non-empty PNG, named after the chart title, into an "images" subfolder. Send starts an
 * ACTION_SEND of image/png wrapped in another intent. The cloud print entry starts nothing until
 * TestMyCarsApplication unlocks the pro version, and then it starts PrintDialogActivity on a PNG
 * uri.
 */
package com.valbeno.android.mycar.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.print.PrintDialogActivity;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.io.TestFolderProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChartCaptureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void captureSavesSharesAndPrintsOnlyForPro() throws Exception {
        // The TemporaryFolder rule deletes the folder after the test.
        File folder = tmp.newFolder("mycar");
        Uri tree = TestFolderProvider.install(folder);
        // The exports resolve their target folder from this preference, so it must be set before
        // the chart screen is built.
        PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(tree.toString(), "mycar");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartLineBarActivity.class).putExtra("chart", 0);
        ChartLineBarActivity chart = Robolectric.buildActivity(ChartLineBarActivity.class, intent).setup().get();
        // Idles the main looper so that the chart data finishes loading before any menu is
        // clicked.
        shadowOf(getMainLooper()).idle();

        shadowOf(chart).clickMenuItem(R.id.export_image);
        // Exactly one file is expected, so the export must write a single image.
        File[] images = new File(folder, "images").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().startsWith("Fuel efficiency_") && images[0].getName().endsWith(".png"));
        assertTrue(images[0].length() > 0);

        shadowOf(chart).clickMenuItem(R.id.export_send_image);
        // The started activity carries the actual send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(chart).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());

        shadowOf(chart).clickMenuItem(R.id.google_cloud_print);
        // Without the pro unlock, printing starts no activity.
        assertNull(shadowOf(chart).getNextStartedActivity());

        TestMyCarsApplication.installProUnlock();
        // The same menu item, clicked after the unlock, now opens the print screen.
        shadowOf(chart).clickMenuItem(R.id.google_cloud_print);
        Intent print = shadowOf(chart).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("image/png", print.getType());
        assertTrue(print.getData().toString().endsWith(".png"));
    }
}

/*
 * Opens the open-source licenses screen while a local license server listens on port 18080. It
 * checks that the license text and the key field with its button are shown, then submits a key and
 * waits for the refusal. The server is started before each test and closed after it, so the port
 * is free for the next start. The assertions read the last request path the server recorded.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;
import com.valbeno.android.mycar.server.license.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicensesTest {

    /**
     * Receives the request the activity makes when a key is submitted, and getLastPath exposes
     * that request to the assertions.
     */
    private LicenseServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = LicenseServerStandIn.start(18080);
    }

    @After
    public void stopServer() throws Exception {
        // Closing after each test releases port 18080 for the next test's start.
        server.close();
    }

    @Test
    public void showsTheLicencesAndRefusesAKey() throws Exception {
        // the Intent the settings' openSourceLicenses preference sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCarsOpenSourceLicensesActivity.class);
        ActivityController<MyCarsOpenSourceLicensesActivity> controller =
                Robolectric.buildActivity(MyCarsOpenSourceLicensesActivity.class, intent).setup();
        MyCarsOpenSourceLicensesActivity activity = controller.get();

        TextView text = activity.findViewById(R.id.info_text);
        // The shown text must include the licence entry for the Glide library.
        assertTrue(text.getText().toString().contains("Glide"));
        EditText key = activity.findViewById(R.id.pro_dev_key);
        assertEquals(View.VISIBLE, key.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_pro_dev).getVisibility());

        key.setText("dzax ABC");
        activity.findViewById(R.id.go_pro_dev).performClick();
        // The reply arrives asynchronously. Each round idles the main looper by 50 ms, so results
        // posted back to it run, and sleeps 50 ms so real time passes for the request. The loop
        // stops as soon as the refusal text appears, or after at most 100 rounds.
        for (int i = 0; i < 100 && !"try again ;-)".equals(key.getText().toString()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertEquals("try again ;-)", key.getText().toString());
        // The request path ends with only the text after the space, ABC, as its last segment.
        assertEquals("/_ah/api/licenseendpoint/v1/licenseinfo/ABC", server.getLastPath());
        // A refused key leaves the app in the STANDARD state.
        assertEquals(MyCarsStateEnum.STANDARD, MyCarsState.getState(activity));
    }
}

/*
 * Opens MyCarsProFragment through DrawerFragmentHost and checks the mode reported by MyCarsState.
 * Ticking pro-with-ads and confirming moves the state from standard to pro-with-ads for 7 days and
 * locks the checkbox. Rewriting its stored preference then lets a reopened screen untick it back
 * to standard. The go-pro button sends a view intent naming the pro package. Once the unlock is
 * installed, a reopened screen reports pro and hides both controls.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.DrawerFragmentHost;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoProTest {

    private static DrawerFragmentHost openGoPro() {
        return DrawerFragmentHost.show(new MyCarsProFragment());
    }

    /**
     * Confirms the latest alert dialog, then idles the main looper so the click's effects are
     * complete before the assertions.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void proWithAdsRunsSevenDaysAtLeast() {
        DrawerFragmentHost host = openGoPro();
        assertEquals(MyCarsStateEnum.STANDARD, MyCarsState.getState(host));
        CheckBox withAds = host.findViewById(R.id.go_pro_with_ads);
        withAds.performClick();
        yes();

        assertEquals(MyCarsStateEnum.PRO_ADS, MyCarsState.getState(host));
        assertTrue(MyCarsState.isProFeatureEnabled(host));
        assertEquals(7, MyCarsState.getProAdsDaysRemaining(host));
        assertEquals("Pro features with ads are enabled", ((TextView) host.findViewById(R.id.mode_pro_status)).getText());
        assertEquals("Ads for 7 more days at least", ((TextView) host.findViewById(R.id.mode_pro_ads_status)).getText());
        // During the 7 days the checkbox is disabled, so pro with ads cannot be turned off yet.
        assertFalse(withAds.isEnabled());

        // once the 7 days are over, unticking ends it
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("xx_pro_2_date", "1000").commit();
        // Reopening builds a new screen, which reads the rewritten preference.
        host = openGoPro();
        withAds = host.findViewById(R.id.go_pro_with_ads);
        assertTrue(withAds.isEnabled() && withAds.isChecked());
        withAds.performClick();
        // No confirmation is involved here: the state is already standard right after the click.
        assertEquals(MyCarsStateEnum.STANDARD, MyCarsState.getState(host));
    }

    @Test
    public void goProOpensTheMarketPageAndHidesWhenPro() {
        DrawerFragmentHost host = openGoPro();
        host.findViewById(R.id.go_pro).performClick();
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only checks that the target uri names the pro package.
        assertTrue(market.getData().toString().contains("com.valbeno.android.mycarpro"));

        // After the unlock is installed, a newly opened screen must show the pro status and hide
        // both buttons.
        TestMyCarsApplication.installProUnlock();
        host = openGoPro();
        assertEquals("My Cars Pro is enabled. Thank you!", ((TextView) host.findViewById(R.id.mode_pro_status)).getText());
        assertEquals(View.GONE, host.findViewById(R.id.go_pro).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.go_pro_with_ads).getVisibility());
    }
}

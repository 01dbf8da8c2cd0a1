/*
 * Opens MyCarsSettingsFragment as the drawer does, then clicks a screen preference to move into a
 * nested screen, which replaces the content frame fragment under that key as its tag. Helpers find
 * a preference's dialog through the androidx dialog fragment tag and pick list entries by index.
 * The tests check the stored SharedPreferences values and their effect on MyCarsAbstractTheme and
 * PreferencesHelper. They also cover the pro check on rate refresh, the time picker, the folder
 * picker intent and the licences screen.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.valbeno.android.mycar.activity.DrawerFragmentHost;
import com.valbeno.android.mycar.activity.MyCarsOpenSourceLicensesActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Tag under which PreferenceFragmentCompat adds its preference dialog fragments.
     * clickDialogPreference looks the dialog up by it.
     */
    private static final String DIALOG = "androidx.preference.PreferenceFragment.DIALOG";

    /**
     * Runs queued main-looper work such as fragment transactions and dialog callbacks, which the
     * helpers need before reading results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings as the drawer does, then the nested screen with that key. */
    private static PreferenceFragmentCompat openScreen(String key) {
        FragmentManager fm = DrawerFragmentHost.show(new MyCarsSettingsFragment()).getSupportFragmentManager();
        ((PreferenceFragmentCompat) fm.findFragmentById(R.id.content_frame)).findPreference(key).performClick();
        idle();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) fm.findFragmentById(R.id.content_frame);
        // The nested fragment is tagged with the preference key, which proves navigation reached
        // the right screen.
        assertEquals(key, screen.getTag());
        return screen;
    }

    private static AlertDialog clickDialogPreference(PreferenceFragmentCompat screen, String key) {
        screen.findPreference(key).performClick();
        idle();
        // The dialog fragment lives in the same fragment manager as the screen that opened it.
        return (AlertDialog) ((DialogFragment) screen.getParentFragmentManager().findFragmentByTag(DIALOG)).getDialog();
    }

    private static void choose(PreferenceFragmentCompat screen, String key, int index) {
        // Clicks the list row at that index, with a null view and the index also as id. The idle
        // then lets the dialog store the choice and close.
        clickDialogPreference(screen, key).getListView().performItemClick(null, index, index);
        idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aThemeAndTextSizeChangeIsStoredAndApplied() {
        PreferenceFragmentCompat display = openScreen("prefs_display");
        // Entry 5 of the theme list and entry 1 of the text size list are expected to store
        // "material.indigoShadow" and "XL". The theme style resource combines both values.
        choose(display, "applicationTheme", 5);
        choose(display, "textSize", 1);

        assertEquals("material.indigoShadow", prefs().getString("applicationTheme", null));
        assertEquals("XL", prefs().getString("textSize", null));
        assertEquals(R.style.MyCarTheme_material_indigoShadow_XL, MyCarsAbstractTheme.getTheme());
    }

    @Test
    public void theStoredTextSizeIsAppliedAtTheNextStart() {
        MyCarsAbstractTheme.setTextSize("L"); // a new start begins with the default size
        // commit writes both values before init reads them back.
        prefs().edit().putString("applicationTheme", "material.indigoShadow").putString("textSize", "XL").commit();

        // init applies the stored theme and text size, replacing the default size set just above.
        MyCarsAbstractTheme.init(RuntimeEnvironment.getApplication());

        assertEquals(R.style.MyCarTheme_material_indigoShadow_XL, MyCarsAbstractTheme.getTheme());
    }

    @Test
    public void theDefaultCurrencyIsStoredAndApplied() {
        PreferenceFragmentCompat units = openScreen("prefs_units");
        // The index is looked up in the currency values array, so the test follows the array's
        // order instead of a fixed position.
        choose(units, "prefsCurrency", java.util.Arrays.asList(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.currencyUnitValues)).indexOf("EUR"));

        assertEquals("EUR", prefs().getString("prefsCurrency", null));
        // The choice is both stored and pushed into the holder that PreferencesHelper keeps.
        assertEquals("EUR", PreferencesHelper.getInstance().getHolder().getDefaultCurrency());
    }

    @Test
    public void refreshingAllRatesNeedsPro() {
        PreferenceFragmentCompat units = openScreen("prefs_units");
        // Without pro, the click only shows a toast and opens no dialog.
        units.findPreference("fxrate_update_all").performClick();
        assertEquals("This feature requires My Cars Pro", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestMyCarsApplication.installProUnlock();
        units.findPreference("fxrate_update_all").performClick();
        // After the unlock, the same preference opens a dialog that is showing.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theNotificationTimeIsPickedInItsDialog() {
        PreferenceFragmentCompat notifications = openScreen("prefs_notifications");
        AlertDialog dialog = clickDialogPreference(notifications, "notificationTime");
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        // 7:05 is stored as the zero-padded text "07:05".
        picker.setHour(7);
        picker.setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("07:05", prefs().getString("notificationTime", null));
        assertEquals("07:05", PreferencesHelper.getInstance().getHolder().getReminderNotificationTime());
    }

    @Test
    public void everyScreenOpens() {
        // Each top-level screen key must open a nested screen holding at least one preference.
        for (String key : new String[]{"prefs_display", "prefs_units", "prefs_fuel_efficiency", "prefs_notifications",
                "prefs_backup", "prefs_other"}) {
            assertTrue(openScreen(key).getPreferenceScreen().getPreferenceCount() > 0);
        }
    }

    @Test
    public void theBackupFolderIsChosenWithTheSystemPicker() {
        PreferenceFragmentCompat backup = openScreen("prefs_backup");
        // The preference first asks for confirmation. The positive button then starts the system
        // folder picker for a result.
        backup.findPreference("xx_internalMemoryFolderLastSeg").performClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE,
                shadowOf(backup.getActivity()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theLicencesOpenFromSettings() {
        PreferenceFragmentCompat other = openScreen("prefs_other");
        // The licences preference starts MyCarsOpenSourceLicensesActivity from the hosting
        // activity.
        other.findPreference("openSourceLicenses").performClick();
        assertEquals(MyCarsOpenSourceLicensesActivity.class.getName(),
                shadowOf(other.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests that drive the app's start-up path: a start activity decides between the setup
 * wizard and the main screen, the wizard's pages are answered by clicking list rows and the next
 * button, and the stored preferences and started activities are then checked. Both helpers idle
 * the main looper so that posted work has run before views or intents are read. Preferences
 * written by one launch stay for the later launches in the same test, so the order of launches
 * matters.
 */
package com.valbeno.android.mycar.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.DistanceUnitE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartAndWizardTest {

    /** Launches the app as the launcher does; returns the activity it started (null if none yet). */
    private Intent launch() {
        MyCarsStartActivity start = Robolectric.buildActivity(MyCarsStartActivity.class).setup().get();
        // Idling lets work that the start activity posted to the main looper run before its
        // started intent is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Matches the row whose adapter item equals the label exactly, then presses next. It idles
     * first so the list already holds the page that the previous click produced. A label that is
     * not offered fails the test with an AssertionError rather than skipping the page.
     */
    private static void choose(MyCarsWizardActivity wizard, String label) {
        shadowOf(getMainLooper()).idle();
        ListView list = wizard.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                // No view is passed; the position and the id are both the row index.
                list.performItemClick(null, i, i);
                wizard.findViewById(R.id.wizard_next).performClick();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    @Test
    public void firstRunWizardStoresTheUnitsAndOpensTheMainScreen() {
        Intent intent = launch();
        assertEquals(MyCarsWizardActivity.class.getName(), intent.getComponent().getClassName());

        // The wizard gets the very intent the start activity sent, so it sees the same extras.
        MyCarsWizardActivity wizard = Robolectric.buildActivity(MyCarsWizardActivity.class, intent).setup().get();
        choose(wizard, "Euro (EUR)");
        choose(wizard, "Kilometers");
        choose(wizard, "l/100 km");
        choose(wizard, "Litres");
        // the fuel price units follow the currency code chosen on the first page
        choose(wizard, "EUR cents/l");
        // The assertion message is the whole review text, so a failure shows what was actually
        // listed.
        String review = ((TextView) wizard.findViewById(R.id.wizard_review)).getText().toString();
        assertTrue(review, review.contains("Euro (EUR)") && review.contains("EUR cents/l"));
        // This extra next press on the review page is what saves the choices.
        wizard.findViewById(R.id.wizard_next).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(wizard);
        // Labels are stored as keys, not as display text: for example "Kilometers" becomes "kms".
        assertEquals("EUR", prefs.getString("prefsCurrency", null));
        assertEquals("kms", prefs.getString("distanceUnit", null));
        assertEquals("litresPer100km", prefs.getString("consumptionUnit", null));
        assertEquals("litres", prefs.getString("fuelQuantityUnit", null));
        assertEquals("currencyCentsPerLitre", prefs.getString("fuelPriceUnit", null));
        // The helper singleton's holder already reports the new unit, so saving refreshes it as
        // well.
        assertEquals(DistanceUnitE.KMS, PreferencesHelper.getInstance().getHolder().getDistanceUnit());
        assertEquals(MyCarsMainActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void wizardPreviousKeepsTheChoice() {
        // With no intent, the wizard opens at its first page directly.
        MyCarsWizardActivity wizard = Robolectric.buildActivity(MyCarsWizardActivity.class).setup().get();
        choose(wizard, "Euro (EUR)");
        assertTrue(wizard.findViewById(R.id.wizard_previous).isEnabled());
        wizard.findViewById(R.id.wizard_previous).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = wizard.findViewById(android.R.id.list);
        // Going back restores the checked row to the earlier choice.
        assertEquals("Euro (EUR)", list.getAdapter().getItem(list.getCheckedItemPosition()));
        assertFalse(wizard.findViewById(R.id.wizard_previous).isEnabled());
    }

    @Test
    public void laterRunsShowTheReleaseNotesOnceThenOpenTheMainScreen() {
        // AsyncTask work runs inline on the calling thread, so the migrations finish inside
        // launch().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch(); // first run: the wizard
        // the next run is a version change (about_version is still unset): migrations, then the release notes
        assertNull(launch());
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be the release notes, not a progress dialog left over from the
        // migrations.
        assertFalse(notes instanceof ProgressDialog);
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the positive button, the main screen's intent is read from the application's
        // shadow.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyCarsMainActivity.class.getName(), main.getComponent().getClassName());

        // any later run: the main screen at once
        assertEquals(MyCarsMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}

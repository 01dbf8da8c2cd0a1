/*
 * Robolectric tests of the main screen. A fresh MyCarsMainActivity is built before each test, and
 * each test drives its drawer, toolbar menu or floating action menu. It then checks which fragment
 * fills content_frame or which activity was started. shown reads the class of the current
 * fragment, started pops the next started intent, and clickFab finds a floating button by its
 * label. Pro gating is tested by installing the Pro unlock partway through a test on the screen
 * that is already running.
 */
package com.valbeno.android.mycar.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.valbeno.android.mycar.activity.admin.ImportExportActivity;
import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.fragment.CarListFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsAboutFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsProFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsReleaseNotesFragment;
import com.valbeno.android.mycar.activity.fragment.MyCarsSettingsFragment;
import com.valbeno.android.mycar.activity.main.CoreTabsFragment;
import com.valbeno.android.mycar.activity.main.CustomizeDataListFragment;
import com.valbeno.android.mycar.activity.reminder.RemindersListFragment;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MyCarsMainActivity main;

    @Before
    public void open() {
        // Idling after setup lets start-up fragment transactions and posted work finish, so
        // content_frame already holds the home fragment.
        main = Robolectric.buildActivity(MyCarsMainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Class<?> shown() {
        // Returns the class of the fragment in content_frame; with no fragment there, the call
        // fails with a NullPointerException.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    private String started() {
        // Each call consumes one started intent, so a check sees only the starts made since the
        // previous call; null means nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void clickFab(String label) {
        // Searches only the direct children of menu_fab and clicks the first floating button whose
        // label matches exactly; a missing label fails with an AssertionError.
        ViewGroup menu = main.findViewById(R.id.menu_fab);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no FAB " + label);
    }

    @Test
    public void homeShowsTheFourTabsAndTheDrawerOpensItsScreens() {
        assertEquals(CoreTabsFragment.class, shown());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The home tabs are checked by count and then by label, in order.
        assertEquals(4, tabs.getTabCount());
        String[] labels = {"Summary", "Data", "Charts", "Performers"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_fab).getVisibility());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Pairs each drawer menu id with the fragment class expected in content_frame; nav_home
        // comes last, so the loop ends back on the home tabs.
        Object[][] screens = {{R.id.nav_vehicles, CarListFragment.class}, {R.id.nav_events, RemindersListFragment.class},
                {R.id.nav_customize_data, CustomizeDataListFragment.class}, {R.id.nav_settings, MyCarsSettingsFragment.class},
                {R.id.nav_go_pro, MyCarsProFragment.class}, {R.id.nav_about, MyCarsAboutFragment.class},
                {R.id.nav_release_notes, MyCarsReleaseNotesFragment.class}, {R.id.nav_home, CoreTabsFragment.class}};
        for (Object[] screen : screens) {
            drawer.getMenu().performIdentifierAction((Integer) screen[0], 0);
            shadowOf(getMainLooper()).idle();
            assertEquals(screen[1], shown());
        }
        // Import/export starts an activity instead of swapping a fragment.
        drawer.getMenu().performIdentifierAction(R.id.nav_import_export, 0);
        assertEquals(ImportExportActivity.class.getName(), started());

        // Back from a drawer screen returns home
        drawer.getMenu().performIdentifierAction(R.id.nav_vehicles, 0);
        shadowOf(getMainLooper()).idle();
        // Tabs are hidden while a drawer screen is shown, and back restores both the home fragment
        // and the tabs.
        assertEquals(View.GONE, tabs.getVisibility());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(CoreTabsFragment.class, shown());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void addMenuAndFabStartTheEditScreensTheProOnesOnlyWhenPro() {
        shadowOf(main).clickMenuItem(R.id.add_refuel);
        assertEquals(RefuelItemActivity.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.add_car);
        assertEquals(CarDetailsActivity.class.getName(), started());
        clickFab("Note");
        assertEquals(NoteEditActivity.class.getName(), started());

        shadowOf(main).clickMenuItem(R.id.add_trip);
        // Without Pro, neither the trip menu item nor the recurrent bill button starts anything.
        // One null check covers both, because started returns the earliest unconsumed intent.
        clickFab("Recurrent bill");
        assertNull(started());

        // The unlock is installed without rebuilding the screen, and the same two actions must now
        // start their edit screens.
        TestMyCarsApplication.installProUnlock();
        shadowOf(main).clickMenuItem(R.id.add_trip);
        assertEquals(TripEditActivity.class.getName(), started());
        clickFab("Recurrent bill");
        assertEquals(RecurrentBillEditActivity.class.getName(), started());
    }

    @Test
    public void homeKeepsItsFabMenuAndMenuItemsAfterImportExport() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_import_export, 0);
        assertEquals(ImportExportActivity.class.getName(), started());
        shadowOf(getMainLooper()).idle();
        // After leaving for import/export, the toolbar must still carry the add menu items and the
        // floating menu must stay visible.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_refuel));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_fab).getVisibility());
    }

    @Test
    public void settingsAboutAndReleaseNotesShowTheirOwnTitle() {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Pairs drawer ids with their expected title strings; 0 marks the Pro screen, whose title
        // is not checked.
        int[][] screens = {{R.id.nav_customize_data, R.string.menu_customize_data}, {R.id.nav_settings, R.string.menu_settings},
                {R.id.nav_about, R.string.menu_about}, {R.id.nav_go_pro, 0}, {R.id.nav_release_notes, R.string.menu_release_notes}};
        for (int[] screen : screens) {
            drawer.getMenu().performIdentifierAction(screen[0], 0);
            shadowOf(getMainLooper()).idle();
            ActionBar bar = main.getSupportActionBar();
            if (screen[1] != 0) {
                // Masking isolates the show-title flag, so the check passes whatever other display
                // options are set.
                assertEquals(ActionBar.DISPLAY_SHOW_TITLE, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
                assertEquals(main.getString(screen[1]), bar.getTitle().toString());
            }
        }
    }
}

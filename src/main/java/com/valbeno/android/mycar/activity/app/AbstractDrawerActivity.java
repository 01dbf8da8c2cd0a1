/*
 * Base for screens with a navigation drawer. onCreate sets the main_drawer layout, ties an
 * ActionBarDrawerToggle to the DrawerLayout and listens to the NavigationView. A picked item
 * closes the drawer and goes first to DefaultMenuOptionsHandler. Only when that handler does not
 * take it is it passed to the subclass's onNavItemSelected. The toggle also handles the home
 * button.
 */
package com.valbeno.android.mycar.activity.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Toolbar activity with a navigation drawer (layout main_drawer); a drawer item calls onNavItemSelected.
 */
public abstract class AbstractDrawerActivity extends MyCarsToolbarActivity {

    /**
     * Firebase auth instance fetched in onCreate and left for subclasses to use.
     */
    protected FirebaseAuth mFirebaseAuth;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    protected abstract void onNavItemSelected(int viewId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(item -> {
            closeDrawer();
            // an item that starts an activity (Import/Export) leaves the current screen as it is
            if (!new DefaultMenuOptionsHandler(this).onOptionsItemSelected(item.getItemId(), null)) {
                onNavItemSelected(item.getItemId());
            }
            // Rebuilds the options menu after every drawer choice, whichever handler took it.
            invalidateOptionsMenu();
            return true;
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator in line with the drawer state once the layout is restored;
        // it needs the toggle built in onCreate.
        mDrawerToggle.syncState();
    }

    protected boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; any other item
        // falls through to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}

/*
 * Test-only activity that inflates the main home layout, so drawer fragments can be shown in its
 * content_frame. show builds and resumes the host, swaps the given fragment in, and drains the
 * main looper.
 */
package com.valbeno.android.mycar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.app.MyCarsToolbarActivity;

import org.robolectric.Robolectric;

/** Test host: a toolbar screen with the content_frame where the main screen puts the drawer's fragments. */
public class DrawerFragmentHost extends MyCarsToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_home);
    }

    public static DrawerFragmentHost show(Fragment fragment) {
        DrawerFragmentHost host = Robolectric.buildActivity(DrawerFragmentHost.class).setup().get();
        // commitNow attaches the fragment synchronously, and the idle runs whatever it posted, so
        // callers can query its views at once.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}

/*
 * Shows the about and release-notes fragments through DrawerFragmentHost.show and checks that each
 * puts its own string resource into the same info_text view.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valbeno.android.mycar.activity.DrawerFragmentHost;
import com.valbeno.android.mycar.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutAndReleaseNotesShowTheirText() {
        DrawerFragmentHost host = DrawerFragmentHost.show(new MyCarsAboutFragment());
        assertEquals(host.getString(R.string.about_message), ((TextView) host.findViewById(R.id.info_text)).getText().toString());
        // A second show call hosts the release-notes fragment. Its layout uses the same info_text
        // id, so the same lookup is reused.
        host = DrawerFragmentHost.show(new MyCarsReleaseNotesFragment());
        assertEquals(host.getString(R.string.release_notes_message),
                ((TextView) host.findViewById(R.id.info_text)).getText().toString());
    }
}

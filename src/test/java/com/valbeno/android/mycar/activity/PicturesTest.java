/*
 * Robolectric test of the picture grid in the note editor. It checks that adding a picture starts
 * the camera only after the pro unlock, then writes bytes to the camera's output URI, returns the
 * result and saves the note with that picture. It then reopens the note to view the picture,
 * checks that a recycled grid cell shows a placeholder, and removes the picture. tap picks a popup
 * menu item for a grid cell, open builds the editor for a note id, and savedNote saves and reads
 * the first note back from the database.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.appcompat.widget.PopupMenu;

import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.io.TestFolderProvider;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.mycar.view.PictureViewSimple;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps a picture of the grid, then picks an item of the popup menu it shows (the menu's click listener). */
    private static void tap(Activity a, int position, int menuItem) {
        // Idling lets the grid lay out its cells before one is picked by position.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = a.findViewById(R.id.pic_grid);
        PictureViewSimple picture = (PictureViewSimple) grid.getChildAt(position);
        picture.getImage().performClick();
        PopupMenu popup = new PopupMenu(a, picture);
        // The same menu the cell would show: the add menu on a placeholder, the edit menu on a
        // picture; the chosen item goes straight to the grid's listener.
        popup.inflate(picture.isDefaultImage() ? R.menu.add_picture : R.menu.edit_picture);
        ((PictureGridView) a.findViewById(R.id.pictures_grid)).onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    /**
     * An id of 0 opens a new, unsaved note.
     */
    private NoteEditActivity open(long id) {
        return Robolectric.buildActivity(NoteEditActivity.class,
                new Intent(ctx, NoteEditActivity.class).putExtra("_id", id)).setup().get();
    }

    private Note savedNote(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_save);
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        // Reads the first note, which is the only one this test saves; try-with-resources closes
        // the cursor, and finally closes the adapter.
        try (Cursor c = NoteDao.getAllNotesCursor(db)) {
            c.moveToFirst();
            return NoteDao.parseNote(db, c);
        } finally {
            db.close();
        }
    }

    @Test
    public void aPictureIsTakenOnlyWithProThenShownAndRemoved() throws Exception {
        // Pictures are stored in a temporary folder given as a document tree URI.
        Uri tree = TestFolderProvider.install(tmp.newFolder("mycar"));
        PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(tree.toString(), "mycar");
        NoteEditActivity a = open(0);
        tap(a, 0, R.id.action_new);
        // Without the pro unlock, nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        TestMyCarsApplication.installProUnlock();
        tap(a, 0, R.id.action_new);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes are written to the output URI, as the camera would write its photo, before
        // the result is delivered with no data.
        try (OutputStream out = ctx.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Note note = savedNote(a);
        assertEquals(1, note.getPictures().size());
        // The stored picture is named after the captured file.
        assertEquals(new File(photo.getPath()).getName(), note.getPictures().get(0).getName());

        NoteEditActivity edit = open(note.getId());
        tap(edit, 0, R.id.action_edit);
        Intent view = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(photo, view.getData());
        // a cell the grid recycles for the next position shows that position's placeholder
        GridView grid = open(note.getId()).findViewById(R.id.pic_grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PictureViewSimple) grid.getAdapter().getView(1, grid.getChildAt(0), grid)).isDefaultImage());
        tap(edit, 0, R.id.action_remove);
        // Saving again after the removal leaves no pictures.
        assertEquals(0, savedNote(edit).getPictures().size());
    }
}

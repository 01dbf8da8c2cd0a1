/*
 * Drives NoteEditActivity under Robolectric through the whole life of a note. A new form is filled
 * in and saved from the menu, and the stored row is read back through NoteDao. The same note is
 * then reopened by its id and deleted through the confirmation dialog. The count helper and the
 * test's own read open their own readable adapters on the application database, so they see what
 * the activity wrote.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Counts every stored note. Try-with-resources closes the cursor before the finally block
     * closes the adapter, so neither stays open into the later steps.
     */
    private int count() {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        try (Cursor c = NoteDao.getAllNotesCursor(db)) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void savesEditsAndDeletesANote() {
        NoteEditActivity a = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent(ctx, NoteEditActivity.class)).setup().get();
        Spinner type = a.findViewById(R.id.note_type);
        // Position 1 is picked so the type check below can tell a chosen type from position 0. The
        // assertion compares against the item of this same spinner.
        type.setSelection(1);
        ((TextView) a.findViewById(R.id.note)).setText("Winter tyres on");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        // A finishing activity shows that the save passed and the form closed.
        assertTrue(a.isFinishing());

        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        Cursor c = NoteDao.getAllNotesCursor(db);
        // Only one note exists at this point, so the first row is the one just saved.
        c.moveToFirst();
        Note note = NoteDao.parseNote(db, c);
        c.close();
        db.close();
        assertEquals("Winter tyres on", note.getNote());
        assertEquals(type.getItemAtPosition(1), note.getNoteType());

        // Passing the stored id under "_id" opens the form on that note, filled from the database.
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent(ctx, NoteEditActivity.class).putExtra("_id", note.getId())).setup().get();
        assertEquals("Winter tyres on", ((TextView) edit.findViewById(R.id.note)).getText().toString());
        assertEquals(note.getNoteType(), ((Spinner) edit.findViewById(R.id.note_type)).getSelectedItem());
        shadowOf(edit).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the confirmation before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // Zero rows show the delete reached the database and did not just close the screen.
        assertEquals(0, count());
    }
}

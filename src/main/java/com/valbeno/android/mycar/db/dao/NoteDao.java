/*
 * Reads and writes notes attached to a car, along with their pictures, enum-coded type and tag,
 * and an optional remote copy. Writes update the local table first, then the pictures, then send a
 * data change notification, and finally sync to RemoteDbHelper unless the caller passes syncRemote
 * false. The two-argument create and update overloads always sync. parseNote maps columns by
 * position and, for each note, runs extra lookups for enums and pictures.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.PictureHelper;

public class NoteDao {

	public static final String TABLE_NOTE			= "Note";

	private static final String	NOTE_ID				= "_id";
	private static final String	NOTE_REMOTE_KEY		= "_rkey";
	private static final String	NOTE_LAST_MODIFIED	= "last_modified";
	public static final String	NOTE_DATE			= "date";
	public static final String	NOTE_CAR_ID			= "car_id";
	public static final String	NOTE_TYPE_ID		= "note_type_id";
	public static final String	NOTE_TAG_ID			= "tag_id";
	public static final String	NOTE_NOTE			= "note";

	/**
	 * parseNote reads these by index, so their order must stay in step with it.
	 */
	private static final String[] SELECT_COLUMNS = {
		NOTE_ID, NOTE_REMOTE_KEY, NOTE_LAST_MODIFIED, NOTE_DATE, NOTE_CAR_ID, NOTE_TYPE_ID, NOTE_TAG_ID, NOTE_NOTE};

	/**
	 * Database creation SQL statement
	 */
	public static final String DATABASE_CREATE_NOTE = "CREATE TABLE Note(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, date date,car_id integer,note_type_id integer,tag_id integer,note text)";


	/**
	 * Create a Note in DB
	 * 
	 * @param note
	 * @return the id of the created note
	 */
	public static long createNote(MyCarDbAdapter dbAH, Note note) throws MyCarsException {
		return createNote(dbAH, note, true);
	}


	/**
	 * Create a Note in DB
	 * 
	 * @param note
	 * @param syncRemote
	 * @return the id of the created note
	 */
	public static long createNote(MyCarDbAdapter dbAH, Note note, boolean syncRemote) throws MyCarsException {
		ContentValues initialValues = new ContentValues();
		voToArgs(note, initialValues, dbAH);
		long noteId = dbAH.getMDb().insert(TABLE_NOTE, null, initialValues);

		((NoteImpl) note).setId(noteId);

		PictureHelper.createPictures(note, dbAH);

		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newNoteDataChange(noteId));

		if(syncRemote) {
			RemoteDbHelper.getInstance().insert(EntityType.NOTE, note);
		}

		return noteId;
	}


	public static int deleteNote(MyCarDbAdapter dbAH, long noteId) {
		String remoteKey = null;

		// The remote key is looked up before the local row is deleted; when the remote helper is
		// inactive it stays null.
		if(RemoteDbHelper.getInstance().isActive()) {
			remoteKey = RemoteDbHelper.getRemoteKeyById(EntityType.NOTE, noteId);
		}

		int numRows = 0;
		// A missing note returns 0, and no pictures or remote data are touched.
		if(getNote(dbAH, noteId)!=null) {
			String where = NOTE_ID+"="+noteId;
			numRows = dbAH.getMDb().delete(TABLE_NOTE, where, null);

			if(numRows>0) {
				MyCarDbAdapter.notifyDataChange(DataChangeFactory.newNoteDataChange(noteId));
			}

			// Pictures and the remote copy are removed whenever the note existed, even if the
			// delete reported 0 rows.
			PictureDao.deletePicturesByTarget(dbAH, PictureTypeE.NOTE, noteId);

			RemoteDbHelper.getInstance().delete(EntityType.NOTE, remoteKey);
		}

		return numRows;
	}


	public static int deleteNotesByCar(MyCarDbAdapter dbAH, long carId) {
		int numRows = dbAH.getMDb().delete(TABLE_NOTE, NOTE_CAR_ID+"="+carId, null);

		if(numRows>0) {
			// The notification carries 0 as the note id and the car id, so it covers all notes of
			// that car at once.
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newNoteDataChange(0L, carId));

			// delete remote notes
			if(RemoteDbHelper.getInstance().isActive()) {
				String carName = CarDao.getCarName(dbAH, carId);
				RemoteDbHelper.getInstance().deleteByCar(EntityType.NOTE, carName);
			}
		}

		return numRows;
	}


	/**
	 * Return a Cursor over the list of all notes in the database
	 * 
	 * @return Cursor over all notes
	 */
	public static Cursor getAllNotesCursor(MyCarDbAdapter dbAH) {
		SQLiteDatabase mDb = dbAH.getMDb();
		// Sorted by date. The caller must close the returned cursor.
		return mDb.query(TABLE_NOTE, SELECT_COLUMNS, null, null, null, null, NoteDao.NOTE_DATE);
	}


	/**
	 * Get Note by ID
	 * @param noteId
	 * @return Note or null
	 */
	public static Note getNote(MyCarDbAdapter dbAH, long noteId) {
		Cursor noteCursor = null;
		Note note = null;

		try{
			noteCursor = dbAH.getMDb().query(TABLE_NOTE, SELECT_COLUMNS, NOTE_ID+"=?", new String[]{Long.toString(noteId)}, null, null, null);
			if ((noteCursor != null) && noteCursor.moveToFirst()) {
				note = parseNote(dbAH, noteCursor);
			}
		} finally {
			if(noteCursor!=null) {
				noteCursor.close();
			}
		}

		return note;
	}


	public static Note parseNote(MyCarDbAdapter dbAH, Cursor cursor) {
		NoteImpl note = new NoteImpl();
		note.setId(cursor.getLong(0));
		note.setRemoteKey(cursor.getString(1));
		note.setLastModified(cursor.getLong(2));
		note.setDateDB(cursor.getString(3));
		note.setCarId(cursor.getLong(4));
		// A type or tag id of 0 means none. An id whose enum is not found leaves the field unset
		// without failing.
		if( cursor.getInt(5)!=0 ) {
			EnumVO enumVO = EnumDao.getEnum(dbAH, cursor.getInt(5));
			if( enumVO!=null ) {
				note.setNoteType(enumVO.getCode());
			}
		}
		if( cursor.getInt(6)!=0 ) {
			EnumVO enumVO = EnumDao.getEnum(dbAH, cursor.getInt(6));
			if( enumVO!=null ) {
				note.setTagType(enumVO.getCode());
			}
		}
		note.setNote(cursor.getString(7));

		// Each parsed note also loads its pictures, which adds database work for every row in a
		// list.
		PictureHelper.loadPictures(note, dbAH, PictureTypeE.NOTE);
		
		return note;
	}


	public static void resetAll(SQLiteDatabase db) {
		db.delete(TABLE_NOTE, null, null);
	}


	/**
	 * Update a Note in DB
	 * @param note
	 * @return true if is updated
	 */
	public static boolean updateNote(MyCarDbAdapter dbAH, Note note) throws MyCarsException {
		return updateNote(dbAH, note, true);
	}


	/**
	 * Update a Note in DB
	 * @param note
	 * @param syncRemote
	 * @return true if is updated
	 */
	public static boolean updateNote(MyCarDbAdapter dbAH, Note note, boolean syncRemote) throws MyCarsException {
		ContentValues args = new ContentValues();
		voToArgs(note, args, dbAH);

		// The id is placed into the where clause; success means at least one row changed.
		boolean success = dbAH.getMDb().update(TABLE_NOTE, args, NOTE_ID+"="+note.getId(), null)>0;

		// Pictures are persisted and the change is announced whether or not the note row was
		// updated.
		PictureDao.persistPictures(dbAH, PictureTypeE.NOTE, note.getId(), note.getPictures());

		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newNoteDataChange(note.getId()));

		if(syncRemote) {
			RemoteDbHelper.getInstance().update(EntityType.NOTE, note);
		}

		return success;
	}


	private static void voToArgs(Note note, ContentValues args, MyCarDbAdapter dbAH) throws MyCarsException {
		args.put(NOTE_REMOTE_KEY, note.getRemoteKey());
		args.put(NOTE_LAST_MODIFIED, note.getLastModified());
		args.put(NOTE_CAR_ID, note.getCarId());
		args.put(NOTE_NOTE, note.getNote());
		args.put(NOTE_DATE, note.getDateDB());
		// Note type and tag codes are stored as enum row ids, looked up in the "NoteType" and
		// "TagType" groups; this lookup is where MyCarsException can come from.
		args.put(NOTE_TYPE_ID, EnumDao.getEnumId(dbAH, "NoteType", note.getNoteType()));
		args.put(NOTE_TAG_ID, EnumDao.getEnumId(dbAH, "TagType", note.getTagType()));
	}

}

/*
 * Stores pictures as rows holding a name, a target type and a target id, with every static method
 * working through the adapter's SQLite database. Writes fill ContentValues through voToArgs. Reads
 * query with SELECT_COLUMNS and turn each row into a PictureImpl through parsePicture, so the
 * column list and the parse order must stay aligned. createPicture always posts a picture data
 * change, and the two delete methods post one only when rows went away. persistPictures compares
 * the stored pictures of one target with a new list and calls delete and createPicture for the
 * difference.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureDao {
	private static final String TAG = "PictureDao";
	public static final String TABLE = "picture";
	public static final String TARGET_ID = "target_id";
	public static final String TARGET_TYPE = "target_type";
	public static final String NAME = "name";

	/**
	 * A picture is tied to its owner only through the target_type/target_id pair; the table
	 * declares no foreign key.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE "+TABLE+"(_id integer primary key autoincrement, "
					+ NAME + " text,"
					+ TARGET_TYPE + " long,"
					+ TARGET_ID + " long)";

	/**
	 * parsePicture reads these columns by position, so reordering this array silently shifts every
	 * field it fills.
	 */
	private static final String[] SELECT_COLUMNS={"_id",NAME,TARGET_TYPE,TARGET_ID};


	private static void voToArgs(Picture vo, ContentValues cv) {
		cv.put(NAME, vo.getName());
		// The enum is stored as its numeric value, and parsePicture turns it back with
		// PictureTypeE.valueOf(int).
		cv.put(TARGET_TYPE, vo.getTargetType().getValue());
		cv.put(TARGET_ID, vo.getTargetId());
	}

	//WARNING: DB column MUST match with PictureDao.SELECT_COLUMNS order
	public static Picture parsePicture(MyCarDbAdapter dbAdapter, Cursor c) {
		PictureImpl vo=new PictureImpl();
		int index=0;
		vo.setId(c.getLong(index++));
		vo.setName(c.getString(index++));
		vo.setTargetType(PictureTypeE.valueOf(c.getInt(index++)));
		vo.setTargetId(c.getLong(index++));

		return vo;
	}
	public static long createPicture(MyCarDbAdapter dbAdapter, Picture vo) {
		ContentValues cv = new ContentValues();
		voToArgs(vo, cv);
		long id=dbAdapter.getMDb().insert(TABLE, null, cv);
		((PictureImpl)vo).setId(id);
		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newPictureDataChange());
		return id;
	}

	public static int delete(MyCarDbAdapter dbAdapter, long id) {
		String[] selectionArgs={Long.toString(id)};
		int rowCount=dbAdapter.getMDb().delete(TABLE, "_id=?", selectionArgs);
		// Deleting an id that isn't stored removes nothing, so no change is announced.
		if (rowCount > 0) {
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newPictureDataChange());
		}
		return rowCount;
	}
	public static int deletePicturesByTarget(MyCarDbAdapter dbAdapter, PictureTypeE targetType, Long targetId) {
		String[] selectionArgs={Long.toString(targetType.getValue()),Long.toString(targetId)};
		int rowCount = dbAdapter.getMDb()
				.delete(TABLE, TARGET_TYPE+"=? and "+TARGET_ID+"=?", selectionArgs);
		if (rowCount > 0){
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newPictureDataChange());
		}
		return rowCount;
	}




	public static List<String>getAllPictureNames(MyCarDbAdapter dbAdapter){
		List<String> names=new ArrayList<>();
		Cursor c=null;
		try{
			c=dbAdapter.getMDb().query(
					TABLE, new String[]{NAME}, null, null, null, null, null);
			if(c!=null){
				while(c.moveToNext()){
					String name=c.getString(0);
					// Null or empty names are dropped, so the list can be shorter than the table.
					if(StringUtils.isNotEmpty(name)){
						names.add(name);
					}
				}
			}
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return names;
	}
	public static Picture getPicture(MyCarDbAdapter dbAdapter, long id) {
		Picture vo=null;
		Cursor c=null;
		try{
			String whereClause="_id=?";
			String[] selectionArgs={Long.toString(id)};
			c = dbAdapter.getMDb().query(TABLE, SELECT_COLUMNS, whereClause, selectionArgs, null, null, null);
			// Only the first matching row is parsed; an unknown id yields null.
			if((c!=null)&&(c.moveToFirst())){
				vo=parsePicture(dbAdapter, c);
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}

		return vo;
	}

	public static Picture getPicturesByName(MyCarDbAdapter dbAdapter, PictureTypeE targetType, String fileName) {
		Picture vo=null;
		Cursor c=null;
		try{
			String whereClause=TARGET_TYPE+"=? and "+NAME+"=?";
			// The target id is not part of this filter, so the first picture with this type and
			// file name is returned, whatever target it belongs to.
			String[] selectionArgs={Long.toString(targetType.getValue()),fileName};
			c = dbAdapter.getMDb().query(TABLE, SELECT_COLUMNS, whereClause, selectionArgs, null, null, null);
			if((c!=null)&&(c.moveToFirst())){
				vo=parsePicture(dbAdapter, c);
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}

		return vo;
	}

	public static List<Picture> getPicturesByTarget(MyCarDbAdapter dbAdapter, PictureTypeE targetType, Long targetId) {
		List<Picture> pictures=new ArrayList<>();
		Cursor c=null;
		try{
			String whereClause=TARGET_TYPE+"=? and "+TARGET_ID+"=?";
			// targetId is auto-unboxed here, so a null Long throws NullPointerException.
			String[] selectionArgs={Long.toString(targetType.getValue()),Long.toString(targetId)};
			c = dbAdapter.getMDb().query(TABLE, SELECT_COLUMNS, whereClause, selectionArgs, null, null, null);
			if(c!=null){
				while(c.moveToNext()){
					pictures.add(parsePicture(dbAdapter, c));
				}
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}

		// Returns null, not an empty list, when nothing matches, so callers such as
		// persistPictures must check for null.
		return (pictures.isEmpty()?null:pictures);
	}

	/**
	 * Synchronize the pictures stored for <code>targetType</code>/<code>targetId</code> with newPics:
	 * stored pictures missing from newPics are deleted, and newPics not yet stored are inserted
	 * mapped to <code>targetId</code>.<br>
	 * If <code>newPics</code> is null or empty, this method deletes all stored pictures of the target
	 *
	 * @param dbAdapter
	 * @param targetType
	 * @param targetId
	 * @param newPics pics to be persisted (inserted ones get their id set, available through
	 * {@link PictureImpl#getId()})
	 *
	 * @return <code>true</code> if changes were made, <code>false</code> otherwise
	 */
	public static boolean persistPictures(MyCarDbAdapter dbAdapter, PictureTypeE targetType, Long targetId, List<Picture> newPics) {
		// Null when the target has no stored pictures; both diffs below treat null as an empty
		// list.
		List<Picture> oldPics = PictureDao.getPicturesByTarget(dbAdapter, targetType, targetId);
		List<Picture> removedPics=new ArrayList<>(); 
		if(oldPics!=null){
			removedPics.addAll(oldPics);
		}
		if(newPics!=null){
			// Matching uses Picture's equals. For example, with stored {A,B} and new {B,C}, this
			// leaves removed = {A}, and the next steps give added = {C}, so the method returns
			// true.
			removedPics.removeAll(newPics);
		}
		List<Picture> addedPics=new ArrayList<>();
		if(newPics!=null){
			addedPics.addAll(newPics);
		}
		if(oldPics!=null){
			addedPics.removeAll(oldPics);
		}

		for(Picture pic:removedPics){
			// Each delete posts its own data change.
			PictureDao.delete(dbAdapter, pic.getId());
		}

		for(Picture pic:addedPics){
			((PictureImpl)pic).setTargetId(targetId);
			PictureDao.createPicture(dbAdapter, pic);
		}
		Log.d(TAG, "Added pics="+addedPics.size());
		Log.d(TAG, "Removed pics="+removedPics.size());
		
		// Reports false only when both diffs are empty, so persisting an unchanged list does not
		// touch the database.
		return (!removedPics.isEmpty()) || (!addedPics.isEmpty());
	}

	/**
	 * Delete all pictures
	 */
	public static void resetAll(SQLiteDatabase db) {
		// Takes the raw database and posts no data change, unlike the other delete methods.
		db.delete(TABLE, null, null);
	}
}

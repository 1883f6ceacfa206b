/*
 * Stores notes for each pet in a SQLite table in Note.db. The server_id column ties a note to a
 * pet, and id is the note's own autoincrement key. Inserts stamp created_date and update_date with
 * the same "dd-MM-yyyy HH:mm" text, and updates refresh only update_date. Lookups return cursors
 * already moved to the first row and leave the database open, so the caller closes both the cursor
 * and the helper.
 */
package com.ixvito.petid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DBNoteHelper extends SQLiteOpenHelper {


	public static final String DATABASE_NAME = "Note.db";
	public static final String TABLE_NAME = "note";
	private HashMap hp;

	public DBNoteHelper(Context context)
	{
		super(context, DATABASE_NAME , null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"create table note (id integer primary key AUTOINCREMENT,server_id text, subject text,message text,free_form_blob blob, created_date date, update_date date)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade from version 7 or lower drops the table and rebuilds it, so every stored
		// note is lost. No column migration is done.
		if(newVersion > oldVersion && oldVersion <= 7){
			db.execSQL("DROP TABLE IF EXISTS note");
			onCreate(db);
		}
	}
	public boolean updateNote (String serverId, String id, String subject,
			String message
			){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("subject", subject);
		contentValues.put("message", message);
		// This is the same pattern as insertNote, so both date columns hold text in one format,
		// precise to the minute.
		SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
		String datetime = sdf.format(new Date());
		contentValues.put("update_date", datetime);
		// Both server_id and id must match, so a note id cannot change another pet's note. Returns
		// false when no row matched.
		return db.update(TABLE_NAME, contentValues,"server_id = ? and id = ?", new String[] {serverId,id }) > 0;
	}

	public boolean insertNote  (String id, String subject,
			String message
			){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("server_id", id);
		contentValues.put("subject", subject);
		contentValues.put("message", message);
		SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
		String datetime = sdf.format(new Date());
		contentValues.put("created_date", datetime);
		contentValues.put("update_date", datetime);
		db.insert(TABLE_NAME, null, contentValues);

		return true;
	}

	/**
	 * Returns all notes of one pet, highest id (the newest insert) first. The cursor sits after
	 * the end when the pet has no notes, so callers check getCount before reading.
	 */
	public Cursor getData(String fullid){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from note where server_id = ? order by id desc", new String[]{fullid} );
		res.moveToFirst();
		return res;
	}
	

	/**
	 * A note matches only when both the pet id and the note id agree, so at most one row comes
	 * back.
	 */
	public Cursor getDatafromNoteId(String fullid, String noteId){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from note where server_id = ? and id = ? order by id desc", new String[]{fullid,noteId} );
		res.moveToFirst();
		return res;
	}

	public int numberOfRows(){
		SQLiteDatabase db = this	.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
		db.close();
		return numRows;
	}


	/**
	 * Returns the id of the most recently inserted note as text. It needs at least one row,
	 * because on an empty table the cursor has no row to read.
	 */
	public String getLastID(){

		String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY id DESC LIMIT 1";
		Cursor res = this.getReadableDatabase().rawQuery(selectQuery, null);
		res.moveToFirst();

		String ID;
		try {
			ID = res.getString(res.getColumnIndex("id"));
		} finally {
			res.close();
		}

		return ID;
	}

	public Cursor loadAllSavedFile(){

		String selectQuery = "SELECT * FROM " + TABLE_NAME + " ";
		Cursor res = this.getReadableDatabase().rawQuery(selectQuery, null);

	
		return res;
	}

	public static Bitmap getImage(byte[] image) {
		if(image!=null){
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		}else 
			return null;
	}

	/**
	 * Removes the note only when id and pet id both match. Returns the number of rows removed,
	 * which is 0 or 1 because id is the primary key.
	 */
	public Integer deleteItem(String id, String petId){
		Log.v("Delete item id", "ID:"+id);
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME, "id = ? and server_id = ? ", new String[] { id,petId});
	}

	/**
	 * Walks every note of every pet, logging its update_date and server_id, and returns the ids as
	 * strings in table order. An empty table gives an empty list.
	 */
	public ArrayList getAllNoteIds()
	{
		ArrayList array_list = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from " + TABLE_NAME, null );
		res.moveToFirst();

		while(res.isAfterLast() == false){
			array_list.add(res.getString(res.getColumnIndex("id")));
			Log.v("LASTUPDATE",res.getString(res.getColumnIndex("update_date"))+" : "+res.getString(res.getColumnIndex("server_id")));
			
			res.moveToNext();
		}
		res.close();
		db.close();
		return array_list;
	}


}

/*
 * Keeps pet profile rows in CardList.db, found in practice by server_id, while id is the SQLite
 * rowid. insertorUpdateData is the entry point for saving: it checks whether server_id is already
 * stored, then hands off to updateData or insertPetData. Readers return cursors that the caller
 * must close. onClearEverything empties the table by dropping and recreating it.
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

import java.util.ArrayList;
import java.util.HashMap;

public class DBPetProfileHelper extends SQLiteOpenHelper {


	public static final String DATABASE_NAME = "CardList.db";
	public static final String TABLE_NAME = "petid";
	private HashMap hp;

	public DBPetProfileHelper(Context context)
	{
		super(context, DATABASE_NAME , null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id integer primary key without AUTOINCREMENT makes id the rowid, so SQLite picks the
		// largest id plus one on insert. Color, gender and breed exist here from the start.
		db.execSQL(
				"create table petid (id integer primary key,server_id text, name_th text,name_en text,lastname_th text,lastname_en text,birthday text,address text, pettype text,cardtype text,image blob,image_url text,color text,gender text,breed text)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 1){
			db.execSQL("DROP TABLE IF EXISTS petid");
			onCreate(db);
		}
		
		// Databases made at version 1 lack color, breed and gender, and these ALTERs add them. New
		// files get the same columns from onCreate instead, so both paths end up alike.
		if(oldVersion < 2){
			db.execSQL("ALTER TABLE petid ADD COLUMN color text");
	
			db.execSQL("ALTER TABLE petid ADD COLUMN breed text");
			db.execSQL("ALTER TABLE petid ADD COLUMN gender text");
		}
		
	}
	
	public void onClearEverything(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the table is dropped and made again empty. The database file and its version stay,
		// so onCreate does not run again when the helper reopens it.
		db.execSQL("drop table "+TABLE_NAME);
		onCreate(db);
		
		db.close();
	}

	public boolean insertorUpdateData  (String id, String name_th, String name_en, String lastname_th, String lastname_en, String birthday, String address,
			byte[] image, String imageUrl,String breed,String color,String gender
			){
		// Only the row count is read here. The database is closed before the write helpers reopen
		// it for writing.
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Null breed, color and gender become empty strings, so both paths store "" rather than
		// NULL for them.
		if(breed==null){breed = "";}
		if(color==null){color = "";}
		if(gender==null){gender = "";}
		String selectQuery = "select * from petid where server_id = ?";
		Cursor res = db.rawQuery(selectQuery, new String[]{id});
		// Any existing row with this server_id leads to updateData, which rewrites every row that
		// carries that server_id.
		if(res.getCount() > 0){
			//Have data already
			res.close();
			db.close();
			return updateData(id,name_th,name_en,lastname_th,lastname_en,birthday,address,image,imageUrl,breed,color,gender);
		}else{
			res.close();
			db.close();
			// A new row takes pettype from the first two characters of id and gets an empty
			// cardtype. The id must have at least two characters, or substring throws.
			return insertPetData (id,name_th,name_en,lastname_th,lastname_en,birthday,address,id.substring(0,2),"", image,imageUrl,breed,color,gender);
		}
		
	}
	
	/**
	 * Rewrites every profile field of rows with this server_id but leaves server_id, pettype and
	 * cardtype unchanged. A null image or imageUrl clears the stored value.
	 */
	public boolean updateData (String id, String name_th, String name_en,String lastname_th,String lastname_en,String birthday,String address,byte[] image, String imageUrl,String breed,String color,String gender)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name_th", name_th);
        contentValues.put("name_en", name_en);
        contentValues.put("lastname_th", lastname_th);
        contentValues.put("lastname_en", lastname_en);
        contentValues.put("birthday", birthday);
        contentValues.put("address", address);
        contentValues.put("image", image);
        contentValues.put("image_url", imageUrl);
        contentValues.put("breed", breed);
        contentValues.put("color", color);
        contentValues.put("gender", gender);
    
        db.update(TABLE_NAME, contentValues, "server_id = ?", new String[] { id });
        return true;
    }
	

	public boolean insertPetData  (String id, String name_th, String name_en, String lastname_th, String lastname_en, String birthday, String address,
			String pettype, String cardtype, byte[] image, String imageUrl,String breed,String color,String gender
			){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("server_id", id);
		contentValues.put("name_th", name_th);
		contentValues.put("name_en", name_en);
		contentValues.put("lastname_th", lastname_th);
		contentValues.put("lastname_en", lastname_en);
		contentValues.put("birthday", birthday);
		contentValues.put("address", address);
		contentValues.put("pettype", pettype);
		contentValues.put("cardtype", cardtype);
		contentValues.put("image",image);
		contentValues.put("image_url", imageUrl);
		contentValues.put("breed", breed);
		contentValues.put("color", color);
		contentValues.put("gender", gender);
		db.insert(TABLE_NAME, null, contentValues);
		return true;
	}

	/**
	 * The cursor is left on the first matching row, or past the end when the pet is unknown, so
	 * check getCount before reading.
	 */
	public Cursor getData(String fullid){
		SQLiteDatabase db = this.getReadableDatabase();
		Log.v("  ID is", "s:"+fullid);
		Cursor res =  db.rawQuery( "select * from petid where server_id = ?", new String[]{fullid} );
		res.moveToFirst();
		return res;
	}

	public int numberOfRows(){
		SQLiteDatabase db = this	.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
		return numRows;
	}


	/**
	 * Returns the highest rowid as text, which is the last inserted row. The table must hold at
	 * least one row.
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

	public boolean updateContact (Integer id, String name, String phone, String email, String street,String place)
	{
		return true;
	}

	public static Bitmap getImage(byte[] image) {
		if(image!=null){
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		}else 
			return null;
	}

	/**
	 * Deletes by server_id, not by id, and returns how many rows were removed.
	 */
	public Integer deleteItem(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME, "server_id = ? ", new String[] { id });
	}

	/**
	 * Logs each row as its values joined by ':', printing NULL for nulls and IMAGE in place of
	 * blob bytes. Nothing is added to the list, so it always comes back empty.
	 */
	public ArrayList logAllPets()
	{
		ArrayList array_list = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res =  db.rawQuery( "select * from " + TABLE_NAME, null );
		res.moveToFirst();

		while(res.isAfterLast() == false){
			{
				String DataLog = "";
				for(int i =0;i< res.getColumnCount(); i++){
					// getType reports the type actually stored in each cell. A column declared
					// text can therefore print as an integer if a number was stored there.
					switch(res.getType(i)){
					case Cursor.FIELD_TYPE_NULL:
						DataLog = DataLog+"NULL:";
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						DataLog = DataLog+res.getInt(i)+":";
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						DataLog = DataLog+res.getFloat(i)+":";
						break;
					case Cursor.FIELD_TYPE_STRING:
						DataLog = DataLog+res.getString(i)+":";
						break;
					case Cursor.FIELD_TYPE_BLOB:
						DataLog = DataLog+"IMAGE"+":";
					}
				}
				Log.v("DATA:",DataLog);
			}
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	

}

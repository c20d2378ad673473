/*
 * Stores the sites a user adds in one SQLite table and keeps the two app modes apart through the
 * type column. Rows written while AppState.isRedMode is true get type 1, and other rows get type
 * 0. Reads filter on the same flag, so each mode lists only its own sites. Schema changes discard
 * the table and rebuild it empty.
 */
package com.sm.webbrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sm.adnewsites.SiteInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddedSiteDatabase extends SQLiteOpenHelper {
	
	public static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_NAME = "AddedSiteDBSM";
	
	public AddedSiteDatabase(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	
	}
	
	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss in the default time zone.
	 */
	private String formatTimestamp() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Date date = new Date(System.currentTimeMillis());
		
		return sdf.format(date);
	
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert. The id column is INTEGER PRIMARY
	 * KEY, so the returned value is the same id that getAllSites later reports and deleteSite
	 * expects.
	 */
	public long insertSite(SiteInfo addedSite) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("name", addedSite.name);
		
		values.put("url", addedSite.url);
		
		values.put("created_at", formatTimestamp());
		
		values.put("image", addedSite.icon);
		
		// The flag is read at insert time, so a site added in red mode is stored with type 1 and
		// shows only in red-mode listings.
		if(AppState.isRedMode){
		values.put("type", 1);
		}else{
			values.put("type", 0);
		}
		
		return db.insert("addedsites", null, values);
	
	}
	
	/**
	 * Builds one AddedSite per matching row, in SQLite's row order; an empty table or a mode with
	 * no rows gives an empty list.
	 */
	public List<AddedSite> getAllSites() {
		
		List<AddedSite> sites = new ArrayList<AddedSite>();
		String selectQuery;
		if(AppState.isRedMode){
		  selectQuery = "SELECT  * FROM addedsites WHERE type=1";
		}else{
			 selectQuery = "SELECT  * FROM addedsites WHERE type=0";
		}
		
		Log.e("AddedSiteDB", selectQuery);
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.rawQuery(selectQuery, null);
		
		// moveToFirst is false on an empty result, which skips the do-while that would otherwise
		// read a row that does not exist.
		if (c.moveToFirst()) {
			
			do {
				
				AddedSite site = new AddedSite();
				
				site.id = c.getInt(c.getColumnIndex("id"));
				
				site.title = c.getString(c.getColumnIndex("name"));
				
				site.url = c.getString(c.getColumnIndex("url"));
				
				site.createdAt = c.getString(c.getColumnIndex("created_at"));
				
				site.icon = c.getString(c.getColumnIndex("image"));
				
				sites.add(site);
			
			} while (c.moveToNext());
		
		}
		c.close();
		
		return sites;
	
	}
	
	
	public void deleteSite(long id) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// An id with no matching row deletes nothing and raises no error.
		db.delete("addedsites", "id = ?", new String[] {String.valueOf(id)});
	
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_SITES_TABLE = "CREATE TABLE "
				+"addedsites"
				+ "(id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "url TEXT,"
				+ "created_at DATETIME,"
				+ "image TEXT,"
				+ "type INTEGER)";
		
		db.execSQL(CREATE_SITES_TABLE);
	
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Every stored site of both modes is lost on a version change, because the table is
		// dropped before onCreate recreates it.
		db.execSQL("DROP TABLE IF EXISTS " + "addedsites");
		
		onCreate(db);

	}

}

/*
 * Holds the schema of the app's local SQLite database "emac.db": six tables whose columns are all
 * text, with no declared keys or foreign keys. The public table and column constants are the names
 * that data-source classes, such as OfflineAccessLogDataDataSource, use to build their queries.
 * SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade when the
 * stored version is older than DATABASE_VERSION. onUpgrade drops every table and rebuilds the
 * schema, so any version bump wipes all stored rows.
 */
package de.lansatec.elock.emac.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ElockEMACAppSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_TIME_ZONES = "time_zones";
	/**
	 * The same column name appears in time_zones and in uid_data, where it links a uid row to a
	 * time zone by value only.
	 */
	public static final String	COLUMN_TIMEZONE_ID = "timezone_id";
	public static final String	COLUMN_TIMEZONE_NAME = "timezone_name";
	public static final String	COLUMN_DAYTYPE = "daytype";
	public static final String	COLUMN_TIME_FROM1 = "time_from1";
	public static final String	COLUMN_TIME_TO1 = "time_to1";
	public static final String	COLUMN_TIME_FROM2 = "time_from2";
	public static final String	COLUMN_TIME_TO2 = "time_to2";
	public static final String	COLUMN_TIME_FROM3 = "time_from3";
	public static final String	COLUMN_TIME_TO3 = "time_to3";
	
	public static final String TABLE_OFFLINE_ZONES = "offline_zones";
	public static final String	COLUMN_OFFLINEZONE_ID = "offlinezone_id";
	public static final String	COLUMN_OFFLINEZONE_NAME = "offlinezone_name";
	
	public static final String TABLE_OFFLINETAG_DATA = "offline_data";
	/**
	 * Used only by offline_data. Its tables have no declared primary key, so rows are identified
	 * by SQLite's implicit rowid.
	 */
	public static final String	COLUMN_ID = "id";
	/**
	 * Shared by offline_data and offline_accesslogs. Renaming it changes both create statements at
	 * once.
	 */
	public static final String	COLUMN_ZONE_ID = "zone_id";
	public static final String	COLUMN_ACCESS_TAG = "access_tag";
	public static final String	COLUMN_TAG_NUMBER = "tag_number";
	public static final String	COLUMN_CUSTOMER_ID = "customer_id";
	public static final String	COLUMN_USER_NAME = "user_name";
	public static final String	COLUMN_USER_LASTNAME = "user_lastname";
	public static final String	COLUMN_BIRTHDAY = "birthday";
	public static final String	COLUMN_REMARKS = "remarks";
	public static final String	COLUMN_ACTIVE = "active";
	
	public static final String TABLE_ROOM_ZONES = "room_zones";
	/**
	 * Used both as the key column of room_zones and as the link column in uid_data.
	 */
	public static final String	COLUMN_ROOM_ZONE_ID = "roomzone_id";
	public static final String	COLUMN_ROOM_ZONE_NAME = "zone_name";
	
	public static final String TABLE_UID_DATA = "uid_data";
	public static final String	COLUMN_UID = "uid";
	public static final String	COLUMN_GROUP = "staff_group";
	public static final String	COLUMN_PERSON = "person";
	public static final String	COLUMN_PERSON_ID = "person_id";
	public static final String	COLUMN_HANDSET_ID = "handset_id";
	public static final String	COLUMN_BLOCK_REASON = "block_reason";
	public static final String	COLUMN_NAME = "name";
	public static final String	COLUMN_LASTNAME = "lastname";
	
	public static final String TABLE_OFFLINEACCESSLOG_DATA = "offline_accesslogs";
	public static final String	COLUMN_CHECKTIME = "checktime";
	public static final String	COLUMN_OUTCOME = "outcome";

	
	private static final String DATABASE_NAME = "emac.db";
	/**
	 * Raising this number makes every existing install run onUpgrade on its next open, which drops
	 * all six tables with their data.
	 */
	private static final int DATABASE_VERSION = 2;
	
	//Query to create the database
	
	private static final String DATABASE_CREATE_TIMEZONE = "create table "
			+ TABLE_TIME_ZONES + "(" 
			+ COLUMN_TIMEZONE_ID + " text not null, " 
			+ COLUMN_TIMEZONE_NAME + " text not null, " 
			+ COLUMN_DAYTYPE + " text not null, "
			+ COLUMN_TIME_FROM1 + " text not null , "
			+ COLUMN_TIME_TO1 + " text not null ,"
			+ COLUMN_TIME_FROM2 + " text not null , "
			+ COLUMN_TIME_TO2 + " text not null ,"
			+ COLUMN_TIME_FROM3 + " text not null , "
			+ COLUMN_TIME_TO3 + " text not null);";
	
	/**
	 * Both columns are not null, so an insert that leaves either one out fails.
	 */
	private static final String DATABASE_CREATE_OFFLINEZONE = "create table "
			+ TABLE_OFFLINE_ZONES + "(" 
			+ COLUMN_OFFLINEZONE_ID + " text not null, " 
			+ COLUMN_OFFLINEZONE_NAME + " text not null);";
	
	/**
	 * Every column is not null, so an insert must supply all ten values.
	 */
	private static final String DATABASE_CREATE_OFFLINETAGDATA = "create table "
			+ TABLE_OFFLINETAG_DATA + "(" 
			+ COLUMN_ID + " text not null, " 
			+ COLUMN_ZONE_ID + " text not null, " 
			+ COLUMN_ACCESS_TAG + " text not null, "
			+ COLUMN_TAG_NUMBER + " text not null , "
			+ COLUMN_CUSTOMER_ID + " text not null ,"
			+ COLUMN_USER_NAME + " text not null , "
			+ COLUMN_USER_LASTNAME + " text not null ,"
			+ COLUMN_BIRTHDAY + " text not null , "
			+ COLUMN_REMARKS + " text not null ,"
			+ COLUMN_ACTIVE + " text not null);";
	
	/**
	 * The id is UNIQUE but nullable. SQLite lets several rows hold NULL here, while a repeated
	 * non-null id makes the insert fail.
	 */
	private static final String DATABASE_CREATE_ROOMZONE = "create table "
			+ TABLE_ROOM_ZONES + "(" 
			+ COLUMN_ROOM_ZONE_ID + " text UNIQUE, " 
			+ COLUMN_ROOM_ZONE_NAME + " text not null);";
	
	/**
	 * The room-zone and time-zone columns reuse the names from their own tables. Nothing in the
	 * schema enforces that the referenced rows exist.
	 */
	private static final String DATABASE_CREATE_UID_DATA = "create table "
			+ TABLE_UID_DATA + "(" 
			+ COLUMN_UID + " text not null, " 
			+ COLUMN_ROOM_ZONE_ID + " text not null, " 
			+ COLUMN_TIMEZONE_ID + " text not null ,"
			+ COLUMN_BLOCK_REASON + " text not null, " 
			+ COLUMN_GROUP + " text not null, " 
			+ COLUMN_PERSON + " text not null, " 
			+ COLUMN_PERSON_ID + " text not null);";
	
	/**
	 * Rows carry no id column. The data source reads a freshly inserted row back by its implicit
	 * rowid.
	 */
	private static final String DATABASE_CREATE_OFFLINEACCESSLOGDATA = "create table "
			+ TABLE_OFFLINEACCESSLOG_DATA + "(" 
			+ COLUMN_ZONE_ID + " text not null, " 
			+ COLUMN_ACCESS_TAG + " text not null, " 
			+ COLUMN_CHECKTIME + " text not null , "
			+ COLUMN_OUTCOME + " text not null);";
	

	
	/**
	 * Nothing is opened here. The file is created or upgraded on the first getWritableDatabase or
	 * getReadableDatabase call, and null selects the default cursor factory.
	 */
	public ElockEMACAppSQLiteHelper(Context context) {
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		 // The helper runs onCreate inside a transaction, so if any statement throws, none of the
		 // tables are kept. Order does not matter because no table references another.
		 database.execSQL(DATABASE_CREATE_TIMEZONE);
		 database.execSQL(DATABASE_CREATE_OFFLINETAGDATA);
		 database.execSQL(DATABASE_CREATE_OFFLINEZONE);
		 database.execSQL(DATABASE_CREATE_ROOMZONE);
		 database.execSQL(DATABASE_CREATE_UID_DATA);
		 database.execSQL(DATABASE_CREATE_OFFLINEACCESSLOGDATA);

	}
	

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(ElockEMACAppSQLiteHelper.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		
		// IF EXISTS keeps the upgrade going when a table is already missing.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_ZONES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_ZONES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINETAG_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_ZONES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UID_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINEACCESSLOG_DATA);
		// Rebuilds all six tables empty, using the same statements as a fresh install.
		onCreate(db);
	}
}

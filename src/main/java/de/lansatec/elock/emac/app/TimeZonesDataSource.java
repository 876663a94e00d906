/*
 * Stores and reads rows of the time_zones table through one writable SQLiteDatabase handle that
 * open() obtains from ElockEMACAppSQLiteHelper, so open() must run before any other method. Rows
 * come in either one at a time from arguments or in bulk from a semicolon-separated file, and
 * every read maps cursor rows back into TimeZonesData through cursorToTimeZoneData. That mapper
 * reads columns by position, which ties it to the order of allColumns.
 */
package de.lansatec.elock.emac.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TimeZonesDataSource 
{
	/**
	 * The order here must match the indexes 0 to 8 used in cursorToTimeZoneData.
	 */
	private String[] allColumns = { "timezone_id", "timezone_name", "daytype", "time_from1", "time_to1", "time_from2", "time_to2", "time_from3", "time_to3" };
	// we set all Columns here to perform a SELECT * FROM statement
	  
	  private SQLiteDatabase database;
	  private ElockEMACAppSQLiteHelper dbHelper;

	  public TimeZonesDataSource(Context context) {
	    dbHelper = new ElockEMACAppSQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  
	  
	  /**
	   * Inserts the row, then uses the rowid that insert returns to read the stored row back, so
	   * the result shows the values as the table holds them, with timezone_id read back as a long.
	   */
	  public TimeZonesData createTimeZoneData(String timezone_id, String timezone_name, String daytype, String time_from1, String time_to1, String time_from2, String time_to2, String time_from3, String time_to3) 
	  {
		  ContentValues values = new ContentValues();
		  
		  values.put("timezone_id", timezone_id);
		  values.put("timezone_name", timezone_name);
		  values.put("daytype", daytype);
		  values.put("time_from1", time_from1);
		  values.put("time_to1", time_to1);
		  values.put("time_from2", time_from2);
		  values.put("time_to2", time_to2);
		  values.put("time_from3", time_from3);
		  values.put("time_to3", time_to3);
		  
		  long insertId = database.insert("time_zones", null, values);
		     
		  Cursor cursor = database.query("time_zones", allColumns, "rowid = ?", new String[] { String.valueOf(insertId) }, null, null, null);
		      
		  cursor.moveToFirst();
		    TimeZonesData newTimeZoneData = cursorToTimeZoneData(cursor);
		    cursor.close();
		    return newTimeZoneData;
	  }
	  
	  
	  
	  /**
	   * Same insert as createTimeZoneData but without reading the row back, so it returns nothing
	   * and needs no cursor.
	   */
	  public void insertTimeZoneDataData(String timezone_id, String timezone_name, String daytype, String time_from1, String time_to1, String time_from2, String time_to2, String time_from3, String time_to3) 
	  {
		  ContentValues values = new ContentValues();
		  
		  values.put("timezone_id", timezone_id);
		  values.put("timezone_name", timezone_name);
		  values.put("daytype", daytype);
		  values.put("time_from1", time_from1);
		  values.put("time_to1", time_to1);
		  values.put("time_from2", time_from2);
		  values.put("time_to2", time_to2);
		  values.put("time_from3", time_from3);
		  values.put("time_to3", time_to3);
		  
		  database.insert("time_zones", null, values);
		     
	  }
	  
	  
	  
	  
	  /**
	   * Imports ZONES.csv line by line. Fields are split on ';' plus any following whitespace, and
	   * a line with fewer than 9 fields is skipped.
	   */
	  public String importTimeZoneDataData()
	  {
		  // Stays "Error occured" unless the whole file is read, becoming "done" on success or
		  // "File not found" on any IOException.
		  String result = "Error occured";
		
		  
		  Log.i("TEST","Import of UID_ZONES");
		  // A relative path, resolved against the process's working directory.
		  String FILENAME = "sdcard/EMAC/ZONES.csv";
		 
		  Log.i("TEST","opening file: " + FILENAME);
		  FileInputStream fIn;
		  try 
		  {
			  Log.i("TEST","deleted previous data");
			 
			  //open file for reading
			  fIn = new FileInputStream (new File(FILENAME));
		      
		      BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn) );
		      String aDataRow = "";
			
			  Log.i("TEST","begin reading");
			  // The transaction begins only after the file opened, so an open failure reaches the
			  // catch with no transaction active, which is why both handlers check inTransaction
			  // first.
			  database.beginTransaction();
			  int listAdd = 0;
			
			  while ((aDataRow = myReader.readLine()) != null) 
			  {
				  // listAdd counts inserted rows only, so this also fires on the first line read
				  // and on every line read while the count sits at a multiple of 100, such as a
				  // header or short line at count 0; each firing commits what was pending and
				  // starts a new transaction.
				  if(listAdd%100==0)
				  {
					  //commit the inserted rows in batches of 100
					  database.setTransactionSuccessful();
					  database.endTransaction();
					  database.beginTransaction();
				  }
				  
				  Log.i("TEST","loading new line " + listAdd + ":" + aDataRow);
				  // For "7; Office;  MO-FR;08:00" the split gives "7", "Office", "MO-FR", "08:00";
				  // trailing empty fields are dropped by split, so a line ending in empty fields
				  // has fewer entries and may fall below 9.
				  String[] zone_arr = aDataRow.split(";\\s*");
				  if(zone_arr.length < 9)
				  {
					  Log.i("TEST","parameters don't match");
					  continue;
				  }
				  else if(zone_arr[0].contains("UID"))
				  {
					  //UID is defined within the first parameter
					  //thus we skip this row as it can be only the first row
					  Log.i("TEST","skipping row as it is the first row");
					  continue;
				  }
				  
				  //insert new data
				  ContentValues values = new ContentValues();
				  
				  values.put("timezone_id", zone_arr[0]);
				  values.put("timezone_name", zone_arr[1]);
				  values.put("daytype", zone_arr[2]);
				  values.put("time_from1", zone_arr[3]);
				  values.put("time_to1", zone_arr[4]);
				  values.put("time_from2", zone_arr[5]);
				  values.put("time_to2", zone_arr[6]);
				  values.put("time_from3", zone_arr[7]);
				  values.put("time_to3", zone_arr[8]);
				  
				  database.insert("time_zones", null, values);
				  listAdd++;
			  }
			 
			  Log.i("TEST","ending transaction");
			  //mark transaction as sucessful to commit changes
			  database.setTransactionSuccessful();
			  //end transaction
			  database.endTransaction();
			
			  myReader.close();
			  result = "done";
			
	      } 
		  catch (IOException e) 
		  {
			  Log.i("TEST","File not found");
			  if (database.inTransaction()) database.endTransaction(); // rolls back only the current batch
			  result = "File not found";
		  }  
		  catch (Exception e)
		  {
			  Log.i("TEST","exception while inserting timezone data");
		  	  e.printStackTrace();
		  	  if (database.inTransaction()) database.endTransaction(); // rolls back only the current batch
		  	  result = "Error occured";
		  }
	        
	      return result;
	  }
	  
	  public void deleteTimeZoneData() 
	  {
		  // With no where clause every row of time_zones is deleted.
		  database.delete("time_zones", null, null);    
		     
	  }
	  
	  
	  public List<TimeZonesData> getAllTimeZoneData() {
		    List<TimeZonesData> timeZoneDatas = new ArrayList<TimeZonesData>();

		    Cursor cursor = database.query("time_zones", allColumns, null, null, null, null, null);

		    // On an empty result moveToFirst leaves the cursor after the last row, so the loop
		    // never runs and an empty list is returned.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      TimeZonesData timeZoneData = cursorToTimeZoneData(cursor);
		      timeZoneDatas.add(timeZoneData);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return timeZoneDatas;
		  }
	  
	  
	  public List<TimeZonesData> getTimeZoneData(String timezone_id) 
	  {
		    List<TimeZonesData> timeZoneDatas = new ArrayList<TimeZonesData>();
		    // String.valueOf turns a null id into the text "null" instead of matching SQL NULL;
		    // every matching row is returned, so duplicate ids from repeated imports all appear.
		    Cursor cursor = database.query("time_zones", allColumns, "timezone_id=?",
		    		new String[] { String.valueOf(timezone_id) }, null, null, null);
		      
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      TimeZonesData timeZoneData = cursorToTimeZoneData(cursor);
		      timeZoneDatas.add(timeZoneData);
		      cursor.moveToNext();
		    }
		        // make sure to close the cursor
		    cursor.close();
		    return timeZoneDatas;
	  }
	  
	  private TimeZonesData cursorToTimeZoneData(Cursor cursor) 
	  {
		    TimeZonesData timeZoneData = new TimeZonesData();
		    // The id column is read as a long, while the other eight columns are read as strings
		    // in allColumns order.
		    timeZoneData.setTimeZone_id(cursor.getLong(0));
		    timeZoneData.setTimeZone_name(cursor.getString(1));
		    timeZoneData.setDaytype(cursor.getString(2));
		    timeZoneData.setTime_from1(cursor.getString(3));
		    timeZoneData.setTime_to1(cursor.getString(4));
		    timeZoneData.setTime_from2(cursor.getString(5));
		    timeZoneData.setTime_to2(cursor.getString(6));
		    timeZoneData.setTime_from3(cursor.getString(7));
		    timeZoneData.setTime_to3(cursor.getString(8));
		    
		    return timeZoneData;
	  }
}

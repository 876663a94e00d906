/*
 * Stores and reads rows of the uid_data table, which link a uid to a room zone, a time zone, a
 * block reason, a staff group and a person. open() must be called first to set the shared writable
 * database handle; rows are added singly from arguments or in bulk from a semicolon-separated
 * file, and all queries convert rows through cursorToUidDataData. That converter reads by
 * position, so it depends on the column order in allColumns.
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

public class UidDataDataSource 
{
	/**
	 * cursorToUidDataData reads indexes 0 to 6 in exactly this order.
	 */
	private String[] allColumns = { "uid", "timezone_id", "roomzone_id", "block_reason", "staff_group", "person", "person_id" };
	// we set all Columns here to perform a SELECT * FROM statement
	  
	  private SQLiteDatabase database;
	  private ElockEMACAppSQLiteHelper dbHelper;

	  public UidDataDataSource(Context context) {
	    dbHelper = new ElockEMACAppSQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  
	  
	  /**
	   * The parameter order puts roomzone_id before timezone_id, unlike allColumns, but each value
	   * is stored under its own column name. The rowid returned by insert is used to read the
	   * stored row back.
	   */
	  public UidDataData createUidDataData(String u_id, String roomzone_id, String timezone_id, String block_reason, String group, String person, String person_id) 
	  {
		  ContentValues values = new ContentValues();
		    values.put("uid", u_id);
		    values.put("timezone_id", timezone_id);
		    values.put("roomzone_id", roomzone_id);
		    values.put("block_reason", block_reason);
		    values.put("staff_group", group);
		    values.put("person", person);
		    values.put("person_id", person_id);
		    
		    long insertId = database.insert("uid_data", null, values);
		    
		    Cursor cursor = database.query("uid_data", allColumns, "rowid = ?", new String[] { String.valueOf(insertId) }, null, null, null);
		      
		    cursor.moveToFirst();
		    UidDataData newUidDataData = cursorToUidDataData(cursor);
		    cursor.close();
		    return newUidDataData;
	  }
	  
	  
	  /**
	   * Imports UID_ZONES.csv. A line with fewer than 11 ';'-separated fields is skipped, because
	   * index 10 is read.
	   */
	  public String importUidDataData()
	  {
		  // Becomes "done", "File not found" or "Error occured"; it stays empty only if no path
		  // through the method sets it.
		  String result = "";
		  try 
		  {
			  Log.i("TEST","Import of UID_ZONES");
			  // A relative path, resolved against the process's working directory and different
			  // from the one used for ZONES.csv.
			  String FILENAME = "storage/sdcard0/EMAC/UID_ZONES.csv";
			 
			  Log.i("TEST","opening file: " + FILENAME);
			
			  Log.i("TEST","deleted previous data");
			 
			  //open file for reading
		      FileInputStream fIn = new FileInputStream (new File(FILENAME));
		      
		      BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn) );
		      String aDataRow = "";
		      
			  Log.i("TEST","begin reading");
			  database.beginTransaction();
			  int listAdd = 0;
			  
			  while ((aDataRow = myReader.readLine()) != null) 
			  {
				  // listAdd grows only on inserts, so this commits and restarts on the first line
				  // and on every line read while the count is at a multiple of 100, including
				  // skipped lines.
				  if(listAdd%100==0)
				  {
					  //commit the inserted rows in batches of 100
					  database.setTransactionSuccessful();
					  database.endTransaction();
					  database.beginTransaction();
				  }
				 
				  Log.i("TEST","loading new line " + listAdd + ":" + aDataRow);
				  String[] zone_arr = aDataRow.split(";\\s*");
				  if(zone_arr.length < 11)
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
				 
				  Log.i("TEST","timezone from file: " + zone_arr[2]);
				  // Only the first space-separated token of field 2 is kept as timezone_id, e.g.
				  // "12 Weekdays" gives "12".
				  String[] timezone_arr = zone_arr[2].split(" \\s*");
				  Log.i("TEST","timezone_id after split: " + timezone_arr[0]);
				  
				  //insert new data
				  ContentValues values = new ContentValues();
				  
				  // Fields 3, 8 and 9 are not stored. Fields are taken by position: 0 uid, 1 room
				  // zone, 4 group, 7 person id and 10 block reason.
				  values.put("uid", zone_arr[0]);
				  values.put("timezone_id", timezone_arr[0]);
				  values.put("roomzone_id", zone_arr[1]);
				  values.put("block_reason", zone_arr[10]);
				  values.put("staff_group", zone_arr[4]);
				  // Fields 6 and 5 are joined in reverse order with a space, so "Last" in field 5
				  // and "First" in field 6 store "First Last".
				  values.put("person", zone_arr[6] + " " + zone_arr[5]);
				  values.put("person_id", zone_arr[7]);
				  
				  database.insert("uid_data", null, values);
				  listAdd++;
			  }
			 
			  Log.i("TEST","ending transaction");
			  //mark transaction as successful to commit changes
			  database.setTransactionSuccessful();
			  //end transaction
			  database.endTransaction();
			
			  myReader.close();
			  result = "done";
	        }
			catch (IOException e) 
			{
				Log.i("TEST","File not found");
				// the transaction may not have been started yet
				if (database.inTransaction())
				{
					database.endTransaction();
				}
				result = "File not found";
			}  
	        catch (Exception e)
        	{
	        	 Log.i("TEST","exception while inserting timezone data");
	        	 e.printStackTrace();
	        	 if (database.inTransaction())
	        	 {
	        		 database.endTransaction();
	        	 }
	        	 result = "Error occured";
        	}
	        
	        return result;
	  }
	  
	  public void deleteUidDataData() 
	  {
		  // A null where clause removes every uid_data row.
		  database.delete("uid_data", null, null);    
		     
	  }
	  
	  
	  public List<UidDataData> getAllUidDataData() {
		    List<UidDataData> uDdatas = new ArrayList<UidDataData>();

		    Cursor cursor = database.query("uid_data", allColumns, null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      UidDataData uIdDataData = cursorToUidDataData(cursor);
		      uDdatas.add(uIdDataData);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return uDdatas;
		  }
	  
	  
	  public List<UidDataData> getUidDataData(String uid) 
	  {
		    List<UidDataData> uDdatas = new ArrayList<UidDataData>();
		    // String.valueOf makes a null uid the text "null"; all rows with that uid are
		    // returned, so a uid imported twice yields two entries.
		    Cursor cursor = database.query("uid_data", allColumns, "uid=?",
		    		new String[] { String.valueOf(uid) }, null, null, null);
		      
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      UidDataData uIdDataData = cursorToUidDataData(cursor);
		      uDdatas.add(uIdDataData);
		      cursor.moveToNext();
		    }
		        // make sure to close the cursor
		    cursor.close();
		    return uDdatas;
	  }
	  
	  public List<UidDataData> getUniqueZoneData() 
	  {
		    List<UidDataData> uDdatas = new ArrayList<UidDataData>();
		    
		    // Grouping by roomzone_id returns one row per room zone; the other columns come from
		    // one row of each group, chosen by SQLite and not by any ordering given here.
		    Cursor cursor =  database.query(true, "uid_data", allColumns, 
                    null, null, "roomzone_id", null, null, null);
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      UidDataData uIdDataData = cursorToUidDataData(cursor);
		      uDdatas.add(uIdDataData);
		      cursor.moveToNext();
		    }
		        // make sure to close the cursor
		    cursor.close();
		    return uDdatas;
	  }
	  
	  /**
	   * Columns are read by position as strings, following allColumns, so roomzone_id is index 2
	   * and timezone_id index 1.
	   */
	  private UidDataData cursorToUidDataData(Cursor cursor) 
	  {
		  UidDataData uIdDataData = new UidDataData();
		  uIdDataData.setU_id(cursor.getString(0));
		  uIdDataData.setTimezone_id(cursor.getString(1));
		  uIdDataData.setRoomzone_id(cursor.getString(2));
		  uIdDataData.setBlock_reason(cursor.getString(3));
		  uIdDataData.setGroup(cursor.getString(4));
		  uIdDataData.setPerson(cursor.getString(5));
		  uIdDataData.setPerson_id(cursor.getString(6));
		    
		  return uIdDataData;
	  }
}

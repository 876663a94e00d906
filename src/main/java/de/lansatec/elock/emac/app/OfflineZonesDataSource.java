/*
 * Keeps the offline zone list in the offline_zones SQLite table and reads it back as
 * OfflineZonesData objects. open() must run before the other methods, because each of them uses
 * the database field it sets. The import asks GetZonesRestCall for this device's zones and swaps
 * the table's contents inside one transaction. The other methods insert single zones, delete all,
 * or read zones back through one cursor mapper that turns the id into a long.
 */
package de.lansatec.elock.emac.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineZonesDataSource {

	  // Database fields
	  private SQLiteDatabase database;
	  private ElockEMACAppSQLiteHelper dbHelper;
	  /**
	   * Order matters: cursorToOfflineZoneData reads index 0 as the id and index 1 as the name.
	   */
	  private String[] allColumns = { "offlinezone_id",
			  "offlinezone_name" };
	
	  public OfflineZonesDataSource(Context context) {
		dbHelper = new ElockEMACAppSQLiteHelper(context);
	  }

	  public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * Inserts one zone. The returned object is the inserted row, read back by its rowid as a
	   * long id and a name.
	   */
	  public OfflineZonesData createOfflineZoneData(String offlinezone_id, String offlinezone_name) {
	    ContentValues values = new ContentValues();
	    values.put("offlinezone_id", offlinezone_id);
	    values.put("offlinezone_name", offlinezone_name);
	    // The id is stored as the given text; the query below reads the new row back by the rowid
	    // that insert returns.
	    long insertId = database.insert("offline_zones", null,
	        values);
	    Cursor cursor = database.query("offline_zones",
	        allColumns, "rowid = ?", new String[] { String.valueOf(insertId) }, null, null, null);
	    cursor.moveToFirst();
	    OfflineZonesData newOfflineZoneData = cursorToOfflineZoneData(cursor);
	    cursor.close();
	    return newOfflineZoneData;
	  }
	  
	  
	  /**
	   * Same insert as createOfflineZoneData but without the read-back query; the rowid or -1 that
	   * insert returns is dropped.
	   */
	  public void insertOfflineZoneDataData(String offlinezone_id, String offlinezone_name) {
		    ContentValues values = new ContentValues();
		    values.put("offlinezone_id", offlinezone_id);
		    values.put("offlinezone_name", offlinezone_name);
		    database.insert("offline_zones", null,
		        values);
	  }
	  
	  /**
	   * Returns "done" once the new zones are committed and "Error occured" when anything in the
	   * try throws, in which case nothing is committed. Each JSON entry's "id" becomes
	   * offlinezone_id and its "zone_name" becomes offlinezone_name.
	   */
	  public String importOfflineZoneDataData(String android_id) {
			
			String status;
			
			
			try {
				Log.i("TEST","HERE WEBCALL FOR IMPORT");
				GetZonesRestCall ws = new GetZonesRestCall();	
				String webserviceresult = ws.wscall(android_id); //gets the result from the call of the REST class
					
				Log.i("TEST","webserviceresult: " + webserviceresult);
					
				database.beginTransaction();
					
				JSONObject wsresult = new JSONObject(webserviceresult);
									
				// getJSONArray throws when the reply is not an object holding a "zones" array,
				// before anything is deleted.
				JSONArray resultarray = wsresult.getJSONArray("zones");
				// The old zones go in the same transaction, so a failed import keeps them.
				deleteOfflineZoneData();
				
					
				//updating Model
					
					
				for (int j = 0; j < resultarray.length(); ++j) {
					    					    
				    JSONObject innerobject = resultarray.getJSONObject(j);
				        	        	        
				    // An empty object stops the loop; zones inserted before it are kept and
				    // committed.
				    if(innerobject.length()==0){
				    	Log.i("TEST","No Records found");
				    	break;
				    }
					  
					    ContentValues values = new ContentValues();
					    Log.i("TEST","adding zone_id:"+innerobject.getString("id")+"to Datasource");
					    values.put("offlinezone_id", innerobject.getString("id"));
					    values.put("offlinezone_name", innerobject.getString("zone_name"));
					    database.insert("offline_zones", null,
					        values);
								   			    
				}					
				// The only commit point; any exception earlier leaves the transaction unmarked, so
				// endTransaction in the catch rolls it back.
				database.setTransactionSuccessful();
				database.endTransaction();
					
				return "done";
			
			} catch (Exception e) {
				Log.i("TEST", "exception while inserting timezone data");
				e.printStackTrace();
				// do not leave a failed import's transaction open
				if (database.inTransaction()) {
					database.endTransaction();
				}
				
				status = "Error occured";
										
			}
			return status;	    		   	    

	  }
	  	  
	  public void deleteOfflineZoneData() {
		  
		  database.delete("offline_zones", null, null);

	  }

	  public List<OfflineZonesData> getAllOfflineZoneData() {
	    List<OfflineZonesData> offlineZoneDatas = new ArrayList<OfflineZonesData>();

	    Cursor cursor = database.query("offline_zones",
	        allColumns, null, null, null, null, null);

	    cursor.moveToFirst();
	    // An empty table gives an empty list, since isAfterLast is true right after moveToFirst.
	    while (!cursor.isAfterLast()) {
	      OfflineZonesData offlineZoneData = cursorToOfflineZoneData(cursor);
	      offlineZoneDatas.add(offlineZoneData);
	      cursor.moveToNext();
	    }
	    
	    // make sure to close the cursor
	    cursor.close();
	    return offlineZoneDatas;
	  }
	  
	  /**
	   * Compares against the text form of offlinezone_id; a null argument searches for the literal
	   * "null".
	   */
	  public List<OfflineZonesData> getOfflineZoneData(String offlinezone_id) {
		    List<OfflineZonesData> offlineZoneDatas = new ArrayList<OfflineZonesData>();

		    Cursor cursor = database.query("offline_zones",
		        allColumns, "offlinezone_id=?", new String[] { String.valueOf(offlinezone_id) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      OfflineZonesData offlineZoneData = cursorToOfflineZoneData(cursor);
		      offlineZoneDatas.add(offlineZoneData);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return offlineZoneDatas;
		  }
	
	  private OfflineZonesData cursorToOfflineZoneData(Cursor cursor) {
		 OfflineZonesData offlineZoneData = new OfflineZonesData();
		 // The id was inserted as text; getLong lets SQLite convert it, so "12" comes back as 12.
		 offlineZoneData.setOfflineZone_id(cursor.getLong(0));
		 offlineZoneData.setOfflineZone_name(cursor.getString(1));
	    return offlineZoneData;
	  }
}

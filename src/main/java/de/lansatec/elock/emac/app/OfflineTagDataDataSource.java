/*
 * Keeps a local SQLite copy of access tag records in the offline_data table and reads them back as
 * OfflineTagDataData objects. Call open() before any other method, because every query and insert
 * goes through the database field that open() sets, and call close() afterwards. The import asks
 * GetAccessTagsRestCall for this device's tags and replaces the whole table in one transaction.
 * The read methods all turn cursor rows into objects through one shared mapper that depends on the
 * column order of allColumns.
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

public class OfflineTagDataDataSource {

	  // Database fields
	  private SQLiteDatabase database;
	  /**
	   * Built from the constructor's context; open() stores its writable database, and close()
	   * closes the helper, which also closes that database.
	   */
	  private ElockEMACAppSQLiteHelper dbHelper;
	  /**
	   * The order here fixes the cursor indexes 0 to 9 that cursorToOfflineTagDataData reads, so
	   * adding or moving a name means changing that mapper too.
	   */
	  private String[] allColumns = { "id",
			  "zone_id",
			  "access_tag",
			  "tag_number",
			  "customer_id",
		      "user_name",
		      "user_lastname",
		      "birthday",
		      "remarks",
		      "active"
		      };
	
	  public OfflineTagDataDataSource(Context context) {
		dbHelper = new ElockEMACAppSQLiteHelper(context);
	  }

	  public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	  }

	  
	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * Inserts one tag row with every field stored as a string. The returned object is the
	   * inserted row, read back by its rowid.
	   */
	  public OfflineTagDataData createOfflineTagDataData(String id, String zone_id, String access_tag, String tag_number, String customer_id, String user_name, String user_lastname, String birthday, String remarks, String active) {
	    ContentValues values = new ContentValues();
	    values.put("id", id);
	    values.put("zone_id", zone_id);
	    values.put("access_tag", access_tag);
	    values.put("tag_number", tag_number);
	    values.put("customer_id", customer_id);
	    values.put("user_name", user_name);
	    values.put("user_lastname", user_lastname);
	    values.put("birthday", birthday);
	    values.put("remarks", remarks);
	    values.put("active", active);	    
	    // insert returns the new row's rowid, which the query below uses to read back exactly this
	    // row; on failure it returns -1 instead of throwing.
	    long insertId = database.insert("offline_data", null,
	        values);
	    Cursor cursor = database.query("offline_data",
	        allColumns, "rowid = ?", new String[] { String.valueOf(insertId) }, null, null, null);
	    cursor.moveToFirst();
	    OfflineTagDataData newOfflineTagDataData = cursorToOfflineTagDataData(cursor);
	    cursor.close();
	    return newOfflineTagDataData;
	  }
	  
	  /**
	   * Fetches the tags for this device and inserts them inside one transaction. It returns
	   * "done" on success and "Error occured" when any step throws. The old rows are deleted
	   * inside the same transaction.
	   */
	  public String importOfflineTagDataData(String android_id) {
			
			String status;
			
			try {
				
				GetAccessTagsRestCall ws = new GetAccessTagsRestCall();	
				
				// The device id goes to the server, whose JSON text must hold a "tags" array or
				// the parsing below throws into the catch.
				String webserviceresult = ws.wscall(android_id); //gets the result from the call of the REST class
				Log.i("TEST","webserviceresult: " + webserviceresult);
				// From here on, every delete and insert is held until setTransactionSuccessful and
				// endTransaction commit them together.
				database.beginTransaction();
					
				JSONObject wsresult = new JSONObject(webserviceresult);
									
				JSONArray resultarray = wsresult.getJSONArray("tags");
				// The old tags go in the same transaction, so a failed import keeps them.
				deleteOfflineTagDataData();
				
				//updating Model				
				for (int j = 0; j < resultarray.length(); ++j) {
				    JSONObject innerobject = resultarray.getJSONObject(j);
				        	        	        
				    // An empty object ends the loop early, and rows inserted before it are still
				    // committed; for example [{tag}, {}, {tag}] stores only the first tag.
				    if(innerobject.length()==0){
				    	Log.i("TEST","No Records found");
				    	break;
				    }
					  
				    // getString throws JSONException for a missing key, which aborts and rolls
				    // back the whole import, while a failed insert only returns -1 and the loop
				    // goes on.
				    ContentValues values = new ContentValues();
				    values.put("id", innerobject.getString("id"));
				    values.put("zone_id", innerobject.getString("zone_id"));
				    values.put("access_tag", innerobject.getString("access_tag"));
				    values.put("tag_number", innerobject.getString("tag_number"));
				    values.put("customer_id", innerobject.getString("customer_id"));
				    values.put("user_name", innerobject.getString("user_name"));
				    values.put("user_lastname", innerobject.getString("user_lastname"));
				    values.put("birthday", innerobject.getString("birthday"));
				    values.put("remarks", innerobject.getString("remarks"));
				    values.put("active", innerobject.getString("active"));	    
				    database.insert("offline_data", null,
				        values);
								   			    
				}
							
				// Without this mark, endTransaction rolls back, which is how the catch path
				// discards a partial import.
				database.setTransactionSuccessful();
				database.endTransaction();
				
				return "done";
			
			} catch (Exception e) {
				Log.i("TEST", "exception while inserting timezone data");
				e.printStackTrace();
				database.endTransaction();
				
				status = "Error occured";
				
			}
			
			
			return status;	    		   	    

	  }
	  
	  /**
	   * Removes every row of offline_data; the import calls it inside its own transaction.
	   */
	  public void deleteOfflineTagDataData() {
		  
		  database.delete("offline_data", null, null);

	  }

	  public List<OfflineTagDataData> getAllOfflineTagDataData() {
	    List<OfflineTagDataData> offlineTagDataDatas = new ArrayList<OfflineTagDataData>();

	    Cursor cursor = database.query("offline_data",
	        allColumns, null, null, null, null, null);

	    cursor.moveToFirst();
	    // On an empty table isAfterLast is already true after moveToFirst, so the list comes back
	    // empty.
	    while (!cursor.isAfterLast()) {
	    	OfflineTagDataData offlineTagDataData = cursorToOfflineTagDataData(cursor);
	    	offlineTagDataDatas.add(offlineTagDataData);
	      cursor.moveToNext();
	    }
	    
	    // make sure to close the cursor
	    cursor.close();
	    return offlineTagDataDatas;
	  }
	  
	  /**
	   * Matches id against the access_tag column; a null argument becomes the text "null" through
	   * String.valueOf.
	   */
	  public List<OfflineTagDataData> getOfflineTagDataData(String id) {
		    List<OfflineTagDataData> offlineTagDataDatas = new ArrayList<OfflineTagDataData>();

		    Cursor cursor = database.query("offline_data",
		        allColumns, "access_tag=?", new String[] { String.valueOf(id) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	
		    	OfflineTagDataData offlineTagDataData = cursorToOfflineTagDataData(cursor);
		    	offlineTagDataDatas.add(offlineTagDataData);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return offlineTagDataDatas;
	  }
	  
	  public List<OfflineTagDataData> getUniqueZoneData() {
		    List<OfflineTagDataData> offlineTagDataDatas = new ArrayList<OfflineTagDataData>();

		    // distinct plus GROUP BY zone_id yields one row per zone_id, and SQLite fills the
		    // other columns of each row from an arbitrary row of that zone.
		    Cursor cursor = database.query(true,"offline_data",
		        allColumns, null, null, "zone_id", null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	OfflineTagDataData offlineTagDataData = cursorToOfflineTagDataData(cursor);
		    	offlineTagDataDatas.add(offlineTagDataData);
		      cursor.moveToNext();
		    }
		    
		    // make sure to close the cursor
		    cursor.close();
		    return offlineTagDataDatas;
	  }
	
	  /**
	   * Reads by position, not by name, so the cursor must have been queried with allColumns in
	   * that order; every field stays a string, active included.
	   */
	  private OfflineTagDataData cursorToOfflineTagDataData(Cursor cursor) {
		 OfflineTagDataData offlineTagDataData = new OfflineTagDataData();
		 offlineTagDataData.setId(cursor.getString(0));
		 offlineTagDataData.setZone_id(cursor.getString(1));
		 offlineTagDataData.setAccess_tag(cursor.getString(2));
		 offlineTagDataData.setTag_number(cursor.getString(3));
		 offlineTagDataData.setCustomer_id(cursor.getString(4));
		 offlineTagDataData.setUser_name(cursor.getString(5));
		 offlineTagDataData.setUser_lastname(cursor.getString(6));
		 offlineTagDataData.setBirthday(cursor.getString(7));
		 offlineTagDataData.setRemarks(cursor.getString(8));
		 offlineTagDataData.setActive(cursor.getString(9));
		 	return offlineTagDataData;
	  }
}

/*
 * Stores door access-log rows in the offline_accesslogs table, reads them back as
 * OfflineAccessLogDataData objects, and exports all of them in one upload. open must be called
 * first because it alone sets the database field, and close releases the helper. Export builds a
 * JSON payload from getAllOfflineAccessLogDataData and hands it to ImportAccessLogsRestCall, but
 * it does not remove rows. The table is cleared only through deleteOfflineAccessLogDataData.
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

public class OfflineAccessLogDataDataSource {

	// Database fields
	  private SQLiteDatabase database;
	  /**
	   * One helper per data source. It opens the same emac.db file as other helpers.
	   */
	  private ElockEMACAppSQLiteHelper dbHelper;
	  /**
	   * The order here fixes the indices 0 to 3 that cursorToOfflineAccessLogDataData reads, so
	   * reordering it swaps fields.
	   */
	  private String[] allColumns = { ElockEMACAppSQLiteHelper.COLUMN_ZONE_ID,
			  ElockEMACAppSQLiteHelper.COLUMN_ACCESS_TAG,
			  ElockEMACAppSQLiteHelper.COLUMN_CHECKTIME,
			  ElockEMACAppSQLiteHelper.COLUMN_OUTCOME,
			  };

	  /**
	   * Creating the helper does not touch the file; open does.
	   */
	  public OfflineAccessLogDataDataSource(Context context) {
		  dbHelper = new ElockEMACAppSQLiteHelper(context);
	  }

	  
	  /**
	   * The first call creates or upgrades the database and can throw if the file cannot be
	   * opened.
	   */
	  public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	  }
	  
	  /**
	   * Closes the helper's database. The database field still points at it, so calls after close
	   * fail.
	   */
	  public void close() {
		    dbHelper.close();
	  }
	  
	  /**
	   * The returned object is the inserted row, read back by its rowid.
	   */
	  public OfflineAccessLogDataData createOfflineAccessDataData(String zone_id, String access_tag, 
			  String checktime, String outcome) {
		    ContentValues values = new ContentValues();
		    Log.i("TEST", "Inside Creation Function");
		    
		    values.put(ElockEMACAppSQLiteHelper.COLUMN_ZONE_ID, zone_id);
		    values.put(ElockEMACAppSQLiteHelper.COLUMN_ACCESS_TAG, access_tag);
		    values.put(ElockEMACAppSQLiteHelper.COLUMN_CHECKTIME, checktime);
		    values.put(ElockEMACAppSQLiteHelper.COLUMN_OUTCOME, outcome);
		    
		    // insert returns the new rowid, or -1 when the insert fails, for example on a null
		    // value in a not-null column.
		    long insertId = database.insert(ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, null,
		        values);
		    
		    Cursor cursor = database.query(ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA,
		        allColumns, "rowid = ?", new String[] { String.valueOf(insertId) }, null, null, null);
		    
		    Log.i("TEST", "after insert");
		    
		    // Positions on the one row that has the matching rowid.
		    cursor.moveToFirst();

		    OfflineAccessLogDataData newOfflineAccessLogDataData = cursorToOfflineAccessLogDataData(cursor);
		    
		    cursor.close();
		    
		    return newOfflineAccessLogDataData;
	  }
	  
	  /**
	   * Does the same insert as createOfflineAccessDataData, but returns nothing and skips the
	   * read-back query.
	   */
	  public void insertOfflineAccessLogDataData(String zone_id, String access_tag,
				String checktime, String outcome) {
			// Each call opens its own transaction, so every row is committed separately.
			database.beginTransaction();
			ContentValues values = new ContentValues();
			    
			values.put(ElockEMACAppSQLiteHelper.COLUMN_ZONE_ID, zone_id);
			values.put(ElockEMACAppSQLiteHelper.COLUMN_ACCESS_TAG, access_tag);
			values.put(ElockEMACAppSQLiteHelper.COLUMN_CHECKTIME, checktime);
			values.put(ElockEMACAppSQLiteHelper.COLUMN_OUTCOME, outcome);
			    
			database.insert(ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, null,
		    		values);
		    Log.i("TEST",  "INSERT DONE into: " + ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA);
		    
		    // The mark must come before endTransaction; without it endTransaction rolls the insert
		    // back.
		    database.setTransactionSuccessful();
		    database.endTransaction();
		}
	  
	/**
	 * Returns the server's reply. It returns "false" when the table is empty, the "false ..." text
	 * from wscall when the call fails, and "Error occured" when building the payload throws.
	 */
	public String exportOfflineAccessLogDataData(String android_id) {

		JSONObject inputObject;
		JSONArray inputDeviceArray;
		JSONArray inputAccessArray; 
		JSONObject inputDeviceObject; 
		JSONObject inputAccessObject;
		String result = "false";
		String accesszone_id = null, access_tag = null, checktime = null, outcome = null;
		try {

			List<OfflineAccessLogDataData> values = getAllOfflineAccessLogDataData();
			Log.i("TEST", "Entrycount for access_logs: " + values.size());

			if (!values.isEmpty()) {
				inputAccessArray = new JSONArray();
				for (int x = 0; x < values.size(); x++) {
					// A null field throws here, and that ends in the catch with "Error occured".
					accesszone_id = values.get(x).getZone_id().toString();
					access_tag = values.get(x).getAccess_tag().toString();
					checktime = values.get(x).getChecktime().toString();
					outcome = values.get(x).getOutcome().toString();
					inputAccessObject = new JSONObject();    
					inputAccessObject.put("zone_id", accesszone_id);
					inputAccessObject.put("access_tag", access_tag);
					inputAccessObject.put("checktime", checktime);
					inputAccessObject.put("outcome", outcome);
					// Indices run from 0 upward in list order, so this behaves like an append.
					inputAccessArray.put(x, inputAccessObject);
					Log.i("TEST", "got values for export: " + x);
				}

				
				// For example, the payload becomes
				// {"accesslogs":[{"zone_id":..,"access_tag":..,"checktime":..,"outcome":..}, ...],"device":[{"android_id":..}]},
				// and wscall then adds product_id.
				inputObject = new JSONObject();
				inputDeviceArray = new JSONArray();
				inputDeviceObject = new JSONObject();
				inputDeviceObject.put("android_id", android_id);
				// put(0, …) fills index 0, so the device array holds exactly one object; the access
				// array holds one object per row.
				inputDeviceArray.put(0, inputDeviceObject);
				inputObject.put("accesslogs", inputAccessArray);
				inputObject.put("device", inputDeviceArray);
				
				ImportAccessLogsRestCall wsaccess = new ImportAccessLogsRestCall();
				// wscall adds product_id to inputObject before sending it.
				result = wsaccess.wscall(inputObject);
				Log.i("TEST", "webserviceresult: " + result);
			} else {
				Log.i("TEST", "NO DATA available");
				result = "false";
			}
		} catch (Exception e) {
			Log.i("TEST", "exception while inserting timezone data");
			e.printStackTrace();
			// Ends a transaction only if one is open on this thread; export itself never begins
			// one.
			if (database.inTransaction()) database.endTransaction();
			result = "Error occured";
		}
		return result;
	}

	  /**
	   * A null where-clause deletes every row in the table.
	   */
	  public void deleteOfflineAccessLogDataData() {
		  database.delete(ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, null, null);
	  }
	  
	  /**
	   * On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop is
	   * skipped and the list is empty.
	   */
	  public List<OfflineAccessLogDataData> getAllOfflineAccessLogDataData() {
		  	List<OfflineAccessLogDataData> offlineAccessLogDataDatas = new ArrayList<OfflineAccessLogDataData>();

		    Cursor cursor = database.query(
		    		ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, allColumns, 
		    		null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	OfflineAccessLogDataData offlineAccessLogDataData = cursorToOfflineAccessLogDataData(cursor);
		    	offlineAccessLogDataDatas.add(offlineAccessLogDataData);
		        cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return offlineAccessLogDataDatas;
	  }
	  
	  /**
	   * Runs the same query as getAllOfflineAccessLogDataData and returns the same rows.
	   */
	  public List<OfflineAccessLogDataData> getOfflineAccessLogDataData() {
		  	List<OfflineAccessLogDataData> offlineAccessLogDataDatas = new ArrayList<OfflineAccessLogDataData>();

		    Cursor cursor = database.query(
		    		ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, allColumns, 
		    		null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	OfflineAccessLogDataData offlineAccessLogDataData = cursorToOfflineAccessLogDataData(cursor);
		    	offlineAccessLogDataDatas.add(offlineAccessLogDataData);
		        cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return offlineAccessLogDataDatas;
	  }
	  /**
	   * Grouping by zone_id yields one row per zone. SQLite takes the other columns from some row
	   * of each group. For example, three logs for zone A and two for zone B give two objects.
	   */
	  public List<OfflineAccessLogDataData> getUniqueAccessLogData() {
		  	List<OfflineAccessLogDataData> offlineAccessLogDataDatas = new ArrayList<OfflineAccessLogDataData>();

		    Cursor cursor = database.query(true,
		    		ElockEMACAppSQLiteHelper.TABLE_OFFLINEACCESSLOG_DATA, allColumns, 
		    		null, null, ElockEMACAppSQLiteHelper.COLUMN_ZONE_ID, null, 
		    		null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	OfflineAccessLogDataData offlineAccessLogDataData = cursorToOfflineAccessLogDataData(cursor);
		    	offlineAccessLogDataDatas.add(offlineAccessLogDataData);
		        cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return offlineAccessLogDataDatas;
	  }
	  /**
	   * Reads columns by position, relying on the order of allColumns.
	   */
	  private OfflineAccessLogDataData cursorToOfflineAccessLogDataData(Cursor cursor) {
		  OfflineAccessLogDataData offlineAccessLogDataData = new OfflineAccessLogDataData();
		  
		  offlineAccessLogDataData.setZone_id(cursor.getString(0));
		  offlineAccessLogDataData.setAccess_tag(cursor.getString(1));
		  offlineAccessLogDataData.setChecktime(cursor.getString(2));
		  offlineAccessLogDataData.setOutcome(cursor.getString(3));
		  
		  return offlineAccessLogDataData;
	  }
}

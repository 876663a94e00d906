/*
 * The data source must be opened before use, since open sets the database field that every query
 * and write uses. Rows are written as (roomzone_id, zone_name) pairs, and reads turn each cursor
 * row into a RoomZonesData through cursorToRoomZoneData.
 */
package de.lansatec.elock.emac.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the room zones table.
 */
public class RoomZonesDataSource
{

	private SQLiteDatabase database;
	private ElockEMACAppSQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToRoomZoneData reads index 0 as the id and index 1 as the name.
	 */
	private String[] allColumns =
	{
			"roomzone_id",
			"zone_name"
	};

	public RoomZonesDataSource(Context context)
	{
		dbHelper = new ElockEMACAppSQLiteHelper(context);
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	public RoomZonesData createRoomZoneData(String roomzone_id, String roomzone_name)
	{
		ContentValues values = new ContentValues();
		values.put("roomzone_id", roomzone_id);
		values.put("zone_name", roomzone_name);
		// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, and
		// that result is ignored here.
		database.insert("room_zones", null, values);
		// The result is looked up by the roomzone_id just inserted; as roomzone_id is unique, an id
		// that already exists gives the row stored before.
		Cursor cursor = database.query("room_zones",
				allColumns, "roomzone_id = ?", new String[] { roomzone_id }, null, null, null);
		cursor.moveToFirst();
		RoomZonesData newRoomZoneData = cursorToRoomZoneData(cursor);
		cursor.close();
		return newRoomZoneData;
	}

	public void deleteRoomZoneData()
	{
		// A null where clause removes every row in the table.
		database.delete("room_zones", null, null);
	}

	public List<RoomZonesData> getAllRoomZoneData()
	{
		List<RoomZonesData> roomZoneDatas = new ArrayList<RoomZonesData>();

		Cursor cursor = database.query("room_zones",
				allColumns, null, null, null, null, null);

		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			RoomZonesData roomZoneData = cursorToRoomZoneData(cursor);
			roomZoneDatas.add(roomZoneData);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return roomZoneDatas;
	}

	public List<RoomZonesData> getRoomZoneData(String roomzone_id)
	{
		List<RoomZonesData> roomZoneDatas = new ArrayList<RoomZonesData>();

		// The query has no limit, so every row with this id ends up in the returned list.
		Cursor cursor = database.query("room_zones",
				allColumns, "roomzone_id=?", new String[] { String.valueOf(roomzone_id) }, null, null,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			RoomZonesData roomZoneData = cursorToRoomZoneData(cursor);
			roomZoneDatas.add(roomZoneData);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return roomZoneDatas;
	}

	private RoomZonesData cursorToRoomZoneData(Cursor cursor)
	{
		RoomZonesData roomZoneData = new RoomZonesData();
		// Reads by column position, so it relies on the order of allColumns.
		roomZoneData.setRoomZone_id(cursor.getLong(0));
		roomZoneData.setRoomZone_name(cursor.getString(1));
		return roomZoneData;
	}
}

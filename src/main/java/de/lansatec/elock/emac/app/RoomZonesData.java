/*
 * Plain holder for one row of the room_zones table, filled by RoomZonesDataSource from a cursor.
 */
package de.lansatec.elock.emac.app;

public class RoomZonesData {
	
	private long roomzone_id;
	private String roomzone_name;

    public long getRoomZone_id() {
        return roomzone_id;
    }

    public void setRoomZone_id(long id) {
        this.roomzone_id = id;
    }

    public String getRoomZone_name() {
    	return roomzone_name;
    }
    
    public void setRoomZone_name(String name) {
    	this.roomzone_name = name;
    }
    
    @Override
    public String toString() {
    	
    	// Joins id and name with a comma, e.g. id 7 and name "Lab" give "7,Lab".
    	String retstring = String.valueOf(roomzone_id) + "," + roomzone_name;
    	
        return retstring;
    }
    
}

/*
 * Holds one offline zone as a numeric id and a name, with plain accessors and a comma-joined text
 * form.
 */
package de.lansatec.elock.emac.app;

/**
 * Datenklasse für die Zoneninformationen des Offlinemodus
 *
 **/
public class OfflineZonesData {
	private long offlinezone_id;
	private String offlinezone_name;
	
	
	public long getOfflineZone_id() {
		return offlinezone_id;
	}
	public void setOfflineZone_id(long offlinezone_id) {
		this.offlinezone_id = offlinezone_id;
	}
	public String getOfflineZone_name() {
		return offlinezone_name;
	}
	public void setOfflineZone_name(String offlinezone_name) {
		this.offlinezone_name = offlinezone_name;
	}
	
	  @Override
	  public String toString() {
		  // For example, id 5 and name Lobby give "5,Lobby"; a null name prints as "null".
		  String retstring = offlinezone_id + "," + offlinezone_name;
		  return retstring;
	   }
	  
}

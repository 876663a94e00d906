/*
 * Holds one UID assignment row as seven strings, filled through setters and printed as a comma
 * line by toString.
 */
package de.lansatec.elock.emac.app;

/**
 * Datenklasse für die UID-Zuordnungen aus UID_ZONES.csv (eine Zeile von uid_data)
 *
 **/
public class UidDataData {
	private String u_id;
	private String timezone_id;
	private String roomzone_id;
	private String block_reason;
	private String group;
	/**
	 * The tests show it built as first name, a space and last name.
	 */
	private String person;
	private String person_id;
	
	
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public void setTimezone_id(String timezone_id) {
		this.timezone_id = timezone_id;
	}
	public void setRoomzone_id(String roomzone_id) {
		this.roomzone_id = roomzone_id;
	}
	public void setBlock_reason(String block_reason) {
		this.block_reason = block_reason;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public void setPerson_id(String person_id) {
		this.person_id = person_id;
	}
	
	  /**
	   * String concatenation prints null fields as the word null. For example, u_id 168496141,
	   * timezone 5, roomzone 2 and an empty block reason start the line as 168496141,5,2,,
	   * followed by group, person and person_id.
	   */
	  @Override
	  public String toString() {
		  // Produces the columns in the order of UidDataDataSource.allColumns, separated by commas.
		  String retstring = u_id + "," + timezone_id + "," + roomzone_id + "," + block_reason + "," + group + "," + person + "," + person_id;
		  return retstring;
	   }
	  
}

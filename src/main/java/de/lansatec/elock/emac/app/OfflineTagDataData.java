/*
 * Holds one row of the offline access tag table, with every column as a string and each one set
 * field by field. The tests read zone, first name and tag number back from it.
 */
package de.lansatec.elock.emac.app;

/**
 * Datenklasse für die AccessTags des Offlinemodus (eine Zeile von offline_data)
 *
 **/
public class OfflineTagDataData {
	private String id;
	private String zone_id;
	/**
	 * The tests store values such as 77705923 here, the same form the scan result reports.
	 */
	private String access_tag;
	/**
	 * May be empty; it then reads back as an empty string, not null.
	 */
	private String tag_number;
	private String customer_id;
	private String user_name;
	private String user_lastname;
	/**
	 * Kept as text. On the scan result, placeholder birthdays print as unbekannt.
	 */
	private String birthday;
	private String remarks;
	private String active;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public String getZone_id() {
		return zone_id;
	}
	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}
	public void setAccess_tag(String access_tag) {
		this.access_tag = access_tag;
	}
	public String getTag_number() {
		return tag_number;
	}
	public void setTag_number(String tag_number) {
		this.tag_number = tag_number;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_lastname() {
		return user_lastname;
	}
	public void setUser_lastname(String user_lastname) {
		this.user_lastname = user_lastname;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public void setActive(String active) {
		this.active = active;
	}
	
}

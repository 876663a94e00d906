/*
 * Holds one offline access log row as four strings with plain getters and setters. The tests fill
 * it through the data source and read zone, tag and outcome back.
 */
package de.lansatec.elock.emac.app;

/**
 * Datenklasse für die Zutrittsprotokolle des Offlinemodus (eine Zeile von offline_accesslogs)
 *
 **/
public class OfflineAccessLogDataData {
	private String zone_id;
	private String access_tag;
	private String checktime;
	/**
	 * The tests store "true" for a granted scan and "false" for a denied one.
	 */
	private String outcome;
	
	
	public String getZone_id() {
		return zone_id;
	}
	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}
	public String getAccess_tag() {
		return access_tag;
	}
	public void setAccess_tag(String access_tag) {
		this.access_tag = access_tag;
	}
	public String getChecktime() {
		return checktime;
	}
	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}
	public String getOutcome() {
		return outcome;
	}
	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}
	
}
